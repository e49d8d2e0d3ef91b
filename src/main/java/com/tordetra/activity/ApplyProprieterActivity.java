/*
 * A screen for applying to become a store owner: the apply button is enabled only while the
 * agreement checkbox is ticked. On creation, if the session is logged in, the screen posts a
 * user-info request through a static Volley queue. requestCompleted stores the returned status,
 * which onClick reads when apply is pressed: 0 shows a dialog, 1 opens ChangeProprieterActivity.
 * Tapping the agreement title in the text calls back start(), which opens ProtocolActivity.
 * onResume and onPause report the page to the analytics agent.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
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
import com.talbetra.view.MyButton;
import com.tordetra.bean.User;
import com.tordetra.contents.TaskName;
import com.tordetra.view.CustomClickableSpan;
import com.tordetra.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.TreeMap;

/**申请成为店家*/
public class ApplyProprieterActivity extends BaseActivity implements CustomClickableSpan.MyClickListener, ISupportVolley {		
	private static final String TAG = "ApplyProprieterActivity";
	private TextView mTv_ageree_action;
	private MyButton mBt_apply;
	private CheckBox mCheckBox;
	private CustomClickableSpan customClickableSpan;
	
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this instance, so an
	 * older instance's teardown does not wipe a newer instance's reference.
	 */
	public static ApplyProprieterActivity activiyApply;
	
	public static void start(Context context) {
		Intent starter = new Intent(context, ApplyProprieterActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_apply_proprieter);
		activiyApply = this;
		initView();
		initData();
	}

	private void initView() {
		// The queue is static, so the first instance builds it and later instances reuse it; it is
		// built from the application context rather than from this activity.
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mTv_ageree_action = (TextView) bindView(R.id.tv_agree_action);
		mBt_apply = (MyButton) bindViewWithClick(R.id.bt_apply);
		bindViewWithClick(R.id.go_back);
		mCheckBox = (CheckBox) bindView(R.id.checkbox_select);
	}

	private void initData() {
		// With no login no request is sent, so userPresidentStatus stays 0 and pressing apply can
		// only show the dialog.
		if(session.isLogin()) {
			int userId = session.getUserId();
			String token = session.getToken();
			getUserInfo(userId,token);
		}
		customClickableSpan = new CustomClickableSpan(getApplicationContext());
		SpannableString str = new SpannableString("我已同意 <<推广合作协议>>");
        // The span starts at index 5, after the four characters and the space, so only the
        // bracketed agreement title is clickable.
        str.setSpan(customClickableSpan,5,str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_ageree_action.setText(str);
        // Span clicks fire only with LinkMovementMethod; a highlight colour of 0 makes the tap
        // highlight transparent.
        mTv_ageree_action.setMovementMethod(LinkMovementMethod.getInstance());
        mTv_ageree_action.setHighlightColor(0);
        customClickableSpan.setMyClickListener(this);
        // Unchecking happens before the listener is attached, so no callback runs for this initial
        // state.
        mCheckBox.setChecked(false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking the box is the only place in this code that enables the apply button.
				if(isChecked) {
					mBt_apply.setBackgroundResource(R.drawable.black_corner_select_btn);
					mBt_apply.setEnabled(true);
				}else {
					mBt_apply.setBackgroundResource(R.drawable.grey_corner_btn);
					mBt_apply.setEnabled(false);
				}
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.bt_apply:
			// The status is read at click time; before the response arrives, or after a failed
			// one, it is still 0. Values other than 0 and 1 do nothing.
			if(userPresidentStatus == 0) {
				showDialog();
			}else if(userPresidentStatus == 1) {
				ChangeProprieterActivity.start(this,true);
			}
			
			break;

		default:
			break;
		}
	}
	private void showDialog() {
		new CustomDialog.Builder(this) 
			.setMessage("未达到申请条件,具体信息\n请关注\"示例\"公众号了解") 
			.setBackButton("取消",  new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					dialog.dismiss(); 
				} 
		}) 
			.setConfirmButton("确定",  new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					dialog.dismiss(); 
				} 
			}).create().show(); 
	}
	/**
	 * Invoked by CustomClickableSpan through MyClickListener when the agreement title is tapped.
	 */
	@Override
	public void start() {
		ProtocolActivity.start(this);
	}
	private static RequestQueue mRequestQueue;
	private String tag = "fetch";
	/**0: 未达到申请条件, 1: 可进入申请页面*/
	private int userPresidentStatus = 0;
	private void getUserInfo(int userId,String token) {
		// The map stays empty, so the body is the JSON of an empty map and every parameter travels
		// in the query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		VolleyRequest.JSONRequestPost(TaskName.USER_INFO, mRequestQueue, "https://api.demo-store.example/user_info.html?op="+tag+"&userId="+userId+"&token="+token+"&s=1", ChangeUtil.Map2Json(map),this);
	}
	@Override
	public void requestStarted(String task_name) {
		
	}
	@Override
	public void requestCompleted(String task_name, Object params) {
		// A code other than "success" shows the server's message; on success the "model" object is
		// parsed into a User.
		if(TaskName.USER_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if(!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}else {
				String sUser = json.getString("model");
				User user = JSON.parseObject(sUser,User.class);
				// The user is null when "model" is absent, which leaves the status unchanged.
				if(user != null) {
					userPresidentStatus = user.getUserPresidentStatus();
				}
			}
		}
	}
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRequestQueue != null) {
			mRequestQueue.cancelAll(TAG);
		}
		if(activiyApply == this) {
			activiyApply = null;
		}
		
	}
	
	private Date startTime;
	@Override
	protected void onResume() {	
		super.onResume();
		MobclickAgent.onPageStart( "ApplyProprieterActivity" );
		MobclickAgent.onResume(this);
		// Reset on each resume so the interval measured in onPause covers only the latest visible
		// period.
		startTime = new Date(System.currentTimeMillis());
	}
	@Override
	protected void onPause() {	
		super.onPause();
		Date endDate = new Date(System.currentTimeMillis());
		// Milliseconds between the last resume and this pause.
		long l = endDate.getTime()-startTime.getTime();
		MobclickAgent.onPageEnd( "ApplyProprieterActivity" );
		MobclickAgent.onPause(this);
	}
}
