/*
 * Shows the signed-in user's profile page. On every resume with a logged-in session it fetches the
 * user's info, stores the reply in the session and shows the name and avatar. Its rows open other
 * screens or a share dialog, or log the user out. The Volley queue it creates in onCreate is
 * published through a static field and stopped in onDestroy. Back must be pressed twice within two
 * seconds to exit the app.
 */
package com.tordetra.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.talbetra.util.SystemUtil;
import com.talbetra.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.User;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

/**
 * 我的中心
 */
public class MePageActivity extends BaseActivity implements View.OnClickListener,ISupportVolley<String> {

	private MePageActivity mActivity;
	/**
	 * Holds the queue of the most recently created instance. onDestroy clears it only while it
	 * still holds this instance's queue, so a newer instance keeps its own.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * The queue this instance created and is responsible for stopping.
	 */
	private RequestQueue ownRequestQueue;
	private DisplayImageOptions options;

	private ImageView settingBtn;
	private CircleImageView headIcon;
	private TextView loginOutBtn;
	private TextView nameTv;//用户呢称
	private RelativeLayout collEvaBtn;//收藏的测评
	private RelativeLayout themeBtn;//我的帖子
	private RelativeLayout shareBtn;//分享
	private RelativeLayout feedBackBtn;//意见反馈
	/**
	 * fetch  表示取得用户信息
	 */
	private String tag="fetch";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me_page_activity);

		mActivity = this; 
		mRequestQueue=Volley.newRequestQueue(this);
		ownRequestQueue = mRequestQueue;

		// The default icon stands in for an empty URI, a failed load and a load in progress, and
		// images are cached both in memory and on disk.
		this.options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.me_def_icon)
		.showImageOnFail(R.mipmap.me_def_icon).showImageOnLoading(R.mipmap.me_def_icon)
		.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		this.initView();
	}

	private void initView(){

		this.loginOutBtn=(TextView)findViewById(R.id.login_out);
		this.loginOutBtn.setOnClickListener(this);

		this.headIcon=(CircleImageView)findViewById(R.id.me_head);
		this.headIcon.setOnClickListener(this);
		this.nameTv=(TextView)findViewById(R.id.me_name);
		this.settingBtn=(ImageView)findViewById(R.id.me_setting);
		this.settingBtn.setOnClickListener(this);
		this.collEvaBtn=(RelativeLayout)findViewById(R.id.me_eva_view);
		this.collEvaBtn.setOnClickListener(this);
		this.themeBtn=(RelativeLayout)findViewById(R.id.me_theme_view);
		this.themeBtn.setOnClickListener(this);
		this.shareBtn=(RelativeLayout)findViewById(R.id.me_share_view);
		this.shareBtn.setOnClickListener(this);
		this.feedBackBtn=(RelativeLayout)findViewById(R.id.me_call_back_view);
		this.feedBackBtn.setOnClickListener(this);
	}

	private void getUserInfo(int useId,String userToken){
		TreeMap<String,String> params=new TreeMap<String,String>();
		String reqUrl = "https://api.shop.example/user_info.html";
		tag = "fetch"; 
		// For example, user 42 gives "?op=fetch&userId=42&token=<token>&s=1"; the body is the JSON
		// of an empty map.
		reqUrl = reqUrl +"?op=" + tag +"&userId=" + useId +"&token=" + userToken + "&s=1";
		VolleyRequest.JSONRequestPost(TaskName.USER_INFO, mRequestQueue, reqUrl, ChangeUtil.Map2Json(params), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MePageActivity");
		// The info is fetched on each resume, so the name and avatar refresh after returning from
		// another screen.
		if (session.isLogin()) {//如果已经登录
			//友盟
			MobclickAgent.onEvent(this, "startMyPage");
			//获取当前用户的基本信息
			int userId=session.getUserId();
			String userToken=session.getToken();
			this.getUserInfo(userId, userToken);
			
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MePageActivity");
	}

	@Override
	protected void onDestroy() {
		if (ownRequestQueue != null) {
			// The queue is stopped before the shared reference is dropped, so requests already
			// queued here are not processed further.
			ownRequestQueue.stop();
			if (mRequestQueue == ownRequestQueue) {
				mRequestQueue = null;
			}
			ownRequestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == this.loginOutBtn) {
			//友盟
			MobclickAgent.onEvent(this, "loginOut");
			//退出
			session.logout();
			//清空下cookie
			session.removeCookie(mActivity);
			// The session and cookie are cleared before the login screen opens.
			jumpTo(LoginActivity.class);
		}else if(v==this.settingBtn){
			//友盟
			MobclickAgent.onEvent(this, "settingClick");
			jumpTo(SettingActivity.class);
		}else if(v==this.collEvaBtn){
			//友盟
			MobclickAgent.onEvent(this, "goColl");
			jumpTo(MeEvaActivity.class);
		}else if(v==this.themeBtn){
			//友盟
			MobclickAgent.onEvent(this, "goTheme");
			Bundle bundle=new Bundle();
			bundle.putInt("type", 2);
			jumpTo(MeThemeActivity.class,bundle);
		}else if(v==this.shareBtn){
			//友盟
			MobclickAgent.onEvent(this, "goShare");
			ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
			if(!shareDialogFragment.isAdded()){
				Bundle bd = new Bundle();
				bd.putString("share_title", "全球好用的厨房用品试用报告都在这了！！");
				bd.putString("share_content", "玩厨是一个真实客观分享厨房用品的社区，用有趣的心发现生活的美。");
				bd.putString("share_url", "http://m.app.example");
				bd.putString("share_image", "http://cdn.app.example/invite_friends_200.png");
				shareDialogFragment.setArguments(bd);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				shareDialogFragment.show(ft, "shareDialogFragment");
			}
		}else if(v==this.feedBackBtn){
			//友盟
			MobclickAgent.onEvent(this, "goFeedBack");
			jumpTo(FeedBackActivity.class);
		}else if(v==this.headIcon){
			//友盟
			MobclickAgent.onEvent(this, "userInfo");
			jumpTo(UserInfoActivity.class);
		}
	}

	@Override
	public void requestStarted(String task_name) {

	}
	@Override
	public void requestCompleted(String task_name, String params) {
		// Every reply is parsed the same way; getUserInfo is the only request this screen sends.
		JSONObject json = JSON.parseObject(params.toString());
		String code = json.getString("code");
		String message = json.getString("message");
		if (!"success".equals(code)) {
			Toast.makeText(this.mActivity, message, Toast.LENGTH_SHORT).show();
			return;
		}
		String sUser = json.getString("model");
		User user = JSON.parseObject(sUser, User.class);
		if (user != null) {
			//更新session
			session.updateUser(user.getUserId(), user.getUserName(),
					user.getUserSex(), user.getUserBirthday(), user.getUserAvatar(),user.getUserScore(),user.getUserPhone(),user.isNewPeople());
			this.nameTv.setText(user.getUserName());
			this.imageLoader.displayImage(user.getUserAvatar(), headIcon, options);
		}
	}
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

	/**
	 * Starting at 0 means the first back press always shows the hint, because the current time
	 * minus 0 exceeds 2000.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// For example, a second press 1500 ms after the hint exits the app. A second press
			// after 2500 ms shows the hint again and restarts the timer.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				//友盟，退出
				MobclickAgent.onKillProcess(this.mActivity);
				SystemUtil.exit(this);// 结束程序
				result = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and does nothing.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
