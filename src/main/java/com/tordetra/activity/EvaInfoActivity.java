/*
 * Shows the detail screen for one evaluation. On create it fetches the evaluation through Volley,
 * fills the comment, favorite and share counts, then loads a mobile web page for the body into a
 * WebView built in code. Links inside that page finish loading with a hash route; onPageFinished
 * reads the route, reloads the evaluation page and opens the matching native screen. Favorite
 * toggles and share counts return through the same requestCompleted callback, keyed by task name.
 * Closing by back arrow or back key hands the added comment count, favorite change, position and
 * id back to the caller; every pause reports the time since the last resume.
 */
package com.tordetra.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.talbetra.common.HZShareHelper;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.talbetra.view.MyWebView;
import com.tordetra.bean.EvaData;
import com.tordetra.bean.EvaInfo;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Implements the click, request and share-response callbacks itself, so every request sent here
 * reports back to requestCompleted or requestEndedWithError on this activity.
 */
public class EvaInfoActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley, IWeiboHandler.Response {

	/**
	 * Static, so one queue is shared by every instance of this screen; it is created only once,
	 * from the application context.
	 */
	public static RequestQueue mRequestQueue;
	private EvaInfoActivity mActivity;

	/**
	 * Page loaded in the WebView. It stays null until the detail request succeeds, and gains a
	 * token query once the user is logged in.
	 */
	private String mainUrl;
	private int evaId, position;

	private EvaInfo evaInfo;

	/**
	 * collTag holds the favorite state last confirmed by the server: "add" means favorited and
	 * "cancel" means not. backCall stays null until a toggle succeeds and is then returned to the
	 * caller.
	 */
	private String collTag, backCall;

	private Date startTime;

	private RelativeLayout titleBar;

	private MyWebView webView;

	/**
	 * Y position of the last ACTION_DOWN, compared with ACTION_UP to decide whether the title bar
	 * hides.
	 */
	private float nowY;

	private ImageView goBack, scrollTop;

	private RelativeLayout commBtn, collBtn, shareBtn;

	private MyTextView commNumTv, collNumTv, shareNumTv;

	private ImageView collImage, collPressImage;

	private TextView errorTv;

	private Button noNetBtn;

	private RelativeLayout errorView, loadView;
	private ProgressDialog progess;

	private FrameLayout mWebViewContainer;
	/**
	 * Request code for the comment screen. Its value 1000 also matches the result code this screen
	 * returns to its own caller.
	 */
	public final int comCode = 1000;
	private boolean isGoBuy = false;
	public final int personCode = 2000;
	/**
	 * Running total of comments added on the comment screen during this visit, returned to the
	 * caller as comNum.
	 */
	private int num = 0;

	/**
	 * Set once a token has been added to mainUrl, so it is never added twice.
	 */
	private boolean isAdd = false;
	/**
	 * "yes" makes a user-center link close this screen instead of opening a profile, and it is
	 * passed on to nested theme and evaluation screens.
	 */
	private String he = "no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eva_info_activity);

		mActivity = this;
		// Only the first instance builds the queue; later instances reuse the static one.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		progess = SystemUtil.createLoadingDialog(this, "");

		// Extras can be absent; evaId and position then stay 0 and he stays "no".
		Bundle data = getIntent().getExtras();
		if (data != null) {
			evaId = data.getInt("evaId");
			position = data.getInt("position");
			he = data.getString("he");
		}

		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("EvaInfoActivity");
		MobclickAgent.onResume(this);

		startTime = new Date(System.currentTimeMillis());

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("evaId", String.valueOf(evaId));
		MobclickAgent.onEvent(mActivity, "evaInfoStart", map);

		// login url
		if (mainUrl != null && !"".equals(mainUrl) && session.isLogin() && !isAdd) {
			// Covers a page loaded before login, for example after a login link. With isAdd set, a
			// second resume skips this, so mainUrl never becomes "...?token=a?token=b".
			isAdd = true;
			mainUrl = mainUrl + "?token=" + session.getToken();
			webView.loadUrl(mainUrl);
		}

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		titleBar = (RelativeLayout) findViewById(R.id.theme_info_title);

		mWebViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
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

		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);

		// ===========webView init=============
		WebSettings ws = webView.getSettings();
		// The app name and version are appended to the default agent string, so the page can tell
		// it is inside this app.
		String userAgent = ws.getUserAgentString();
		userAgent += " Tordetra/" + SystemUtil.getVersion(this);
		ws.setUserAgentString(userAgent);
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setLoadWithOverviewMode(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setDomStorageEnabled(true);

		// 设置缓存功能
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		// The app cache lives in the app's cache directory and is capped at 8 MB (1024 * 1024 * 8
		// bytes).
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		ws.setAppCachePath(appCachePath);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 图片在加载完成后再显示
		ws.setBlockNetworkImage(true);

		// Shows the back-to-top button once the page is scrolled 300 px or more, but only while
		// isGoBuy is false.
		webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
			public void onScroll(int dx, int dy) {
				if (!isGoBuy && webView.getScrollY() >= 300)
					scrollTop.setVisibility(View.VISIBLE);
				else
					scrollTop.setVisibility(View.GONE);
			}
		});

		webView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent ev) {
				switch (ev.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					nowY = ev.getY();
					break;
				// 移动
				case MotionEvent.ACTION_MOVE:
					ev.getY();
					break;
				case MotionEvent.ACTION_UP:
					// offset is down Y minus up Y. A swipe from 800 to 500 gives 300 (over 200),
					// so the title bar hides. A swipe from 500 to 600 gives -100, so it shows.
					// Offsets from 1 to 200 leave it as it is.
					float upY = ev.getY();
					float offset = nowY - upY;
					if (offset > 200) {
						titleBar.setVisibility(View.GONE);
					} else if (offset <= 0) {
						titleBar.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the WebView, so scrolling and link taps
				// still work.
				return false;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// 加载进度回调
			public void onProgressChanged(WebView view, int newProgress) {
				// At full progress the loading dialog and background close, and network images
				// blocked in initView are allowed to load.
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

			// 跳转拦截
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself; native routing happens
				// in onPageFinished instead.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// s is the hash route, or "" when the URL has no "#". For
				// ".../native#/userCenter/42" it is "/userCenter/42".
				String s = "";
				if (url.contains("#")) {
					String[] newStr = url.split("#");
					s = newStr[1];
				}

				// Each route below first reloads mainUrl, so the WebView goes back to the
				// evaluation page before a native screen opens.
				if (s.startsWith("/comment")) {
					view.stopLoading();
					view.loadUrl(mainUrl);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evaId", String.valueOf(evaId));
					MobclickAgent.onEvent(mActivity, "evaInfoMoreComment", map);

					Intent intent = new Intent(mActivity,
							CommentPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("itemId", evaId);
					bundle.putInt("type", 3);
					intent.putExtras(bundle);

					startActivityForResult(intent, comCode);
				}

				if (s.startsWith("/mine")) {
					view.stopLoading();
					view.loadUrl(mainUrl);
				}

				if (s.startsWith("/userCenter")) {

					if ("yes".equals(he)) {

						mActivity.finish();

					} else {
						// For "/userCenter/42" the substring is "userCenter/42" and element 1 of
						// the split is "42", the person id passed on.
						String pId = s.substring(1, s.length()).split("/")[1];
						view.stopLoading();
						view.loadUrl(mainUrl);

						Intent intent = new Intent(mActivity,
								PersonMorePageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("personId", Integer.parseInt(pId));
						bundle.putInt("position", position);
						bundle.putString("showView", "person");
						bundle.putString("startType", "person");
						intent.putExtras(bundle);

						startActivityForResult(intent, personCode);
					}

				}

				// 登录
				if (s.startsWith("/login")) {
					view.stopLoading();
					view.loadUrl(mainUrl);

					jumpTo(LoginActivity.class);
				}

				// 跳转其他专题
				if (s.startsWith("/sexyTopicDetail")) {
					// Same id extraction as userCenter: "/sexyTopicDetail/7" yields 7 for the
					// theme screen.
					String strId = s.substring(1, s.length());
					if (strId != null) {
						String id = strId.split("/")[1];
						view.stopLoading();
						view.loadUrl(mainUrl);

						Bundle bundle = new Bundle();
						bundle.putInt("themeId", Integer.parseInt(id));
						bundle.putString("he", he);
						jumpTo(ThemeInfoActivity.class, bundle);
					}
				}

				// 跳转其他测评
				if (s.startsWith("/evaluation")) {
					String strId = s.substring(1, s.length());
					if (strId != null) {
						String id = strId.split("/")[1];
						view.stopLoading();
						view.loadUrl(mainUrl);

						Bundle bundle = new Bundle();
						bundle.putInt("evaId", Integer.parseInt(id));
						bundle.putString("he", he);
						jumpTo(EvaInfoActivity.class, bundle);
					}
				}

				// 跳转其他专辑
				if (s.startsWith("/albumDetail")) {
					String strId = s.substring(1, s.length());
					if (strId != null) {
						String id = strId.split("/")[1];
						view.stopLoading();
						view.loadUrl(mainUrl);

						AlbumDetailActivity.start(mActivity,Integer.parseInt(id));
					}
				}

				// Routes are checked independently rather than as an else chain, but one route
				// string matches at most one of these prefixes.
				super.onPageFinished(view, url);
			}

		});
	}

	/** 初始化数据 */
	private void initData() {
		// Without a network, the error view appears with the retry button, and no request is sent.
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
			getEvaInfo(evaId);
		} else {
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}

	}

	/** 获取测评详情 */
	private void getEvaInfo(int evaId) {
		// The map is empty; the POST body is built from it, and every parameter travels in the
		// query string instead.
		TreeMap<String, String> map = new TreeMap<String, String>();
		// 获取用户ID
		int memberId = session.getUserId();
		org.json.JSONObject data = null;
		data = ChangeUtil.Map2Json(map);
		String url = "https://api.shop.example/evaluation_detail.html?id=" + evaId + "&userId=" + memberId;
		VolleyRequest.JSONRequestPost(TaskName.EVA_INFO, mRequestQueue, url,
				data, EvaInfoActivity.this);
	}

	/**
	 * 分享数
	 */
	private void shareNum(int type, int acktion, int dateId) {
		// Reports one share to the counter endpoint. The response arrives as SHARE_NUM, which
		// requestCompleted only uses to close the dialog.
		TreeMap<String, String> map = new TreeMap<String, String>();
		// 获取用户ID
		int memberId = session.getUserId();

		org.json.JSONObject data = null;
		data = ChangeUtil.Map2Json(map);
		String url = "https://api.shop.example/counter.html?" + "type=" + type + "&userId="
				+ memberId + "&action=" + acktion + "&dataId=" + dateId;
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue, url,
				data, EvaInfoActivity.this);
	}

	/**
	 * 收藏和取消
	 * 
	 * @param opt
	 *            操作类型 add cancel
	 * @param id
	 *            操作对象的ID
	 */
	private void collOrCancel(String opt, int id, int type) {
		// The dialog opened here is closed by requestCompleted or requestEndedWithError.
		progess.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		// 获取用户ID
		int memberId = session.getUserId();
		org.json.JSONObject data = null;
		data = ChangeUtil.Map2Json(map);
		String url = "https://api.shop.example/favorite.html?" + "op=" + opt + "&userId="
				+ memberId + "&type=" + type + "&dataId=" + id;
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue,
				url, data, EvaInfoActivity.this);
	}

	/** 发送阅读时间 */
	private void sendReadTime(long readTime) {

		// readTime is in milliseconds, sent as du together with the local UUID so anonymous users
		// can be counted too.
		TreeMap<String, String> map = new TreeMap<String, String>();
		// 获取用户ID
		int memberId = session.getUserId();
		String UUID = session.getLocalUUID();

		org.json.JSONObject data = null;
		data = ChangeUtil.Map2Json(map);

		String url = "https://api.shop.example/event/event_log.html?" + "eventId=E_DETAIL_EVAL"
				+ "&dataId=" + evaId + "&userId=" + memberId + "&s=1" + "&uuid="
				+ UUID + "&du=" + readTime;
		VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue,
				url, data, EvaInfoActivity.this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void requestCompleted(String task_name, Object params) {
		// Handles the detail response: a code other than "success" shows the server message and
		// stops. Otherwise the model is parsed into EvaData.
		if (TaskName.EVA_INFO.equals(task_name)) {
			JSONObject jb = JSON.parseObject(params.toString());

			String code = jb.getString("code");
			String message = jb.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}

			String jsonData = jb.getString("model");
			EvaData evaData = JSON.parseObject(jsonData, EvaData.class);

			evaInfo = evaData.getEvaluation();

			if (evaInfo != null) {
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);

				commNumTv.setText(String.valueOf(evaInfo.getCommentNum()));
				collNumTv.setText(String.valueOf(evaInfo.getFavoriteNum()));
				shareNumTv.setText(String.valueOf(evaInfo.getShareNum()));

				// Sets collTag from the server flag so the next tap on the favorite button sends
				// the opposite operation.
				if (evaInfo.isHasFavorite()) {
					collPressImage.setVisibility(View.VISIBLE);
					collImage.setVisibility(View.INVISIBLE);

					collTag = "add";
					collNumTv.setTextColor(mActivity.getResources().getColor(
							R.color.black_754c24));

				} else {
					collPressImage.setVisibility(View.INVISIBLE);
					collImage.setVisibility(View.VISIBLE);

					collTag = "cancel";
					collNumTv.setTextColor(mActivity.getResources().getColor(
							R.color.grey_999999));
				}

				// The page URL is built from the id in the response, not from the evaId extra.
				mainUrl = "https://m.shop.example/" + "native#/nativeEvaluation/"
						+ evaInfo.getId();
				if (session.isLogin()) {
					isAdd = true;
					mainUrl = mainUrl + "?token=" + session.getToken();
					webView.loadUrl(mainUrl);
				} else
					webView.loadUrl(mainUrl);

			} else {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				errorTv.setText("sorry!暂时没有相关内容");
				noNetBtn.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}

			// Reached on both branches, so the loading dialog and background are always closed
			// after a parsed detail response.
			if (progess != null) {
				progess.cancel();
			}
			loadView.setVisibility(View.GONE);
		}

		// Toggle result. Because collTag records the state before the request, "add" here means
		// the favorite was just removed: a count of 5 becomes 4 and collTag becomes "cancel".
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {

			JSONObject jb = JSON.parseObject(params.toString());

			String code = jb.getString("code");
			String message = jb.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}

			if ("add".equals(collTag)) {
				Toast.makeText(getApplicationContext(), "取消收藏成功",
						Toast.LENGTH_SHORT).show();
				// The count is adjusted locally rather than fetched again, so it stays in step
				// with later toggles without a request.
				int num = evaInfo.getFavoriteNum() - 1;
				evaInfo.setHasFavorite(false);
				evaInfo.setFavoriteNum(num);

				/** 请求回调 */
				collTag = "cancel";
				backCall = "cancel";
				collPressImage.setVisibility(View.INVISIBLE);
				collImage.setVisibility(View.VISIBLE);
				collNumTv.setTextColor(mActivity.getResources().getColor(
						R.color.grey_999999));

			} else if ("cancel".equals(collTag)) {

				Toast.makeText(getApplicationContext(), "收藏成功",
						Toast.LENGTH_SHORT).show();

				int num = evaInfo.getFavoriteNum() + 1;
				evaInfo.setHasFavorite(true);
				evaInfo.setFavoriteNum(num);

				/** 请求回调 */
				collTag = "add";
				backCall = "add";
				collPressImage.setVisibility(View.VISIBLE);
				collImage.setVisibility(View.INVISIBLE);
				collNumTv.setTextColor(mActivity.getResources().getColor(
						R.color.yellow_d3a26f));
			}

			collNumTv.setText(String.valueOf(evaInfo.getFavoriteNum()));

		}
		// Runs for every task, including SHARE_NUM and SEND_READ_TIME, which have no branch of
		// their own.
		if (progess != null) {
			progess.cancel();
		}
		loadView.setVisibility(View.GONE);

	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if (progess != null) {
			progess.cancel();
		}
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// =========================
		// 返回
		if (v == goBack) {

			// The same result extras are built in onKeyDown, so the back arrow and the back key
			// report identically.
			Intent i = new Intent();
			i.putExtra("comNum", num);
			i.putExtra("position", position);
			i.putExtra("collTag", backCall);
			i.putExtra("collId", evaId);

			this.setResult(1000, i);
			mActivity.finish();

			// 回到顶端
		} else if (v == scrollTop) {
			// Scrolling to the top also brings back a title bar hidden by an upward swipe.
			webView.scrollTo(0, 0);
			titleBar.setVisibility(View.VISIBLE);

		} else if (v == noNetBtn) {

			// Retry checks the network again before calling initData, which runs the same check
			// and sends the detail request.
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				initData();
			} else {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}

			// 评论进入评论详情页
		} else if (v == commBtn) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("evaId", String.valueOf(evaId));
			MobclickAgent.onEvent(mActivity, "evaInfoComment", map);

			Intent intent = new Intent(mActivity, CommentPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("itemId", evaId);
			bundle.putInt("type", 3);
			intent.putExtras(bundle);

			startActivityForResult(intent, comCode);

			// 收藏或者取消
		} else if (v == collBtn && evaInfo != null) {
			// Only logged-in users can toggle; others are sent to the login screen. The button
			// does nothing until evaInfo has loaded.
			if (session.isLogin()) {
				boolean isFav = evaInfo.isHasFavorite();

				if (isFav) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evaId", String.valueOf(evaId));
					MobclickAgent.onEvent(mActivity, "evaInfoColl", map);

					collOrCancel("cancel", evaId, 3);

				} else {
					// The animation plays only when adding a favorite, on the pressed icon that
					// requestCompleted shows on success.
					Animation mAnimation = AnimationUtils.loadAnimation(
							mActivity, R.anim.coll_anim);

					collPressImage.setAnimation(mAnimation);
					mAnimation.start();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evaId", String.valueOf(evaId));
					MobclickAgent.onEvent(mActivity, "evaInfoCancel", map);

					collOrCancel("add", evaId, 3);
				}
			} else {
				jumpTo(LoginActivity.class);
			}

			// 分享
		} else if (v == shareBtn) {

			// The share count is sent even when no share info has loaded; the dialog opens only
			// when share info exists.
			ShareInfo share = evaInfo != null ? evaInfo.getShareInfo() : null;

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("evaId", String.valueOf(evaId));
			MobclickAgent.onEvent(mActivity, "evaInfoShare", map);

			shareNum(3, 2, evaId);

			if (share != null) {
				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				// The fragment is always new, so isAdded is false and the dialog is always shown.
				if (!shareDialogFragment.isAdded()) {

					Bundle bundle = new Bundle();
					bundle.putString("share_title", share.getTitle());
					bundle.putString("share_content", share.getContent());
					bundle.putString("share_url", share.getUrl());
					bundle.putString("share_image", share.getImage());
					bundle.putString("content_more", share.getContent2());

					shareDialogFragment.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					shareDialogFragment.show(ft, "shareDialogFragment");

				}
			}
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The returned comNum is a count added to the current total, and it is
		// also passed back to this screen's caller on exit. personCode results fall to default and
		// are ignored.
		case comCode:
			if (data != null) {
				int added = data.getIntExtra("comNum", 0);
				// num adds up across visits: returning 1 and then 2 gives num 3, and the displayed
				// count rises by the same amounts.
				num += added;

				if (evaInfo != null) {
					int comNum = evaInfo.getCommentNum() + added;

					evaInfo.setCommentNum(comNum);

					commNumTv.setText(String.valueOf(comNum));
				}

			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming the back key here returns the result extras and finishes, so the key closes
		// the screen rather than stepping back in WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("comNum", num);
			i.putExtra("position", position);
			i.putExtra("collTag", backCall);
			i.putExtra("collId", evaId);

			this.setResult(1000, i);
			mActivity.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// startTime is set in onResume, which always runs before onPause, so readTime covers just
		// the last visible stretch.
		Date endDate = new Date(System.currentTimeMillis());
		long readTime = endDate.getTime() - startTime.getTime();

		sendReadTime(readTime);

		MobclickAgent.onPageEnd("EvaInfoActivity");
		MobclickAgent.onPause(this);

	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Passes a returning share intent to the share SDK, which calls onResponse on this
		// activity.
		HZShareHelper.getInstance(this).getWeiboShareAPI()
				.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {

		// The error codes map to success, cancel and failure toasts; any other code is ignored.
		switch (baseResponse.errCode) {
		// 成功
		case 0:
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT)
					.show();
			break;
		// 取消
		case 1:
			Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_SHORT)
					.show();
			break;
		// 失败
		case 2:
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaching the WebView from its container comes before destroy, so it is no longer in the
		// view tree when destroyed.
		mWebViewContainer.removeAllViews();

		if (webView != null) {

			webView.removeAllViews();
			webView.destroy();

		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through the WebView's history first and finishes the screen only when there
		// is no history left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}


}
