/*
 * Signs a user in by phone number and password, or through QQ, WeChat or Weibo authorization, and
 * ends by storing the returned user and closing the screen. Phone sign-in posts to the login
 * endpoint through login(). Each third-party path gathers that provider's ids and tokens and posts
 * them through regUser(); WeChat's data arrives as extras when the activity is created with the
 * "weixin_login" flag. Both kinds of response go to requestCompleted, which checks the code, saves
 * the user and cookies in the session, queues a JPush alias, records analytics, broadcasts
 * "loginUpdateCart" and finishes. The fields op and loginOp carry the provider tag from the
 * request to its response, and the progress dialog is shown before each request and hidden in the
 * callbacks.
 */
package com.tordetra.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.common.AccessTokenKeeper;
import com.talbetra.common.HZShareHelper;
import com.talbetra.common.UsersAPI;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.util.VerifyUtil;
import com.talbetra.util.VolleyErrorTips;
import com.talbetra.view.MyButton;
import com.talbetra.view.MyEditText;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.User;
import com.tordetra.bean.UserCookie;
import com.tordetra.contents.TaskName;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ISupportVolley<String>{

	private MyEditText phoneEdit;
	private MyEditText psdEdit;
	private MyButton loginBtn;
	private MyButton registBtn;
	private LoginActivity mActivity;
	private ImageView goBack;
	private MyTextView forgetBtn;
	/**
	 * One queue, created in onCreate, that every login and registration request is sent through.
	 */
	public static RequestQueue mRequestQueue;
	private ImageView qqLoginBtn;
	private ImageView wxLoginBtn;
	private ImageView wbLoginBtn;
	/**
	 * Kept hidden until a request starts; regUser and login show it, and the response or error
	 * callbacks cancel it.
	 */
	private ProgressDialog progess;
	IntentFilter myIntentFilter;
	private IWXAPI api;
	/**
	 * Provider tag for the registration path: each third-party callback sets it before calling
	 * regUser, and the REG_USER branch of requestCompleted reads it back.
	 */
	String op;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// The dialog is created and cancelled at once, so it exists but stays hidden until the
		// first request.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.cancel();
		mActivity = this;
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
		// Listens for "finishLogin" so other screens can close this one; onDestroy unregisters it.
		registerBoradcastReceiver();// 动态注册广播接收器
		// 微信的登录
		api = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// qq的登录
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());// 初始化QQ登录的信息
		uiListener = new BaseUiListener();

		// WeChat path: registration runs only when the flag is "weixin_login" and openid, unionid
		// and the access token are all present; otherwise the screen opens normally.
		if (getIntent() != null && getIntent().getStringExtra("flag") != null
				&& "weixin_login".equals(getIntent().getStringExtra("flag"))) {
			String nickName = getIntent().getStringExtra("nickName");
			String openid = getIntent().getStringExtra("openid");
			String unionid = getIntent().getStringExtra("unionid");
			String headimgurl = getIntent().getStringExtra("headimgurl");
			String wxAccessToken = getIntent().getStringExtra("wxAccessToken");
			op = "wx";
			if (openid != null && unionid != null && wxAccessToken != null) {
				regUser(op, "", "", "", "", "", openid, wxAccessToken,
						unionid, "", "");
			}
		}

	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		phoneEdit = (MyEditText) findViewById(R.id.login_phone_num);
		psdEdit = (MyEditText) findViewById(R.id.login_phone_psd);
		loginBtn = (MyButton) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		registBtn = (MyButton) findViewById(R.id.regist_btn);
		registBtn.setOnClickListener(this);
		forgetBtn = (MyTextView) findViewById(R.id.forget_btn);
		forgetBtn.setOnClickListener(this);
		qqLoginBtn = (ImageView) findViewById(R.id.qq_login_btn);
		qqLoginBtn.setOnClickListener(this);
		wxLoginBtn = (ImageView) findViewById(R.id.wx_login_btn);
		wxLoginBtn.setOnClickListener(this);
		wbLoginBtn = (ImageView) findViewById(R.id.wb_login_btn);
		wbLoginBtn.setOnClickListener(this);
	}
	
	/**
	 * 注册
	 */
	private void regUser(String tag, String phone, String psd,
			String comPsd, String qqOpenId, String qqAccessToken,
			String wxOpenId, String wxAccessToken, String wxUnionId,
			String wbAccessToken, String wbUid) {
		progess.show();
		// The map is empty, so the body is an empty JSON object. All fields travel in the query
		// string, and each is Uri.encode'd so a value such as "a&b" is sent as "a%26b" and cannot
		// split into a new field.
		TreeMap<String, String> map = new TreeMap<String, String>();
		VolleyRequest.StringRequestPost(TaskName.REG_USER, mRequestQueue,
				"https://api.mall.example/register.html" + "?op=" + Uri.encode(tag) + "&s=1&userPhone="
						+ Uri.encode(phone) + "&userPassword=" + Uri.encode(psd) + "&repeatPassword="
						+ Uri.encode(comPsd) + "&qqOpenId=" + Uri.encode(qqOpenId) + "&qqAccessToken="
						+ Uri.encode(qqAccessToken) + "&wxOpenId=" + Uri.encode(wxOpenId)
						+ "&wxAccessToken=" + Uri.encode(wxAccessToken) + "&wxUnionId="
						+ Uri.encode(wxUnionId) + "&wbAccessToken=" + Uri.encode(wbAccessToken)
						+ "&wbUid=" + Uri.encode(wbUid), ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * Separate from op so the login response branch reads the tag that was passed to login(),
	 * which is "normal" for phone sign-in.
	 */
	private String loginOp;
	/**
	 * 登录
	 */
	private void login(String phoneNum, String psd, String op, String qqOpenId,
			String wxOpenId, String wxUnionId, String wbAccessToken,
			String wbUid) {
		progess.show();
		loginOp = op;
		TreeMap<String, String> map = new TreeMap<String, String>();
		// Sent as a JSON request, unlike the string request in regUser, but both report back under
		// their task name through requestCompleted and requestEndedWithError.
		VolleyRequest.JSONRequestPost(TaskName.TASK_LOGIN, mRequestQueue,
				"https://api.mall.example/login.html" + "?op=" + Uri.encode(op) + "&s=1&userPhone=" + Uri.encode(phoneNum)
						+ "&userPassword=" + Uri.encode(psd) + "&qqOpenId=" + Uri.encode(qqOpenId)
						+ "&wxOpenId=" + Uri.encode(wxOpenId) + "&wxUnionId=" + Uri.encode(wxUnionId)
						+ "&wbAccessToken=" + Uri.encode(wbAccessToken) + "&wbUid=" + Uri.encode(wbUid), ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, String params) {
		// The response must carry code "success"; any other code shows the server's message, hides
		// the dialog and returns without touching the session.
		if (TaskName.TASK_LOGIN.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				return;
			}
			String sUser = json.getString("model");
			User user = JSON.parseObject(sUser, User.class);
			// If "model" does not parse into a User, nothing is saved and control falls through to
			// the final cancel, leaving the screen open.
			if (user != null) {
				// The flag is set before session.login, and the cookies are stored right after, so
				// the session holds the provider and cookies together with the user.
				session.setLoginFlag(loginOp);
				// For user id 42 the alias is "PRODUCTION_42", which passes isValidTagAndAlias
				// because it has only letters, digits and an underscore.
				setAlias("PRODUCTION_" + user.getUserId());
				session.login(user);
				ArrayList<UserCookie> cookies = user.getCookie();
				session.setUserCookie(cookies);
				// Phone sign-in records a plain profile sign-in, and each provider records one
				// under its own label; a tag outside these four records nothing.
				if ("normal".equals(loginOp)) {
					MobclickAgent.onEvent(this, "phone");
					MobclickAgent.onProfileSignIn(String.valueOf(session.getUserId()));
				}else if ("qq".equals(loginOp)) {
					MobclickAgent.onEvent(this, "qq");
					MobclickAgent.onProfileSignIn("QQ", String.valueOf(session.getUserId()));
				}else if ("wx".equals(loginOp)) {
					MobclickAgent.onEvent(this, "wx");
					MobclickAgent.onProfileSignIn("WX", String.valueOf(session.getUserId()));
				}else if ("wb".equals(loginOp)) {
					MobclickAgent.onEvent(this, "wb");
					MobclickAgent.onProfileSignIn("WB", String.valueOf(session.getUserId()));
				}
				
				Intent bIntent = new Intent("loginUpdateCart");
				sendBroadcast(bIntent);
				mActivity.finish();
			}
		}
		
		// Same handling as the login branch, except the provider tag comes from op, set by
		// whichever third-party callback started the registration.
		if (TaskName.REG_USER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				return;
			}
			String sUser = json.getString("model");
			User user = JSON.parseObject(sUser, User.class);
			if (user != null) {
				session.setLoginFlag(op);
				setAlias("PRODUCTION_" + user.getUserId());
				session.login(user);
				ArrayList<UserCookie> cookies = user.getCookie();
				session.setUserCookie(cookies);
				if ("normal".equals(op)) {
					MobclickAgent.onEvent(this, "phone");
					MobclickAgent.onProfileSignIn(String.valueOf(session.getUserId()));
				}else if ("qq".equals(op)) {
					MobclickAgent.onEvent(this, "qq");
					MobclickAgent.onProfileSignIn("QQ", String.valueOf(session.getUserId()));
				}else if ("wx".equals(op)) {
					MobclickAgent.onEvent(this, "wx");
					MobclickAgent.onProfileSignIn("WX", String.valueOf(session.getUserId()));
				}else if ("wb".equals(op)) {
					MobclickAgent.onEvent(this, "wb");
					MobclickAgent.onProfileSignIn("WB", String.valueOf(session.getUserId()));
				}
				
				Intent bIntent = new Intent("loginUpdateCart");
				sendBroadcast(bIntent);
				mActivity.finish();
			}
		}
		// Reached after either branch unless an early return already hid the dialog.
		progess.cancel();
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Network and server errors from either task are shown through VolleyErrorTips, then the
		// dialog is hidden.
		VolleyErrorTips.ShowError(mActivity, error);
		progess.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onEvent(this, "startLogin");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
	}

	@Override
	public void onClick(View v) {
		// The on-screen back button behaves like the hardware back key in onKeyDown: it broadcasts
		// "GoFirstAction", then finishes.
		if (v == goBack) {
			Intent mIntent = new Intent("GoFirstAction");
			sendBroadcast(mIntent);
			mActivity.finish();
		} else if (v == loginBtn) {
			MobclickAgent.onEvent(this, "loginBtn");
			// Both fields are trimmed. The phone must be non-empty and pass VerifyUtil.isMobile
			// before the password is checked, and each failed check shows its own toast.
			String phoneNum = phoneEdit.getText().toString().trim();
			String pwd = psdEdit.getText().toString().trim();
			String tag = "normal";
			if (phoneNum != null && !"".equals(phoneNum)
					&& VerifyUtil.isMobile(phoneNum)) {
				if (pwd != null && !"".equals(pwd)) {
					// Phone sign-in uses the "normal" tag and leaves every third-party field
					// empty.
					login(phoneNum, pwd, tag, "", "", "", "", "");
				} else {
					Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mActivity, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == registBtn) {
			MobclickAgent.onEvent(this, "registClick");
			Bundle bundle = new Bundle();
			bundle.putString("todoTag", "reg");
			jumpTo(SendCodeActivity.class, bundle);
		} else if (v == forgetBtn) {
			MobclickAgent.onEvent(this, "forgetPsd");
			Bundle bundle = new Bundle();
			bundle.putString("todoTag", "forget");
			jumpTo(SendCodeActivity.class, bundle);
		} else if (v.getId() == R.id.qq_login_btn) {
			MobclickAgent.onEvent(this, "qqClick");
			// An existing valid QQ session is logged out first so a fresh login runs and
			// BaseUiListener receives a new openid and token.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "get_simple_userinfo,add_topic", uiListener);
			} else {
				mTencent.logout(this);
				mTencent.login(this, "get_simple_userinfo,add_topic", uiListener);
				updateUserInfo();
			}
		} else if (v.getId() == R.id.wx_login_btn) {
			MobclickAgent.onEvent(this, "wxClick");
			// WeChat must be installed and support the API. Otherwise a dialog offers to open the
			// WeChat site in a browser.
			if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
				SendAuth.Req req = new SendAuth.Req();
				// 应用的作用域，获取个人信息
				req.scope = "snsapi_userinfo";
				// 应用的状态值，用于后续获取服务器数据后做状态校验
				req.state = "qqs_oath_login";
				req.openId = "YOUR_WECHAT_APP_ID";
				// No result is handled here; WeChat registration runs only in onCreate when the
				// activity is started with the "weixin_login" extras.
				api.sendReq(req);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("抱歉，您尚未安装微信或者微信版本过低")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setPositiveButton("去安装",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Uri uri = Uri
												.parse("http://weixin.qq.com");
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}).show();
			}
		}else if (v.getId()== R.id.wb_login_btn) {
			MobclickAgent.onEvent(this, "wbClick");
			weiboAuthAllInOne();
		}
	}

	/**
	 * 获取QQ用户信息
	 */
	private void updateUserInfo() {
		// Fetches the QQ profile only when a valid session exists; the result is delivered to the
		// same uiListener used for login.
		if (mTencent != null && mTencent.isSessionValid()) {
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(uiListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the QQ SDK first, then to the Weibo SSO handler once weiboAuthAllInOne has
		// created it.
		Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Returning true consumes the back key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent("GoFirstAction");
			sendBroadcast(mIntent);
			mActivity.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	// set 标签 alias
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Sets the JPush alias from a message, so a first attempt and a delayed retry both go through
	 * this one path.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(LoginActivity.this
						.getApplicationContext(), (String) msg.obj, null,
						mAliasCallback);
				break;

			default:
			}
		}
	};
	
	// 验证 标签 alias
	public static boolean isValidTagAndAlias(String s) {
		// Allows only CJK ideographs, digits, ASCII letters, underscores and hyphens. "{0,}" also
		// matches an empty string, but setAlias rejects empty input before calling this.
		Pattern p = Pattern.compile("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 means success and nothing is done. 6002 is retried after 60,000 ms, but only
			// if a network is connected then. Any other code is not retried.
			switch (code) {
			case 0:
				break;
			case 6002:
				// 网络可用时一分钟后重试
				if ((isConnected(getApplicationContext()))) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
		}
	};
	
	/**
	 * An empty or invalid alias shows a toast and never reaches JPush; a valid one is handed to
	 * mHandler.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isValidTagAndAlias(alias)) {
			Toast.makeText(this, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/*----------------------- QQ登录 ----------------------*/
	private UserInfo mInfo;
	
	/**
	 * Handles the QQ login result, which must be a JSON object with "openid" and "access_token". A
	 * missing key throws JSONException, which is caught and printed, so no registration is sent.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object object) {
			org.json.JSONObject jsonObject = (org.json.JSONObject)object;
			try {
				String openid = jsonObject.getString("openid");
				String acToken = jsonObject.getString("access_token");
				// Sets the tag before the request so the REG_USER response is recorded as a QQ
				// sign-in.
				op = "qq";
				regUser(op, "", "", "", openid, acToken, "", "", "", "", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void doComplete(org.json.JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	private BaseUiListener uiListener;

	/**
	 * Static and created in onCreate; onClick and updateUserInfo both rely on it already existing.
	 */
	public static Tencent mTencent;

	/*----------------------- 微博登录 ----------------------*/
	/** 微博授权类 */
	private SsoHandler mSsoHandler;
	/** 微博授权令牌 */
    private Oauth2AccessToken mAccessToken;
    
	/**
	 * Stored in a field so onActivityResult can forward the SSO result to it; the auth info comes
	 * from HZShareHelper.
	 */
	public void weiboAuthAllInOne() {
		AuthInfo authInfo = HZShareHelper.getInstance(this).getAuthInfo();
		// 创建微博授权实例
        mSsoHandler = new SsoHandler(this, authInfo);
        
        /**
         * 授权结果通过 WeiboAuthListener 回调
         */
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
            	// 从 Bundle 中解析 Token
	            mAccessToken= Oauth2AccessToken.parseAccessToken(values);
	            String phoneNum = mAccessToken.getPhoneNum();
	            // A valid token is saved through AccessTokenKeeper before the profile is fetched.
	            // An invalid one shows the returned code, if any, and stops there.
	            if (mAccessToken.isSessionValid()) {
	            	AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
	                Toast.makeText(LoginActivity.this, 
	                            R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
	            } else {
	                String code = values.getString("code");
	                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
	                if (!TextUtils.isEmpty(code)) {
	                    message = message + "\nObtained the code: " + code;
	                }
	                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
	                return;
	            }
	            
	            //从 这里获取微博用户的信息
	            new Thread(new Runnable() {
					@Override
					public void run() {
						UsersAPI userAPI = new UsersAPI(LoginActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
			            // The uid comes from the token as text and is parsed to a long for
			            // UsersAPI.show.
			            long uid =Long.parseLong(mAccessToken.getUid());
			            userAPI.show(uid, new SinaRequestListener());
					}
				}).start();
	            
            }

            @Override
            public void onCancel() {
                Toast.makeText(LoginActivity.this, 
                            R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }
        });
    }
	
	private class SinaRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(response);

		        // A missing "idstr", "name" or "avatar_hd" throws JSONException, which skips
		        // registration entirely.
		        String idStr         = jsonObject.getString("idstr");
		        String screenName    = jsonObject.getString("name");
		        String profileImgUrl = jsonObject.getString("avatar_hd");
		        
		        op = "wb";
		        // Weibo registration sends only the access token and the user id string from the
		        // profile response.
		        regUser(op, "", "", "", "", "", "", "", "", mAccessToken.getToken(), idStr);
		        
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
		}
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any "finishLogin" broadcast closes this screen; the filter registered in onCreate
			// delivers only that action.
			if (action.equals("finishLogin")) {
				mActivity.finish();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that registerBoradcastReceiver registered in onCreate, so each
		// registration is released once.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("finishLogin");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

	}
	
	//------------- JPush -------------
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports itself connected; the 6002
		// alias retry depends on it.
		return null != info && info.isConnected();
	}
	
}
