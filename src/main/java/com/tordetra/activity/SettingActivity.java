/*
 * Settings screen that routes taps on its rows to other screens, to a share dialog, or to logout.
 * The password-change row is hidden for logins flagged "qq" or "wx". A group of three rows appears
 * only when the userPresidentStatus extra equals 2. Logout clears the session, queues an empty
 * push alias through mHandler, broadcasts "loadMy" and opens the login screen. The alias is set by
 * JPushInterface on mHandler; a 6002 result re-queues it after 60 seconds while a network is
 * connected.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.tordetra.fragment.ShareDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private SettingActivity mActivity;

	private ImageView goBack, moreLine;
	private RelativeLayout changeBtn, meBtn, shareBtn, feedBackBtn, aboutBtn, addsBtn, mRl_changeProprieter_info, 
	mRl_changerCash_info, mRl_changeSfz_info;
	private LinearLayout mRl_proprieter;
	private MyTextView loginOutBtn;

	private int userPresidentStatus;
	/**
	 * Extra key read by initParam; without extras, userPresidentStatus stays 0 and the group is
	 * hidden.
	 */
	private static final String PARAM_USERPRESIDENTSTATUS = "param_userPresidentStatus";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_activity);
		mActivity = this;

		initParam();
		initView();
	}

	private void initParam() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			userPresidentStatus = data.getInt(PARAM_USERPRESIDENTSTATUS);
		}
	}

	private void initView() {
		moreLine = (ImageView) findViewById(R.id.more_line);
		shareBtn = (RelativeLayout) findViewById(R.id.me_share_view);
		shareBtn.setOnClickListener(this);
		feedBackBtn = (RelativeLayout) findViewById(R.id.me_call_back_view);
		feedBackBtn.setOnClickListener(this);
		loginOutBtn = (MyTextView) findViewById(R.id.login_out);
		loginOutBtn.setOnClickListener(this);

		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		meBtn = (RelativeLayout) findViewById(R.id.me_set_view);
		meBtn.setOnClickListener(this);

		changeBtn = (RelativeLayout) findViewById(R.id.me_change_pwd_view);
		changeBtn.setOnClickListener(this);

		// 第三方登录时隐藏修改密码
		if ("qq".equals(session.loginFlag()) || "wx".equals(session.loginFlag())) {
			changeBtn.setVisibility(View.GONE);
			// INVISIBLE rather than GONE, so the divider keeps its space in the layout.
			moreLine.setVisibility(View.INVISIBLE);
		}

		aboutBtn = (RelativeLayout) findViewById(R.id.me_about_view);
		aboutBtn.setOnClickListener(this);

		addsBtn = (RelativeLayout) findViewById(R.id.me_adds_view);
		addsBtn.setOnClickListener(this);

		
		//持卡人信息，收款银行卡，身份证显示
		mRl_changeProprieter_info = (RelativeLayout) bindViewWithClick(R.id.me_change_proprieter_view);
		mRl_changerCash_info = (RelativeLayout) bindViewWithClick(R.id.me_change_cash_view);
		mRl_changeSfz_info = (RelativeLayout) bindViewWithClick(R.id.me_change_sfz_view);
		
		mRl_proprieter = (LinearLayout) bindView(R.id.me_top_view_2);

		// 2 is the only value that shows the group; any other value, including the default 0,
		// hides it.
		if (userPresidentStatus == 2) {
			mRl_proprieter.setVisibility(View.VISIBLE);
		} else {
			mRl_proprieter.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == meBtn) {

			MobclickAgent.onEvent(this, "userInfo");

			jumpTo(UserInfoActivity.class);
		} else if (v == changeBtn) {

			MobclickAgent.onEvent(this, "changePsd");

			jumpTo(ChangePsdActivity.class);
		} else if (v == shareBtn) {

			MobclickAgent.onEvent(this, "goShare");

			ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
			if (!shareDialogFragment.isAdded()) {
				// Title, content, link and image go in as string arguments; the dialog is shown
				// with a fade in its own transaction under the tag "shareDialogFragment".
				Bundle bundle = new Bundle();
				bundle.putString("share_title", "全球好用的厨房用品试用报告都在这了！！");
				bundle.putString("share_content", "玩厨是一个真实客观分享厨房用品的社区，用有趣的心发现生活的美。");
				bundle.putString("content_more", "玩厨是一个真实客观分享厨房用品的社区，用有趣的心发现生活的美。");
				bundle.putString("share_url", "http://m.sample-store.example");
				bundle.putString("share_image", "http://img1.sample-store.example/invite_friends_200.png");
				shareDialogFragment.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				shareDialogFragment.show(ft, "shareDialogFragment");
			}

		} else if (v == feedBackBtn) {

			MobclickAgent.onEvent(this, "goFeedBack");

			jumpTo(FeedBackActivity.class);
		} else if (v == loginOutBtn) {
			
			MobclickAgent.onEvent(this, "loginOut");
			
			// When not logged in, the tap records the event and does nothing else. Otherwise the
			// session is cleared, the alias is reset to an empty string and the cookies are
			// removed. Then "loadMy" is broadcast, this screen finishes and the login screen
			// opens.
			if (session.isLogin()) {
				session.logout();// 清空登陆
				setAlias("");
				session.removeCookie(mActivity);
				

				Intent mIntent = new Intent("loadMy");
				sendBroadcast(mIntent);
				finish();
				jumpTo(LoginActivity.class);
			}
		} else if (v == aboutBtn) {

			MobclickAgent.onEvent(this, "aboutPage");

			jumpTo(AboutPageActivity.class);
		} else if (v == addsBtn) {
			jumpTo(MyAddsActivity.class);
		} else if (v == mRl_changeProprieter_info) {
			
			ChangeProprieterActivity.start(this, false);
		} else if (v == mRl_changerCash_info) {
			
			ChangeCashActivity.start(this);
		} else if (v == mRl_changeSfz_info) {
			
			IdentityCardManager.start(this);
		}
	}

	
	

	// ---------------JPush------------------------------
	public static boolean isConnected(Context context) {
		// True only when an active network exists and reports itself connected; mAliasCallback
		// uses this to decide whether to retry.
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();

		return (info != null && info.isConnected());
	}

	private static final int MSG_SET_ALIAS = 1001;

	public static boolean isValidTagAndAlias(String s) {
		// Allows letters, digits, underscore, hyphen and CJK ideographs U+4E00 to U+9FA5. Because
		// of {0,}, the empty string matches, so clearing the alias passes.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

	// 设置 JPush 别名
	private void setAlias(String alias) {

		// 调用 Handler 来异步设置别名（退出登录时传空串，清掉别名）
		if (isValidTagAndAlias(alias)) {
			// The first set and the delayed retry share this path through mHandler; an alias
			// failing the pattern is dropped without notice.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		} else {
			return;
		}
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";

				if (isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}
		}

	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Runs on mHandler's thread; the result arrives in mAliasCallback, which may post
				// this same message again.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			default:
			}
		}
	};

	// ---------------JPush------------------------------
}
