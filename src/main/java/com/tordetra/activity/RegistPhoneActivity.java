/*
 * First registration step: it checks the entered phone number and asks verify_mobile, with op set
 * to "register", whether the number can be used. Clicking next checks the format locally and sends
 * the request only if the format is valid. On a success code, the number goes on to
 * SendCodeActivity. Any other code shows the server message both as a toast and inline. Network
 * errors are ignored.
 */
package com.tordetra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.talbetra.util.VerifyUtil;
import com.tordetra.contents.TaskName;

import java.util.TreeMap;

/**
 * 注册第一步
 * 
 * 
 */
public class RegistPhoneActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley<String> {
	/**
	 * Static, created on the first onCreate and reused by later instances.
	 */
	public static RequestQueue mRequestQueue;
	private RegistPhoneActivity mActivity;
	private Button nextBtn;
	private ImageView goBack;
	private TextView goLoginBtn;
	private TextView errorTv;
	private EditText phoneEdit;
	private String phoneNum;
	/**
	 * tag is sent as the op parameter of the verification request.
	 */
	private String tag = "register";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_phone_activity);
		mActivity = this;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		initView();
	}

	private void initView() {
		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.login_phone_num);
		errorTv = (TextView) findViewById(R.id.phone_has_reg_tv);
		errorTv.setVisibility(View.GONE);
		goLoginBtn = (TextView) findViewById(R.id.login_btn);
		goLoginBtn.setOnClickListener(this);
	}

	/**
	 * 检测手机号是否注册
	 * 
	 * @param phoneNum
	 *            手机号
	 */
	private void verPhone(String phoneNum) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://api.app.example/verify_mobile.html");
		urlBuilder.append("?" + "op=" + tag);
		urlBuilder.append("&" + "mobile=" + phoneNum);
		VolleyRequest.JSONRequestPost(TaskName.VERIFY_PHONE,
				mRequestQueue, urlBuilder.toString(),
				ChangeUtil.Map2Json(params), this);
	}

	@Override
	public void onClick(View v) {
		if (v == nextBtn) {
			// The trimmed text is kept in a field because the reply handler forwards it and does
			// not read the number from the reply.
			phoneNum = phoneEdit.getText().toString().trim();
			// Empty input or input rejected by VerifyUtil.isMobile only shows a toast; no request
			// is sent.
			if (phoneNum == null || "".equals(phoneNum)
					|| !VerifyUtil.isMobile(phoneNum)) {
				Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT)
						.show();
			} else {
				verPhone(phoneNum);
			}
		} else if (v == goBack) {
			mActivity.finish();
		} else if (v == goLoginBtn) {
			// The login link simply closes this screen, the same as the back arrow.
			mActivity.finish();
		}
	}

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, String params) {
		// task_name is not checked because verPhone is the only request this activity sends.
		JSONObject json = JSON.parseObject(params.toString());
		String code = json.getString("code");
		String message = json.getString("message");
		if (!"success".equals(code)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			errorTv.setText(message);
			errorTv.setVisibility(View.VISIBLE);
		} else {
			// 手机号未被注册，获取验证码
			Bundle bundle = new Bundle();
			// The number forwarded is the one stored by the click that sent the request.
			bundle.putString("phoneNum", phoneNum);
			jumpTo(SendCodeActivity.class, bundle);
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}
}
