package com.tordetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.talbetra.util.VolleyErrorTips;
import com.talbetra.view.MyButton;
import com.talbetra.view.MyEditText;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.User;
import com.tordetra.bean.UserCookie;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SendCodeActivity extends BaseActivity implements View.OnClickListener, ISupportVolley<String> {

	/**
	 * Static, but reassigned in every onCreate and cancelled and stopped in onDestroy.
	 */
	public static RequestQueue mRequestQueue;

	private ImageView goBack;
	private MyButton timeCode;
	private MyButton regBtn, getCode; // 注册按钮，获取验证码;
	private MyEditText codeEdit, psdEdit, phoneEdit; // 验证码，密码，电话;
	private Button comBtn;
	private MyTextView loginBtn, titleTv; // 返回登录页面按钮，标题;
	private MyTextView errorTv;

	private String tag = "fetch", todoTag = "reg";
	/**
	 * Set on each submit and read again in requestCompleted after the code check succeeds, so
	 * regUser and findUser use the values from the last submit.
	 */
	private String phoneNum, psd;

	private SendCodeActivity mActivity;

	private MyCount mc;

	/**
	 * Message 22222 shows timeCode and hides getCode; 11111 does the reverse. MyCount sets the
	 * views directly and then posts these, so the state set by the handler is applied last.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22222:
				timeCode.setVisibility(View.VISIBLE);
				getCode.setVisibility(View.INVISIBLE);
				break;
			case 11111:
				timeCode.setVisibility(View.INVISIBLE);
				getCode.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_code_activity);

		mActivity = this;

		mRequestQueue = Volley.newRequestQueue(getApplicationContext());

		Bundle data = getIntent().getExtras();
		if (data != null) {
			todoTag = data.getString("todoTag");
		}

		initView();
	}

	private void initView() {

		getCode = (MyButton) findViewById(R.id.get_code);
		getCode.setOnClickListener(this);
		timeCode = (MyButton) findViewById(R.id.time_code);
		codeEdit = (MyEditText) findViewById(R.id.login_code_num);
		psdEdit = (MyEditText) findViewById(R.id.regist_phone_psd);
		regBtn = (MyButton) findViewById(R.id.regist_btn);
		regBtn.setOnClickListener(this);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		phoneEdit = (MyEditText) findViewById(R.id.login_phone_num);

		titleTv = (MyTextView) findViewById(R.id.send_title_tv);

		errorTv = (MyTextView) findViewById(R.id.phone_has_reg_tv);

		errorTv.setVisibility(View.GONE);

		loginBtn = (MyTextView) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);

		// Same view id as regBtn, so comBtn and regBtn are one button; comBtn is only used to
		// relabel it per flow.
		comBtn = (Button) findViewById(R.id.regist_btn);

		if ("reg".equals(todoTag)) {
			titleTv.setText("注册");
			comBtn.setText("完成注册");
		} else if ("forget".equals(todoTag)) {
			titleTv.setText("找回密码");
			comBtn.setText("马上找回");
		}

	}

	// 验证手机号码
	private void verPhone(String phoneNum) {

		// The map stays empty, so the body is an empty JSON object; op and mobile travel in the
		// query string.
		final Map<String, String> map = new TreeMap<String, String>();

		tag = "fetch";

		String url = "https://api.sample-store.example/verify_mobile.html?op=" + tag + "&mobile=" + phoneNum;

		VolleyRequest.JSONRequestPost(TaskName.VERIFY_PHONE, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}

	// 获取验证码
	private void getCode(String phone) {

		final Map<String, String> map = new TreeMap<String, String>();

		tag = "fetch";

		String url = "https://api.sample-store.example/verify_mobile.html?op=" + tag + "&mobile=" + phone;

		// Builds the same URL as verPhone; only the task name differs, which picks the branch in
		// requestCompleted.
		VolleyRequest.JSONRequestPost(TaskName.SEND_CODE, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}

	// 注册时验证验证码是否正确
	private void verifyPhone(String phone, String code) {

		final Map<String, String> map = new TreeMap<String, String>();

		tag = "verify";

		// A successful reply, tagged REG_VERIFY_PHONE, triggers regUser or findUser.
		String url = "https://api.sample-store.example/verify_mobile.html?op=" + tag + "&mobile=" + phone + "&code=" + code;

		VolleyRequest.JSONRequestPost(TaskName.REG_VERIFY_PHONE, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}

	// 注册用户
	private void regUser(String phone, String psd, String comPsd) {

		// Unlike the verify calls, these parameters go in the JSON body and not in the URL.
		final Map<String, String> map = new TreeMap<String, String>();

		tag = "normal";

		String url = "https://api.sample-store.example/register.html";
		map.put("op", tag);
		map.put("s", "1");
		map.put("userPhone", phone);
		map.put("userPassword", psd);
		map.put("repeatPassword", comPsd);

		// A string request, not JSON; requestCompleted still parses the reply text as JSON.
		VolleyRequest.StringRequestPost(TaskName.REG_USER, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}

	// 找回密码
	private void findUser(String phone, String psd, String comPsd) {

		final Map<String, String> map = new TreeMap<String, String>();

		tag = "findPassword";

		String url = "https://api.sample-store.example/user_info.html";
		map.put("op", tag);
		map.put("userPhone", phone);
		map.put("newPassword", psd);
		map.put("repeatPassword", comPsd);

		VolleyRequest.StringRequestPost(TaskName.FIND_USER, mRequestQueue, url, ChangeUtil.Map2Json(map), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SendCodeActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SendCodeActivity");
	}

	@Override
	public void onClick(View v) {
		if (v == getCode) {

			MobclickAgent.onEvent(this, "getCode");

			phoneNum = phoneEdit.getText().toString().trim();

			// A number that fails VerifyUtil.isMobile gets a toast and no request and no
			// countdown.
			if (phoneNum != null && !"".equals(phoneNum) && VerifyUtil.isMobile(phoneNum)) {

				if ("reg".equals(todoTag)) {
					verPhone(phoneNum);
				} else if ("forget".equals(todoTag)) {
					getCode(phoneNum);
				}

				// 60000 ms in total with a tick every 1000 ms, so the label starts near 60 (60000
				// / 1000) and counts down before onFinish restores getCode.
				mc = new MyCount(60 * 1000, 1000);
				mc.start();

				// Disabled and hidden at once, so a second tap cannot start another timer before
				// the first tick arrives.
				getCode.setEnabled(false);
				getCode.setVisibility(View.INVISIBLE);
				timeCode.setVisibility(View.VISIBLE);

			} else {
				Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}

		} else if (v == regBtn) {

			MobclickAgent.onEvent(this, "registClick");

			String code = codeEdit.getText().toString().trim();
			phoneNum = phoneEdit.getText().toString().trim();
			psd = psdEdit.getText().toString().trim();

			// Checks run in the order phone, code, non-empty password, password format. The first
			// failure shows its toast and stops. Only a full pass sends the code check, leaving
			// phoneNum and psd set for the callback.
			if (phoneNum != null && !"".equals(phoneNum) && VerifyUtil.isMobile(phoneNum)) {

				if (code != null && !"".equals(code)) {

					if (psd != null && !"".equals(psd)) {
						if (VerifyUtil.isPassword(psd)) {

							verifyPhone(phoneNum, code);

						} else {
							Toast.makeText(mActivity, "请输入6-16位数字字母组合密码", Toast.LENGTH_SHORT).show();
							return;
						}
					} else {
						Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
						return;
					}

				} else {
					Toast.makeText(mActivity, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}

			} else {
				Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (v == goBack) {
			mActivity.finish();
		} else if (v == loginBtn) {
			mActivity.finish();
		}

	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, String params) {

		if (TaskName.VERIFY_PHONE.equals(task_name)) {
			// params is the raw reply text. Any code other than "success" puts message in errorTv
			// and a toast; success needs no further action here.
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				errorTv.setText(message);
				errorTv.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (TaskName.SEND_CODE.equals(task_name)) {

			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				errorTv.setText(message);
				errorTv.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}

		}

		if (TaskName.REG_VERIFY_PHONE.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			// A failed check only shows a toast, leaving errorTv unchanged.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}

			if ("reg".equals(todoTag)) {
				// psd is sent as both password and repeat, since the screen has a single password
				// field.
				regUser(phoneNum, psd, psd);
			} else if ("forget".equals(todoTag)) {
				findUser(phoneNum, psd, psd);
			}
		}

		if (TaskName.REG_USER.equals(task_name)) {

			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}

			// The user is parsed from the "model" field; if it yields null, the screen stays open
			// with no message.
			String sUser = json.getString("model");// 用户
			User user = JSON.parseObject(sUser, User.class);

			if (user != null) {

				MobclickAgent.onEvent(this, "registOk");

				// session comes from BaseActivity; the user and its cookies are stored before
				// other screens are notified.
				session.login(user);
				ArrayList<UserCookie> cookies = user.getCookie();
				session.setUserCookie(cookies);

				//finish前通知登录成功
				Intent mIntent = new Intent("finishLogin");
				sendBroadcast(mIntent); 
				
				mActivity.finish();
			}
		}

		if (TaskName.FIND_USER.equals(task_name)) {

			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			// This branch has no early return: failure fills errorTv, and success opens
			// LoginActivity and finishes.
			if (!"success".equals(code)) {
				errorTv.setText(message);
				errorTv.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			} else {

				MobclickAgent.onEvent(this, "findOk");

				Toast.makeText(mActivity, "找回成功，请重新登录", Toast.LENGTH_SHORT).show();
				jumpTo(LoginActivity.class);
				mActivity.finish();
			}
		}

	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Errors from every task land here alike; the countdown keeps running after a failed
		// request.
		VolleyErrorTips.ShowError(mActivity, error);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests tagged with this activity are cancelled before the queue stops. The timer is
		// cancelled only if one was started, so its callbacks stop touching the views.
		mRequestQueue.cancelAll(this);
		mRequestQueue.stop();
		if (mc != null) {
			mc.cancel();
		}
	}

	// 定时器
	class MyCount extends CountDownTimer {
		/**
		 * Resend countdown. Each tick hides both buttons and rewrites timeCode's label, then posts
		 * 22222 so the handler shows timeCode. onFinish re-enables getCode and posts 11111.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(11111);
			getCode.setText("获取验证码");
			getCode.setEnabled(true);
			getCode.setVisibility(View.VISIBLE);
			timeCode.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			handler.sendEmptyMessage(22222);
			getCode.setEnabled(false);
			getCode.setVisibility(View.INVISIBLE);
			timeCode.setVisibility(View.INVISIBLE);
			// Integer seconds left; for example, 45300 ms shows 45.
			timeCode.setText(millisUntilFinished / 1000 + "秒后重发");
		}

	}
}
