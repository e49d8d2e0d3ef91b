/*
 * Shows a goods page, a topic page or a plain URL in a web view, with native counters, comments,
 * favorites and sharing around it. The launching intent's extras pick the mode through loadTag,
 * and initUI either loads the URL at once or asks the server for the item's details. Volley
 * replies come back through requestCompleted, which fills the bottom bar and, on the first reply
 * only, loads the item's page into the web view. The web view's page-finished hook turns
 * "#/comment" and "#/nativeProductDetail" fragments into native actions. On leaving, the comment
 * or favorite changes made here go back to the caller as an activity result.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talbetra.view.MyWebView;
import com.tordetra.bean.GoodDate;
import com.tordetra.bean.Goods;
import com.tordetra.bean.ShareInfo;
import com.tordetra.bean.ThemeInfo;
import com.tordetra.bean.ThemeInfoDate;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Acts as the Volley callback for every request it sends and as the click listener for all of its
 * buttons, so both entry points switch on which task or view they got.
 */
public class WebActivity extends BaseActivity implements ISupportVolley,
		View.OnClickListener {

	/**
	 * Static, so each WebActivity instance writes to the same field; onCreate and onResume both
	 * point it back at this instance's own queue, and every request method reads it.
	 */
	public static RequestQueue mRequestQueue;

	/**
	 * Created in onCreate and stopped in onDestroy, so its lifetime matches this activity's.
	 */
	private RequestQueue mOwnQueue;

	private WebActivity mActivity;

	private MyWebView webView;

	/**
	 * Comes from the extras, and is replaced when a "#/nativeProductDetail/<id>" link finishes
	 * loading.
	 */
	private int goodId = 0;
	private RelativeLayout collBtn, buyBtn, commBtn;
	private ImageView shareBtn, goBack;

	private ProgressDialog progess;

	private TextView commNumTv, collNumTv;

	private String mainUrl;

	private LinearLayout goodBtmView;

	private ImageView collImage, collPressImage;

	/**
	 * Request code for CommentPageActivity, and also the result code sent back when the screen
	 * closes outside the "coll" flow.
	 */
	public final int comCode = 1000;

	private int themeId = 0;

	private LinearLayout themeBtmView;

	private RelativeLayout themeCommBtn, themeCollBtn, themeShareBtn;

	private TextView themeCommNumTv, themeCollNumTv, themeShareNumTv;

	private ImageView themeCollImage, themeCollPressImage;

	private ThemeInfo themeInfo;

	/**
	 * 1 selects the goods screen, 2 the topic screen and 3 a plain URL with no bottom bar; any
	 * other value, including the default 0 when the extra is missing, loads nothing.
	 */
	private int loadTag = 0;

	/**
	 * Set by the topic favorite click just before collOrCancel, and read by the COLL_OR_CANCEL
	 * reply to decide whether the count goes up or down.
	 */
	private String opTag;

	/**
	 * Lets only the first detail reply load a page into the web view; the retry button sets it
	 * back to true.
	 */
	private boolean fristLoad = true;

	private ImageView scrollTop;

	private TextView errorTv;
	private RelativeLayout errorView, loadView;
	private Button noNetBtn;
	private boolean next = false;
	/**
	 * True while a comment page opened from a "#/comment" link is pending; onActivityResult sets
	 * it from the page's returned "isLoad" extra.
	 */
	boolean isLoad = false;
	/**
	 * Running total of comments added on the comment page during this visit, returned as "comNum".
	 */
	private int num = 0;
	/**
	 * Equals the literal 2000 passed to setResult in the "coll" result branch.
	 */
	public final int collCode = 2000;
	/**
	 * Returned as "isColl"; starts true and only a successful topic add or cancel changes it.
	 */
	private boolean isColl = true;
	private RelativeLayout bView;

	/**
	 * When it equals "coll", closing the screen returns the favorite result (collId, isColl)
	 * instead of the comment result.
	 */
	private String collTag;
	/**
	 * Holds themeId only after a successful topic favorite reply, otherwise the default 0.
	 */
	private int collOrCancelId;

	/**
	 * Not used here; it is returned unchanged with the comment result so the caller can find its
	 * list row.
	 */
	private int position;

	/**
	 * While true, back and goBack restore the goods bottom bar and reload mainUrl instead of
	 * finishing, and the scroll-to-top button stays hidden.
	 */
	private boolean isGoBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		// Created before initView and initUI because both the web callbacks and the offline path
		// cancel it.
		progess = SystemUtil.createLoadingDialog(this, "");
		mActivity = this;
		mOwnQueue = Volley.newRequestQueue(this);
		mRequestQueue = mOwnQueue;
		// With no extras every field keeps its default, so loadTag 0 reaches no branch in initUI.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			goodId = data.getInt("goodId");
			mainUrl = data.getString("url");
			loadTag = data.getInt("loadTag");
			themeId = data.getInt("themeId");
			position = data.getInt("position");
			collTag = data.getString("collTag");
		}
		initView();
		initUI();
	}

	private void initUI() {
		// Being offline only shows the retry view; the mode branches below still run, and their
		// requests then end through requestEndedWithError.
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
		}else {
			progess.cancel();
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
		// A plain URL needs no server data, so the loader is hidden at once instead of waiting for
		// a reply.
		if (loadTag == 3) {
			goodBtmView.setVisibility(View.GONE);
			themeBtmView.setVisibility(View.GONE);
			bView.setVisibility(View.GONE);
			shareBtn.setVisibility(View.INVISIBLE);
			webView.loadUrl(mainUrl);
			progess.cancel();
			loadView.setVisibility(View.GONE);
		} else if (loadTag == 1) {
			getGoodInfo(goodId);
			bView.setVisibility(View.VISIBLE);
			goodBtmView.setVisibility(View.VISIBLE);
			themeBtmView.setVisibility(View.GONE);
		} else if (loadTag == 2) {
			bView.setVisibility(View.VISIBLE);
			goodBtmView.setVisibility(View.GONE);
			themeBtmView.setVisibility(View.VISIBLE);
			getThemeInfo(themeId);
		}
	}

	private void initView() {
		scrollTop = (ImageView) findViewById(R.id.scroll_top);
		scrollTop.setVisibility(View.GONE);
		scrollTop.setOnClickListener(this);
		bView = (RelativeLayout) findViewById(R.id.btm_View);
		bView.setVisibility(View.GONE);
		webView = (MyWebView) findViewById(R.id.web_view);
		commNumTv = (TextView) findViewById(R.id.item_comm_num);
		collNumTv = (TextView) findViewById(R.id.item_coll_num);
		buyBtn = (RelativeLayout) findViewById(R.id.web_buy_btn);
		buyBtn.setOnClickListener(this);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		shareBtn = (ImageView) findViewById(R.id.go_share);
		shareBtn.setOnClickListener(this);

		commBtn = (RelativeLayout) findViewById(R.id.item_comm);
		commBtn.setOnClickListener(this);
		collBtn = (RelativeLayout) findViewById(R.id.item_coll);
		collBtn.setOnClickListener(this);
		collImage = (ImageView) findViewById(R.id.item_coll_icon);
		collPressImage = (ImageView) findViewById(R.id.item_coll_press_icon);

		goodBtmView = (LinearLayout) findViewById(R.id.good_btm_view);

		themeCommBtn = (RelativeLayout) findViewById(R.id.theme_item_comm);
		themeCommBtn.setOnClickListener(this);
		themeCollBtn = (RelativeLayout) findViewById(R.id.theme_item_coll);
		themeCollBtn.setOnClickListener(this);
		themeShareBtn = (RelativeLayout) findViewById(R.id.theme_item_share);
		themeShareBtn.setOnClickListener(this);

		themeCommNumTv = (TextView) findViewById(R.id.theme_item_comm_num);
		themeCollNumTv = (TextView) findViewById(R.id.theme_item_coll_num);
		themeShareNumTv = (TextView) findViewById(R.id.theme_item_share_num);

		themeCollImage = (ImageView) findViewById(R.id.theme_item_coll_icon);
		themeCollPressImage = (ImageView) findViewById(R.id.theme_item_coll_press_icon);
		themeBtmView = (LinearLayout) findViewById(R.id.theme_btm_view);

		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);

		WebSettings ws = webView.getSettings();
		String userAgent = ws.getUserAgentString();
		// Appends the app's version to the browser's own user agent string, so pages can see it.
		userAgent = userAgent + " Tordetra/"
				+ SystemUtil.getVersion(this);
		ws.setUserAgentString(userAgent);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setLoadWithOverviewMode(true);
		webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {

			@Override
			public void onScroll(int dx, int dy) {
				// 300 is in pixels of vertical scroll; e.g. scrollY 450 shows the scroll-to-top
				// button, 120 hides it.
				if (!isGoBuy && webView.getScrollY() >= 300) {
					scrollTop.setVisibility(View.VISIBLE);
				} else {
					scrollTop.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the loader once the first page is 20% loaded. onPageStarted swaps this
				// client for one that only calls super, so later loads no longer touch the loader.
				if (newProgress >= 20) {
					progess.cancel();
					loadView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				view.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
					}
				});
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
					}
				});
				return false;
			}			
			
			public void onPageFinished(WebView view, String url) {
				view.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
					}
				});
				// Example: "…/native#/comment/5" splits on "#" into ["…/native", "/comment/5"], so
				// fragment is "/comment/5"; a URL with no "#" leaves it empty and neither branch
				// below runs.
				String fragment = "";
				if (url.contains("#")) {
					fragment = url.split("#", -1)[1];
				}

				// A "#/comment" link is turned into the native comment screen: the web view goes
				// back to mainUrl, and isLoad makes sure only one CommentPageActivity is started
				// per click. isLoad is cleared only by the comment page's result.
				if (fragment.startsWith("/comment")) {
					view.stopLoading();
					view.loadUrl(mainUrl);
					if (!isLoad) {
						isLoad = true;
						if (loadTag == 1) {
							HashMap<String, String> map = new HashMap<>();
							map.put("type", "1");
							map.put("goods", String.valueOf(goodId));
							MobclickAgent.onEvent(mActivity,
									"infoLookMoreComment", map);
							Intent intent = new Intent(mActivity,
									CommentPageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("itemId", goodId);
							bundle.putInt("type", 1);
							intent.putExtras(bundle);
							startActivityForResult(intent, comCode);
						} else if (loadTag == 2) {
							HashMap<String, String> map = new HashMap<>();
							map.put("type", "2");
							map.put("themes", String.valueOf(themeId));
							MobclickAgent.onEvent(mActivity,
									"themeLookMoreComment", map);
							Intent intent = new Intent(mActivity,
									CommentPageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("itemId", themeId);
							bundle.putInt("type", 2);
							intent.putExtras(bundle);
							startActivityForResult(intent, comCode);
						}
					}
				} else if (fragment.startsWith("/nativeProductDetail")) {
					mainUrl = url;
					// Example: "/nativeProductDetail/42" splits into ["", "nativeProductDetail",
					// "42"], so goodId becomes 42; a segment that is not a number makes parseInt
					// throw NumberFormatException. mainUrl is set to this URL first so that a
					// later return to mainUrl comes back to it.
					String[] hehe = fragment.split("/");
					goodId = Integer.parseInt(hehe[2]);
					if (loadTag == 1) {
						getGoodInfo(goodId);
					}
				}
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Sends an empty JSON body; the id and the session's userId go in the query string, and the
	 * reply arrives in requestCompleted tagged GOOD_INFO.
	 */
	private void getGoodInfo(int goodId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.GOOD_INFO, mRequestQueue,
				"https://api.shop.example/item_detail.html?id=" + goodId
						+ "&userId=" + userId, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Same request shape as getGoodInfo; the THEME_INFO reply carries the topic, its counters and
	 * its share data.
	 */
	private void getThemeInfo(int themeID) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.THEME_INFO, mRequestQueue,
				"https://api.shop.example/topic_detail.html?id=" + themeID
						+ "&userId=" + userId, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Shows the progress dialog, which requestCompleted or requestEndedWithError later cancels; op
	 * is "add" or "cancel", and type is passed loadTag by the only caller.
	 */
	private void collOrCancel(String op, int dateId, int type) {
		progess.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue,
				"https://api.shop.example/favorite.html?op=" + op + "&userId="
						+ userId + "&type=" + type + "&dataId=" + dateId,
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Both callers pass type 2 and action 2 with the topic's id; requestCompleted has no branch
	 * for this task beyond hiding the loader.
	 */
	private void shareNum(int type, int action, int dateId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue,
				"https://api.shop.example/counter.html?type=" + type + "&userId="
						+ userId + "&action=" + action + "&dataId=" + dateId,
				ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	/**
	 * Each reply is parsed as JSON with "code", "message" and "model"; any code other than
	 * "success" shows the message as a toast and changes no counters.
	 */
	@Override
	public void requestCompleted(String task_name, Object params) {

		if (TaskName.THEME_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}
			String td = json.getString("model");
			// The "model" string is parsed a second time into ThemeInfoDate, and the topic inside
			// it drives the whole topic bar.
			ThemeInfoDate infoDate = JSON.parseObject(td, ThemeInfoDate.class);
			themeInfo = infoDate.getTopic();
			if (themeInfo != null) {
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				themeCommNumTv
						.setText(String.valueOf(themeInfo.getCommentNum()));
				themeCollNumTv
						.setText(String.valueOf(themeInfo.getFavoriteNum()));
				themeShareNumTv
						.setText(String.valueOf(themeInfo.getShareNum()));
				if (themeInfo.isHasFavorite()) {
					themeCollPressImage.setVisibility(View.VISIBLE);
					themeCollImage.setVisibility(View.INVISIBLE);
				} else {
					themeCollPressImage.setVisibility(View.INVISIBLE);
					themeCollImage.setVisibility(View.VISIBLE);
				}
				// The topic page URL is built from the returned id, so the web view shows the
				// topic the server returned.
				mainUrl = "http://m.shop.example/native#/nativeSexyTopicDetail/"
						+ themeInfo.getId();
				if (fristLoad && mainUrl != null && !"".equals(mainUrl)) {
					fristLoad = false;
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

		if (TaskName.GOOD_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			if (!"success".equals(json.getString("code"))) {
				Toast.makeText(mActivity, json.getString("message"), Toast.LENGTH_SHORT).show();
			} else {
				// Favorite state is drawn with two stacked icons: exactly one of the pressed and
				// plain images is visible at a time.
				Goods goods = JSON.parseObject(json.getString("model"), GoodDate.class).getItem();
				commNumTv.setText(String.valueOf(goods.getCommentNum()));
				collNumTv.setText(String.valueOf(goods.getFavoriteNum()));
				collPressImage.setVisibility(goods.isHasFavorite() ? View.VISIBLE : View.INVISIBLE);
				collImage.setVisibility(goods.isHasFavorite() ? View.INVISIBLE : View.VISIBLE);
				// As for topics, only the first reply loads the goods page; later replies (after a
				// "#/nativeProductDetail" link) refresh the counters only.
				if (fristLoad && goods.getItemUrl() != null && !"".equals(goods.getItemUrl())) {
					fristLoad = false;
					mainUrl = goods.getItemUrl();
					webView.loadUrl(mainUrl);
				}
			}
		}

		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				return;
			}
			// Only the topic screen updates counters locally. Example: favorite count 7 with opTag
			// "add" becomes 8 and the pressed icon shows; with "cancel" it becomes 6.
			if (loadTag == 2) {
				if ("add".equals(opTag)) {
					Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
					int num = themeInfo.getFavoriteNum() + 1;
					themeInfo.setHasFavorite(true);
					themeInfo.setFavoriteNum(num);
					isColl = true;
				} else if ("cancel".equals(opTag)) {
					Toast.makeText(mActivity, "取消收藏成功", Toast.LENGTH_SHORT).show();
					int num = themeInfo.getFavoriteNum() - 1;
					themeInfo.setHasFavorite(false);
					themeInfo.setFavoriteNum(num);
					isColl = false;
				}
				if (themeInfo.isHasFavorite()) {
					themeCollPressImage.setVisibility(View.VISIBLE);
					themeCollImage.setVisibility(View.INVISIBLE);
				} else {
					themeCollPressImage.setVisibility(View.INVISIBLE);
					themeCollImage.setVisibility(View.VISIBLE);
				}
				collOrCancelId = themeId;
				themeCollNumTv
						.setText(String.valueOf(themeInfo.getFavoriteNum()));
			}
			progess.cancel();
			loadView.setVisibility(View.GONE);
			progess.cancel();
			loadView.setVisibility(View.GONE);
		}
		// This runs for every task, including SHARE_NUM, which has no branch above, so the loader
		// is always hidden once any response arrives.
		progess.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// A failed request changes nothing but the loader, so the counters keep their last values.
		progess.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another WebActivity started meanwhile may have overwritten the static queue, so it is
		// pointed back at this instance's queue on every return.
		mRequestQueue = mOwnQueue;
		if (loadTag != 3) {
			if (loadTag == 1) {
				// Each page-start call here is paired with the matching page-end call in onPause
				// for the same loadTag.
				MobclickAgent.onPageStart("GoodInfo");
				HashMap<String, String> map = new HashMap<>();
				map.put("type", "1");
				map.put("goods", String.valueOf(goodId));
				MobclickAgent.onEvent(mActivity, "startLivingInfo",
						map);
			} else if (loadTag == 2) {
				MobclickAgent.onPageStart("ThemeInfo");
				HashMap<String, String> map = new HashMap<>();
				map.put("type", "2");
				map.put("themes", String.valueOf(themeId));
				MobclickAgent.onEvent(mActivity, "startThemeInfo",
						map);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loadTag != 3) {
			if (loadTag == 1) {
				MobclickAgent.onPageEnd("GoodInfo");
			} else if (loadTag == 2) {
				MobclickAgent.onPageEnd("ThemeInfo");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops only this instance's queue; the static field may still point to it until another
		// instance replaces it.
		mOwnQueue.stop();
	}

	@Override
	public void onClick(View v) {
		
		// Views are compared by identity against the fields bound in initView.
		if (v == goBack) {
			if (isGoBuy) {
				bView.setVisibility(View.VISIBLE);
				goodBtmView.setVisibility(View.VISIBLE);
				themeBtmView.setVisibility(View.GONE);
				shareBtn.setVisibility(View.VISIBLE);
				isGoBuy = false;
				webView.loadUrl(mainUrl);
			} else {
				// Both result shapes finish the activity. The caller gets either (collId, isColl)
				// with 2000 or (comNum, position) with 1000, the same as for the back key.
				if (collTag != null && "coll".equals(collTag)) {
					Intent intent = new Intent();
					intent.putExtra("collId", collOrCancelId);
					intent.putExtra("isColl", isColl);
					setResult(2000, intent);
					mActivity.finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("comNum", num);
					intent.putExtra("position", position);
					setResult(1000, intent);
					mActivity.finish();
				}
			}
		} else if (v == shareBtn) {
			ShareInfo share = null;
			// Only a loaded topic has share data, so on the goods and URL screens this button does
			// nothing. The share count request goes out before the dialog opens.
			if (2 == loadTag && themeInfo != null) {
				share = themeInfo.getShareInfo();
				shareNum(2, 2, themeInfo.getId());
				int themeID = themeInfo.getId();
				HashMap<String, String> map = new HashMap<>();
				map.put("type", "2");
				map.put("themes", String.valueOf(themeID));
				MobclickAgent.onEvent(mActivity, "webThemeShare", map);
			}
			if (share != null) {
				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				// The fragment was just created and has not been added, so the check passes and
				// the dialog is shown with the share fields as arguments.
				if (!shareDialogFragment.isAdded()) {
					Bundle bundle = new Bundle();
					bundle.putString("share_title", share.getTitle());
					bundle.putString("share_content", share.getContent());
					bundle.putString("share_url", share.getUrl());
					bundle.putString("share_image", share.getImage());
					shareDialogFragment.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					shareDialogFragment.show(ft, "shareDialogFragment");
				}
			}
		} else if (v == commBtn) {
			HashMap<String, String> map = new HashMap<>();
			map.put("type", "1");
			map.put("goods", String.valueOf(goodId));
			MobclickAgent.onEvent(mActivity, "webGoComment", map);
			Intent intent = new Intent(mActivity, CommentPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("itemId", goodId);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);

		} else if (v == collBtn) {

		} else if (v == buyBtn) {

		} else if (v == themeCommBtn) {
			HashMap<String, String> map = new HashMap<>();
			map.put("type", "2");
			map.put("themes", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "webGoThemeComment",
					map);
			Intent intent = new Intent(mActivity, CommentPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("itemId", themeId);
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		} else if (v == themeCollBtn && (themeInfo != null || !session.isLogin())) {
			if (session.isLogin()) {
				// The operation is chosen from the current server-backed favorite flag, and opTag
				// keeps it until the reply arrives.
				boolean isFav = themeInfo.isHasFavorite();
				if (isFav) {
					HashMap<String, String> map = new HashMap<>();
					map.put("type", "2");
					map.put("themes", String.valueOf(themeId));
					MobclickAgent.onEvent(mActivity, "webThemeCancel",
							map);
					opTag = "cancel";
				} else {
					HashMap<String, String> map = new HashMap<>();
					map.put("type", "2");
					map.put("themes", String.valueOf(themeId));
					MobclickAgent.onEvent(mActivity, "webThemeColl",
							map);
					opTag = "add";
				}
				collOrCancel(opTag, themeId, loadTag);
			} else {
				jumpTo(LoginActivity.class);
			}
		} else if (v == themeShareBtn && themeInfo != null) {
			ShareInfo share = themeInfo.getShareInfo();
			HashMap<String, String> map = new HashMap<>();
			map.put("type", "2");
			map.put("themes", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "webThemeShare", map);
			shareNum(2, 2, themeInfo.getId());
			if (share != null) {

				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				if (!shareDialogFragment.isAdded()) {
					Bundle bundle = new Bundle();
					bundle.putString("share_title", share.getTitle());
					bundle.putString("share_content", share.getContent());
					bundle.putString("share_url", share.getUrl());
					bundle.putString("share_image", share.getImage());
					shareDialogFragment.setArguments(bundle);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					shareDialogFragment.show(ft, "shareDialogFragment");
				}
			}
		} else if (v == scrollTop) {
			webView.scrollTo(0, 0);
		}else if (v == noNetBtn) {
			// Setting fristLoad back to true lets the next detail reply load the page again after
			// a failed start.
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				fristLoad = true;
				initUI();
			}else {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case comCode:
			// On the topic screen the returned count is added to the topic's comment count; e.g.
			// 12 comments plus 3 added shows 15 and makes num 3 higher.
			if (loadTag == 2) {
				// num totals the comments added on the comment page. Each visit's count is added
				// to the shown count here, and num is returned to the caller when this screen closes.
				int added = data.getIntExtra("comNum", 0);
				num += added;
				int comNum = themeInfo.getCommentNum() + added;
				themeInfo.setCommentNum(comNum);
				themeCommNumTv.setText(String.valueOf(comNum));
				isLoad = data.getBooleanExtra("isLoad", false);
			} else if (loadTag == 1) {
				// Without result data isLoad turns false, so the next "#/comment" link can open
				// the comment page again.
				isLoad = data != null && data.getBooleanExtra("isLoad", false);
			}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as goBack and also restores the scroll-to-top button by the 300-pixel
		// rule; returning true stops the system from finishing the activity without a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isGoBuy) {
				bView.setVisibility(View.VISIBLE);
				goodBtmView.setVisibility(View.VISIBLE);
				themeBtmView.setVisibility(View.GONE);
				shareBtn.setVisibility(View.VISIBLE);
				if (webView.getScrollY() >= 300) {
					scrollTop.setVisibility(View.VISIBLE);
				} else {
					scrollTop.setVisibility(View.GONE);
				}
				isGoBuy = false;
				webView.loadUrl(mainUrl);
			} else {
				if (collTag != null && "coll".equals(collTag)) {
					Intent intent = new Intent();
					intent.putExtra("collId", collOrCancelId);
					intent.putExtra("isColl", isColl);
					setResult(2000, intent);
					mActivity.finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("comNum", num);
					intent.putExtra("position", position);
					setResult(1000, intent);
					mActivity.finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
