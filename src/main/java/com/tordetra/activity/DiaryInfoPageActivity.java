/*
 * Shows one diary entry: it fetches the entry's detail over Volley, fills the comment, favorite
 * and share counters, then loads the entry's web page into a WebView, adding the session token
 * when the user is logged in. Requests go out through the helper methods at the end and come back
 * to requestCompleted or requestEndedWithError, which dispatch on the task name and hide the
 * loading views. When a finished page URL carries a hash route such as /comment or /product/17,
 * the WebView is sent back to mainUrl and the matching native screen opens instead. Favorite
 * toggles, share counts and read time (from onResume to onPause) are posted to the server. Leaving
 * by the back button or key returns the comment delta and favorite state to the caller.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.talbetra.view.MyTextView;
import com.talbetra.view.MyWebView;
import com.tordetra.bean.DiaryInfo;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Implements ISupportVolley so this instance gets the callbacks of every request it posts, since
 * each helper passes this as the listener.
 */
public class DiaryInfoPageActivity extends BaseActivity implements View.OnClickListener, ISupportVolley {
	/**
	 * Static, so it points at the queue of whichever instance was created or resumed last; the
	 * helper methods post through it rather than through mOwnQueue.
	 */
	public static RequestQueue mRequestQueue;
	private DiaryInfoPageActivity mActivity;
	private ImageView goBack;
	private RelativeLayout commBtn, collBtn, shareBtn;
	private MyTextView commNumTv, collNumTv, shareNumTv;
	private ProgressDialog progess;
	private DiaryInfo diaryInfo;
	/**
	 * Holds "add" while the entry is a favorite and "cancel" while it is not; the toggle handler
	 * reads it as the state before the request, and it is returned to the caller on exit.
	 */
	private String collTag; // 收藏的特殊标记
	public final int comCode = 1000; // 跳转进入评论页面的code
	/**
	 * While false, the scroll callback shows or hides the title bar by scroll position.
	 */
	private boolean isGoBuy = false;
	private RelativeLayout bView, loadView, errorView, titleBar; // 未装载的view；装载中的view；出错view；标题栏
	private Button noNetBtn; // 重新加载按钮
	/**
	 * themeId is the diary id from the "diaryId" extra; position is only passed back to the caller
	 * and on to the person page.
	 */
	private int themeId, position;
	public final int personCode = 2000; // 跳转进入个人主页的code；
	private MyWebView webView;
	/**
	 * Comment-count change reported by the comment page; each result replaces it rather than
	 * adding to it, and it is sent back to the caller on exit.
	 */
	private int num = 0;
	private ImageView collImage, collPressImage, scrollTop;
	/**
	 * Null until the detail response arrives; the token is appended to it at most once, guarded by
	 * isAdd.
	 */
	private String mainUrl; // 主地址
	private Date startTime;
	/**
	 * Set once the token is in mainUrl, so onResume never appends it a second time.
	 */
	private boolean isAdd = false;
	private FrameLayout mWebViewContainer;
	/**
	 * When "yes", a /userCenter route closes this screen instead of opening a person page.
	 */
	private String he="no";
	private TextView errorTv;
	/**
	 * Queue created by this instance and stopped in onDestroy; onResume points the static queue
	 * back at it.
	 */
	private RequestQueue mOwnQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dairy_info_page_activity);
		mActivity = this;
		// The queue is static and is replaced each time an activity instance is created or
		// resumed. All requests from this screen go through the newest queue.
		mOwnQueue = Volley.newRequestQueue(this);
		mRequestQueue = mOwnQueue;
		progess = SystemUtil.createLoadingDialog(this, ""); // 创建加载对话框
		// With no extras, themeId and position stay 0 and he keeps "no".
		Bundle data = getIntent().getExtras();
		if (data != null) {
			themeId = data.getInt("diaryId");
			position = data.getInt("position");
			he=data.getString("he");
		}
		// initView must run first, because initData's callbacks write to the views and WebView it
		// creates.
		initView(); // 初始化view
		initData(); // 初始化数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRequestQueue = mOwnQueue;
		MobclickAgent.onPageStart("DiaryInfoPageActivity");
		MobclickAgent.onResume(this);
		// Start of the reading interval that onPause reports.
		startTime = new Date(System.currentTimeMillis());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("diaryId", String.valueOf(themeId));
		MobclickAgent.onEvent(mActivity, "diary_info_start", map);
		// Covers a return from the login screen: the page was loaded without a token, so the token
		// is appended once and the page reloaded, e.g. a URL ending in nativeNoteDetail/42 becomes
		// one ending in 42?token=T.
		if (mainUrl != null && !"".equals(mainUrl) && session.isLogin() && !isAdd) {
			isAdd = true;

			mainUrl = mainUrl + "?token=" + session.getToken();
			webView.loadUrl(mainUrl);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Date endDate = new Date(System.currentTimeMillis());
		// Milliseconds on screen since the last onResume, which the lifecycle runs before every
		// onPause, so startTime is set here.
		long diff = endDate.getTime() - startTime.getTime();
		sendReadTime(diff);
		MobclickAgent.onPageEnd("DiaryInfoPageActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置view
	 */
	private void initView() {
		titleBar = (RelativeLayout) findViewById(R.id.theme_info_title);
		mWebViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
		// The WebView is built from the application context and added by code, so onDestroy can
		// detach it from the container and destroy it.
		webView = new MyWebView(getApplicationContext());
		mWebViewContainer.addView(webView);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		commBtn = (RelativeLayout) findViewById(R.id.item_comm);
		commBtn.setOnClickListener(this);
		collBtn = (RelativeLayout) findViewById(R.id.item_coll);
		collBtn.setOnClickListener(this);
		shareBtn = (RelativeLayout) findViewById(R.id.item_share);
		shareBtn.setOnClickListener(this);
		commNumTv = (MyTextView) findViewById(R.id.item_comm_num);
		collNumTv = (MyTextView) findViewById(R.id.item_coll_num);
		shareNumTv = (MyTextView) findViewById(R.id.item_share_num);
		collImage = (ImageView) findViewById(R.id.item_coll_icon);
		collPressImage = (ImageView) findViewById(R.id.item_coll_press_icon);
		scrollTop = (ImageView) findViewById(R.id.scroll_top);
		scrollTop.setVisibility(View.GONE);
		scrollTop.setOnClickListener(this);
		errorTv=(TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);
		
		WebSettings ws = webView.getSettings();
		String userAgent = ws.getUserAgentString();
		// The page can recognise the app by the "Tordetra/<version>" suffix on the default
		// user agent.
		userAgent += " Tordetra/" + SystemUtil.getVersion(this);
		ws.setUserAgentString(userAgent);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setLoadWithOverviewMode(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setDomStorageEnabled(true);
		// 8 MB: 1024 * 1024 * 8 = 8,388,608 bytes.
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		ws.setAppCachePath(appCachePath);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images stay blocked until progress reaches 100, when the chrome client unblocks
		// them, so images are fetched only after the page itself has loaded.
		ws.setBlockNetworkImage(true);
		webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
			
			@Override
			public void onScroll(int dx, int dy) {
				if(!isGoBuy){
					// Past 300 pixels of scroll the title bar hides and the back-to-top button
					// shows; above that the reverse.
					if (webView.getScrollY() >= 300) {
						titleBar.setVisibility(View.GONE);
						scrollTop.setVisibility(View.VISIBLE);
					} else {
						titleBar.setVisibility(View.VISIBLE);
						scrollTop.setVisibility(View.GONE);
					}
				}else{
					titleBar.setVisibility(View.VISIBLE);
					scrollTop.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At full progress the loading dialog and overlay are dismissed and image loading
				// resumes.
				if (newProgress >= 100) {
					progess.cancel();
					loadView.setVisibility(View.GONE);
					webView.getSettings().setBlockNetworkImage(false);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every URL itself; native navigation is
				// decided after loading, in onPageFinished.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// path is the part after the first '#', e.g. a URL ending in #/product/17 gives
				// "/product/17"; a URL without '#' leaves it empty and matches no route.
				String path = "";
				if (url.contains("#")) {
					path = url.split("#")[1];
				}
				if (path.startsWith("/comment")) { // 查看评论
					// Each route stops the load and reloads mainUrl so the WebView returns to the
					// entry while the native screen opens.
					view.stopLoading();
					view.loadUrl(mainUrl);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("themeId", String.valueOf(themeId));
					MobclickAgent.onEvent(mActivity, "themeLookMoreComment", map);
					Intent intent = new Intent(mActivity, CommentPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("itemId", themeId);
					bundle.putInt("type", 4);
					intent.putExtras(bundle);
					// Started with comCode so the number of added comments comes back through
					// onActivityResult.
					startActivityForResult(intent, comCode);
				}
				if (path.startsWith("/mine")) { // 已经到了自己的个人主页
					view.stopLoading();
					view.loadUrl(mainUrl);
				}
				if (path.startsWith("/userCenter")) { // 点击跳转到他人的个人主页
					// When this screen was opened with he set to "yes", it just closes instead of
					// stacking another person page.
					if("yes".equals(he)){
						mActivity.finish();
					}else{
						// The id is the second path segment: "/userCenter/8" becomes
						// "userCenter/8", splitting on '/' gives "8", and Integer.parseInt needs
						// it to be numeric.
						String id = path.substring(1, path.length()).split("/")[1];
						view.stopLoading();
						view.loadUrl(mainUrl);
						Intent intent = new Intent(mActivity, PersonMorePageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("personId", Integer.parseInt(id));
						bundle.putInt("position",position);
						bundle.putString("showView", "person");
						bundle.putString("startType", "person");
						intent.putExtras(bundle);
						startActivityForResult(intent, personCode);
					}
				}
				if (path.startsWith("/product")) { // 点击跳转到拍拍宝贝
					view.stopLoading();
					view.loadUrl(mainUrl);
					// Same id extraction as for /userCenter: "/product/17" yields 17.
					String gId = path.substring(1, path.length()).split("/")[1];
					Bundle bundle = new Bundle();
					bundle.putInt("goodsId", Integer.parseInt(gId));
					jumpTo(SnapGoodsInfoActivity.class, bundle);
				}
				if (path.startsWith("/evaluation")) { // 点击跳转到点评
					view.stopLoading();
					view.loadUrl(mainUrl);
					String eId = path.substring(1, path.length()).split("/")[1];
					Bundle bundle = new Bundle();
					bundle.putInt("evaId", Integer.parseInt(eId));
					jumpTo(EvaInfoActivity.class, bundle);
				}
				if (path.startsWith("/login")) { // 点击跳转到登录
					view.stopLoading();
					view.loadUrl(mainUrl);
					// After a login, onResume appends the token to mainUrl and reloads the page.
					jumpTo(LoginActivity.class);
				}
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Offline start hides the loader and shows the error view with its retry button; retry
		// calls this method again.
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
			getDiaryInfo(themeId);
		} else {
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Responses carry code, message and model; any code other than "success" shows the
		// message, hides the loader and stops.
		if (TaskName.DIARY_INFO.equals(task_name)) { // 查看日记详情
			// 默认我们的数据是json对象，如果是json数组的话，这取JSONARRAY类型
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}
			String themeInfoDataString = json.getString("model");
			// A missing model gives a null diaryInfo, which shows the empty message with the retry
			// button hidden.
			diaryInfo = JSON.parseObject(themeInfoDataString, DiaryInfo.class);
			if (diaryInfo != null) {
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				commNumTv.setText(String.valueOf(diaryInfo.getCommentNum()));
				collNumTv.setText(String.valueOf(diaryInfo.getFavoriteNum()));
				shareNumTv.setText(String.valueOf(diaryInfo.getShareNum()));
				if (diaryInfo.isHasFavorite()) { // 是否已经收藏过
					collPressImage.setVisibility(View.VISIBLE);
					collImage.setVisibility(View.INVISIBLE);
					// collTag mirrors the server's favorite flag for the next toggle response.
					collTag = "add";
					collNumTv.setTextColor(mActivity.getResources().getColor(R.color.black_754c24));
				} else {
					collPressImage.setVisibility(View.INVISIBLE);
					collImage.setVisibility(View.VISIBLE);
					collTag = "cancel";
					collNumTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
				}
				// The entry id goes into the page route; when logged in, the token is added and
				// isAdd set so onResume does not add it again.
				mainUrl = "https://m.shop.example/native#/nativeNoteDetail/" + diaryInfo.getId();
				if (session.isLogin()) {
					isAdd = true;
					mainUrl = mainUrl + "?token=" + session.getToken();
					webView.loadUrl(mainUrl);
				} else {
					webView.loadUrl(mainUrl);
				}
			} else {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				errorTv.setText("sorry!还没有内容～");
				noNetBtn.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}
			progess.cancel();
			loadView.setVisibility(View.GONE);
		}
		// Favorite toggle response: collTag still holds the state before the request, so the
		// counter moves one step the other way.
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			// 默认我们的数据是json对象，如果是json数组的话，这取JSONARRAY类型
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}
			if ("add".equals(collTag)) { // 改变数字
				Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
				// E.g. a favoriteNum of 5 while favorited becomes 4 and collTag turns to "cancel".
				int num = diaryInfo.getFavoriteNum() - 1;
				diaryInfo.setHasFavorite(false);
				diaryInfo.setFavoriteNum(num);
				collTag = "cancel";
				collPressImage.setVisibility(View.INVISIBLE);
				collImage.setVisibility(View.VISIBLE);
				collNumTv.setTextColor(mActivity.getResources().getColor(R.color.grey_999999));
			} else if ("cancel".equals(collTag)) {
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				int num = diaryInfo.getFavoriteNum() + 1;
				diaryInfo.setHasFavorite(true);
				diaryInfo.setFavoriteNum(num);
				collTag = "add";
				collPressImage.setVisibility(View.VISIBLE);
				collImage.setVisibility(View.INVISIBLE);
				collNumTv.setTextColor(mActivity.getResources().getColor(R.color.yellow_d3a26f));
			}
			collNumTv.setText(String.valueOf(diaryInfo.getFavoriteNum()));
		}
		// Also runs for share-count and read-time responses, whose bodies are not read, so any
		// completed request closes the loading dialog.
		progess.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Only a failed detail load shows the retry view; a failed favorite toggle just hides the
		// loader and leaves the state as it was; other tasks are ignored.
		if (TaskName.DIARY_INFO.equals(task_name) || TaskName.COLL_OR_CANCEL.equals(task_name)) {
			progess.cancel();
			loadView.setVisibility(View.GONE);
		}
		if (TaskName.DIARY_INFO.equals(task_name)) {
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// 返回
		if (v == goBack) {
			// Result code 1000 carries the comment delta, list position, favorite state and diary
			// id back to the opener; onKeyDown builds the same result.
			Intent i = new Intent();
			i.putExtra("comNum", num);
			i.putExtra("position", position);
			i.putExtra("collTag", collTag);
			i.putExtra("collId", themeId);
			setResult(1000, i);
			mActivity.finish();
		}
		// 返回顶部
		if (v == scrollTop) {
			webView.scrollTo(0, 0);
		}
		// 断网後重新加载
		if (v == noNetBtn) {
			// Checks the network again before retrying; if still offline, the error view stays.
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				initData();
			} else {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		}

		// 查看评论详情
		if (v == commBtn) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("diaryId", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "dairyInfoComment", map);
			Intent intent = new Intent(mActivity, CommentPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("itemId", themeId);
			bundle.putInt("type", 4);
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		}

		// 收藏、取消收藏
		if (v == collBtn) {
			if (session.isLogin()) {
				if (diaryInfo == null) {
					return;
				}
				// Needs a login and a loaded diaryInfo; the op sent follows diaryInfo's favorite
				// flag, and type 4 is the same item type given to the comment page.
				boolean isFav = diaryInfo.isHasFavorite();
				if (isFav) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("dairyId", String.valueOf(themeId));
					MobclickAgent.onEvent(mActivity, "diaryInfoCancel", map);
					collOrCancel("cancel", themeId, 4);
				} else {
					// The animation plays only when adding, before the response arrives.
					Animation mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.coll_anim);
					collPressImage.setAnimation(mAnimation);
					mAnimation.start();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("dairyId", String.valueOf(themeId));
					MobclickAgent.onEvent(mActivity, "diaryInfoColl", map);
					collOrCancel("add", themeId, 4);
				}
			} else { // 未登录的状态跳转到登录页
				jumpTo(LoginActivity.class);
			}
		}

		// 分享
		if (v == shareBtn) {
			// The share counter is posted even when no share info exists, in which case no dialog
			// opens.
			ShareInfo share = diaryInfo == null ? null : diaryInfo.getShareInfo();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("themeId", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "diaryInfoShare", map);
			shareNum(4, 2, themeId);
			if (share != null) {
				// A freshly created fragment is not yet added, so isAdded is false here and the
				// dialog is shown whenever share info exists.
				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				if (!shareDialogFragment.isAdded()) {
					Bundle bundle = new Bundle();
					bundle.putString("share_title", share.getTitle());
					bundle.putString("share_content", share.getContent());
					bundle.putString("share_url", share.getUrl());
					bundle.putString("share_image", share.getImage());
					bundle.putString("content_more", share.getContent2());
					shareDialogFragment.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					shareDialogFragment.show(ft, "shareDialogFragment");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case comCode:
			if (data == null) {
				break;
			}
			// num keeps only the latest delta; e.g. a commentNum of 10 and a returned comNum of 2
			// shows 12.
			num = data.getIntExtra("comNum", 0);
			if (diaryInfo == null) {
				break;
			}
			int comNum = diaryInfo.getCommentNum() + num;
			diaryInfo.setCommentNum(comNum);
			commNumTv.setText(String.valueOf(comNum));
			break;
		}
	}

	/**
	 * 描述：拦截所有的返回键.
	 *
	 * @return true:已处理，false:未处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and reaches neither the WebView nor super, so page history is not
		// walked back; the result matches the back button's.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("comNum", num);
			i.putExtra("position", position);
			i.putExtra("collTag", collTag);
			i.putExtra("collId", themeId);
			setResult(1000, i);
			mActivity.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * activity销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its container before it is destroyed, then the owned queue
		// is stopped.
		mWebViewContainer.removeAllViews();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		mOwnQueue.stop();
	}


	/**
	 * 分享数量
	 */
	private void shareNum(int type, int action, int dateId) {
		// The empty map gives an empty JSON body; every parameter travels in the query string,
		// with type 4 and action 2 coming from the share click.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue, "https://api.shop.example/counter.html" + "?type=" + type + "&userId=" + userId + "&action=" + action + "&dataId=" + dateId,
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 收藏或者是取消收藏
	 */
	private void collOrCancel(String op, int dataId, int type) {
		// The dialog shown here is closed by either request callback.
		progess.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue, "https://api.shop.example/favorite.html" + "?op=" + op + "&userId=" + userId + "&type=" + type
				+ "&dataId=" + dataId, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 获得日记详情
	 * @param themeId 日记id
	 */
	private void getDiaryInfo(int themeId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// userId comes from the session and is sent whether or not the user is logged in.
		VolleyRequest.JSONRequestPost(TaskName.DIARY_INFO, mRequestQueue, "https://api.shop.example/note_detail.html" + "?id=" + themeId + "&userId=" + userId, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 发送日记详情阅读时间
	 */
	private void sendReadTime(long time) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String UUID = session.getLocalUUID();
		// du is the reading time in milliseconds passed from onPause; the callback ignores this
		// response apart from closing the loader.
		VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue, "https://api.shop.example/event/event_log.html" + "?eventId=E_DETAIL_NOTE&dataId=" + themeId + "&userId=" + userId
				+ "&s=1&uuid=" + UUID + "&du=" + time, ChangeUtil.Map2Json(map), this);
	}
}
