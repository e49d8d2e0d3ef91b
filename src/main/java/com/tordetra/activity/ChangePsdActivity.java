/*
 * Changes the signed-in user's password. The button handler checks that all three fields are
 * filled, that the new password passes VerifyUtil.isPassword and that it equals the confirmation.
 * It then posts old, new and repeated passwords with userId, token and op in a JSON body. A
 * "success" reply logs the session out, opens LoginActivity and closes this screen, while any
 * other code shows the server message.
 */
package com.tordetra.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.VerifyUtil;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

public class ChangePsdActivity extends BaseActivity  implements
  View.OnClickListener, ISupportVolley {
	
	  /**
	   * Sent as the op value; changePsd sets it again to the same value before each request.
	   */
	  String tag = "editPassword";
	
    /**
     * Points at this instance, and is used as the Context for toasts and as the activity to
     * finish.
     */
    private ChangePsdActivity mActivity;
  
    private EditText ordEdit;
    private EditText newEdit;
    private EditText comEdit;
    
    private ImageView goBack;
    private Button changeBtn;
    /**
     * Static, so it outlives this screen. It is built once from the application context and reused
     * by later instances, since onCreate creates it only while it is null.
     */
    public static RequestQueue mRequestQueue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_psd_activity);
        mActivity = this;
        
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        
        initView();
    }
	@Override
    protected void onResume() {
        super.onResume();
        // onPageStart in onResume and onPageEnd in onPause bracket each visible period of this
        // page for MobclickAgent.
        MobclickAgent.onPageStart("ChangePsdActivity");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangePsdActivity");
    }
    private void initView(){
    	
    	// The font is loaded from assets each time the views are set up, and applied to the three
    	// fields and the button.
    	Typeface type = Typeface.createFromAsset(getAssets(), "font/fzltxhjw.TTF");
    	
    	goBack=(ImageView) findViewById(R.id.go_back);
    	goBack.setOnClickListener(this);
    	ordEdit=(EditText) findViewById(R.id.ord_psd);
    	ordEdit.setTypeface(type);
    	newEdit=(EditText) findViewById(R.id.new_psd);
    	newEdit.setTypeface(type);
    	comEdit=(EditText) findViewById(R.id.com_psd);
    	comEdit.setTypeface(type);
    	
    	changeBtn=(Button) findViewById(R.id.change_btn);
    	changeBtn.setTypeface(type);
    	changeBtn.setOnClickListener(this);
    	
    }
    private void changePsd(String ordPsd,String newPsd,String comPsd){
    	
    	String userId = String.valueOf(session.getUserId());

		String token = session.getToken();
		
		TreeMap<String, String> map = new TreeMap<String, String>() ;
		
		tag = "editPassword";
		
		String url = "https://api.shop.example/user_info.html?" + "op=" + tag + "&useId=" + userId +
		  "&oldPassword=" + ordPsd + "&newPassword=" + newPsd + "&repeatPassword=" + comPsd +
		  "&token=" + token;
		
		
		// The request body carries op, userId, the three passwords, token and s set to "1".
		map.put("op", tag);
		map.put("userId", userId);
		map.put("oldPassword", ordPsd);
		map.put("newPassword", newPsd);
		map.put("repeatPassword", comPsd);
		map.put("token", token);
		map.put("s", "1");
		// Sent under TaskName.FIND_USER. requestCompleted does not check the task name, so every
		// reply on this screen is read as the password result.
		VolleyRequest.StringRequestPost(TaskName.FIND_USER, mRequestQueue,
		  "https://api.shop.example/user_info.html", ChangeUtil.Map2Json(map), this);
    	
    }
    @Override
    public void onClick(View v) {
    	if (v==goBack){
    		mActivity.finish();
    	}else if(v==changeBtn){
    		MobclickAgent.onEvent(this, "changePwd");
    		String ordPsd=ordEdit.getText().toString().trim();
        	String newPsd=newEdit.getText().toString().trim();
        	String comPsd=comEdit.getText().toString().trim();
        	
        	// Checks run in order, and the first failure shows its toast and returns, so at most
        	// one message appears per tap.
        	if (ordPsd==null||"".equals(ordPsd)){
        		Toast.makeText(mActivity, "请输入旧密码", Toast.LENGTH_SHORT).show();
                return;
        	}
        	if (newPsd==null||"".equals(newPsd)){
        		Toast.makeText(mActivity, "请输入新密码", Toast.LENGTH_SHORT).show();
                return;
        	}
            if (comPsd==null||"".equals(comPsd)) {
                Toast.makeText(mActivity, "请输入确认密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The allowed format is whatever VerifyUtil.isPassword enforces. Only the new password
            // is checked, and the confirmation must then equal it exactly.
            if (!VerifyUtil.isPassword(newPsd)) {
                Toast.makeText(mActivity, "请输入6-16位数字字母组合密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!newPsd.equals(comPsd)){
                Toast.makeText(mActivity, "请输入相同的密码", Toast.LENGTH_SHORT).show();
                return;
            }
            changePsd(ordPsd,newPsd,comPsd);
    	}
    }
	@Override
	public void requestStarted(String task_name) {
		
	}
	@Override
	public void requestCompleted(String task_name, Object params) {
		
		// The reply is parsed as JSON with code and message fields.
		JSONObject result = JSON.parseObject(params.toString());
		String code = result.getString("code");
		String message = result.getString("message");
		if (!"success".equals(code)){
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            return;
		}else{
			// password changed: log out and require a new login
			MobclickAgent.onEvent(this, "changeOk");
    		// Logging out before the jump means the login screen starts without a session, and
    		// finishing removes this screen from the back stack.
    		session.logout();
    		jumpTo(LoginActivity.class);
    		mActivity.finish();
		}
	}
	/**
	 * Network errors get no handling, so a failed request leaves the screen unchanged with no
	 * message.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		
	}

}
