/*
 * Handles the reply from the WeChat SDK's login flow and turns an authorization code into user
 * details. onCreate hands the launching intent to the SDK, which calls onResp. A successful
 * SendAuth reply queues a token request, and its reply, handled in requestCompleted, queues a
 * user-info request. That second reply starts LoginActivity with the user fields. The taskName
 * field tells the two replies apart, accessToken carries the token from the first step to the
 * second, and any error or refused login ends the activity.
 */
package com.talbetra.qqs.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.net.VolleyRequest;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.tordetra.activity.LoginActivity;
import com.tordetra.contents.TaskName;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,ISupportVolley<String>{
	
	//微信开放平台应用信息
	private static final String APP_ID="YOUR_WX_APP_ID";
	private static final String APP_SECRET="YOUR_WX_APP_SECRET";
	
	private IWXAPI api;
	
	/**当前请求的任务名*/
	private String taskName;
	
	/**微信返回的accessToken*/
	private String accessToken;
	
	private ProgressDialog progess;
	
	/**微信请求队列*/
	public static RequestQueue mRequestQueue;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progess = SystemUtil.createLoadingDialog(this, "");
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.handleIntent(getIntent(), this);
		// The queue is static, so one instance is created per process and shared by every instance
		// of this activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// A reply that is not a SendAuth.Resp fails the cast; the exception is caught, resp stays
		// null, and the reply goes to the else branch.
		SendAuth.Resp resp = null;
		try {
			resp = (SendAuth.Resp)baseResp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp != null && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
			try {
				progess.show();
				taskName = TaskName.WEIXIN_AUTH_INFO;
				//构造Token请求的URL地址
				if (mRequestQueue == null) {
					mRequestQueue = Volley.newRequestQueue(getApplicationContext());
				}
				// Builds the token request URL from the app id, the secret and the code carried by
				// the auth reply.
				String wxUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+APP_ID+"&secret="+APP_SECRET+"&code="
						+ resp.code + "&grant_type=authorization_code";
				VolleyRequest.JSONRequestGet(taskName, mRequestQueue, wxUrl, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Each case only breaks, so every non-success reply, including ERR_OK on a non-auth
			// reply, just finishes the activity.
			switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				break;
			case BaseResp.ErrCode.ERR_OK:
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				break;
			}
			finish();
		}
	}

	@Override
	public void requestStarted(String task_name) {
		//这个方法是第一次开始请求的时候执行
	}

	@Override
	public void requestCompleted(String task_name, String data) {
		// The data is parsed with fastjson before the task check, so both branches read the same
		// object, and a task name matches at most one branch.
		JSONObject resultObject = JSON.parseObject(data);
		//获取微信服务器返回的acceess_token
		if (TaskName.WEIXIN_AUTH_INFO.equals(task_name)) {
			accessToken = resultObject.getString("access_token");
			Toast.makeText(this, "token="+accessToken, Toast.LENGTH_SHORT).show();
			// The token query needs the openid from this reply, together with the token, to fetch
			// the user's profile.
			String openid = resultObject.getString("openid");
			
			try {
				taskName = TaskName.WEIXIN_GET_USER_INFO;
				//构造微信用户信息URL地址
				if (mRequestQueue == null) {
					mRequestQueue = Volley.newRequestQueue(getApplicationContext());
				}
				String wxUrlOpenId = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openid;
				VolleyRequest.JSONRequestGet(taskName, mRequestQueue, wxUrlOpenId, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
		if (TaskName.WEIXIN_GET_USER_INFO.equals(task_name)) {
			if (progess!=null) {
				progess.cancel();
			}
			//获取微信服务器返回的用户信息
			String nickName =resultObject.getString("nickname");
			String openid =resultObject.getString("openid");
			String unionid =resultObject.getString("unionid");
			Toast.makeText(this, "openid="+openid, Toast.LENGTH_SHORT).show();
			Toast.makeText(this, "unionid="+unionid, Toast.LENGTH_SHORT).show();
			String headimgurl = resultObject.getString("headimgurl");
			// CLEAR_TOP removes any activities above an existing LoginActivity so that it receives
			// these extras, and the flag extra marks this as a WeChat login.
			Intent intent = new Intent(WXEntryActivity.this,LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("nickName", nickName);
			intent.putExtra("openid", openid);
			intent.putExtra("unionid", unionid);
			intent.putExtra("headimgurl", headimgurl);
			intent.putExtra("wxAccessToken", accessToken);
			intent.putExtra("flag", "weixin_login");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		Log.d("aa", task_name);
		Log.d("aa", String.valueOf(error.getMessage()));
		// A failure at either step hides the dialog and ends the activity.
		if (progess!=null) {
			progess.cancel();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// progess is created in onCreate, so it is non-null here.
		if (progess.isShowing()) {
			progess.dismiss();
		}
	}

}
