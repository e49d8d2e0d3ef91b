/*
 * Shows the user's favorited themes as a paged, pull-to-refresh list, fetching ten per request
 * from the favorite list endpoint and letting a half swipe cancel a favorite. List loads and
 * cancels are both posted through the static Volley queue, and their replies come back to
 * requestCompleted or requestEndedWithError, told apart by task name. Paging state lives in
 * pagenum, isPullUp and notContinue: a refresh resets them to page one, reaching the last row
 * advances the page, and each reply decides whether its rows replace or extend themeItemList.
 * After every change themeItemList is copied whole into the adapter, and emptying it switches to
 * the error view.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.talbetra.util.RestoreBeforeReply;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.ListViewSwipeGesture;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.CollListAdapter;
import com.tordetra.bean.EvaCollItem;
import com.tordetra.bean.ThemeCollDate;
import com.tordetra.bean.ThemeCollItem;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 我的收藏
 */
public class MeThemeActivity extends BaseActivity implements ISupportVolley,
		View.OnClickListener {
	private MeThemeActivity mActivity;
	/**
	 * Created anew in each onCreate and stopped in onDestroy; being static, it holds the queue of
	 * whichever instance was created last.
	 */
	public static RequestQueue mRequestQueue;
	private ImageView goBack;
	private TextView titleTv;

	private TextView errorTv;
	private Button noNetBtn;
	private RelativeLayout loadView, errorView;
	private ProgressDialog progess;

	private PullToRefreshListView themeAndGoodsList;
	private CollListAdapter adapter;
	/**
	 * Backing list for the adapter, in server order; the list callbacks subtract one from the
	 * reported position to index it, so position 1 reads index 0.
	 */
	private ArrayList<ThemeCollItem> themeItemList;
	private ArrayList<EvaCollItem> goodsItemList;
	/**
	 * True while the pending list request is an appended page rather than page one; it decides
	 * whether a reply replaces or extends the list and whether a failure rolls pagenum back.
	 */
	private boolean isPullUp = false;
	/**
	 * Set when an appended page returns fewer than ten items, blocking further paging until a
	 * non-empty first page clears it again.
	 */
	private boolean notContinue = false;
	private int pagenum = 1;
	/**
	 * Favorite type sent to the server, defaulting to 2; if the intent has extras, it takes their
	 * "type" value, which Bundle.getInt reads as 0 when absent. Refresh and paging only request
	 * when it is 2.
	 */
	private int type = 2;
	/**
	 * Holds the id of the cancel being answered: each COLL_OR_CANCEL response sets it to the id its
	 * request was sent with, then removes every item matching it.
	 */
	private int delId;
	/**
	 * Request code for both detail launches; onActivityResult matches it to drop themes
	 * unfavorited there. As a final int initialized with a constant, it can serve as a case label.
	 */
	public final int comCode = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_coll_activity);
		initView();
		// The spinner is shown before the network check and cancelled again at once when offline.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();
		mActivity = this;
		Bundle data = getIntent().getExtras();
		if (data != null) {
			type = data.getInt("type");
		}
		// The queue must exist before getColls runs, since getColls posts into it.
		mRequestQueue = Volley.newRequestQueue(this);
		if (SystemUtil.isNetworkConnected(this)) {
			errorView.setVisibility(View.GONE);
			getColls(pagenum, type);
		} else {
			// Offline start: nothing is requested, and the error view shows the retry button,
			// whose handler repeats this check.
			progess.cancel();
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.coll_title_tv);
		titleTv.setText("收藏的专题");
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		// The loading background stays up until the first reply or failure hides it.
		loadView.setVisibility(View.VISIBLE);
		adapter = new CollListAdapter(this);
		themeAndGoodsList = (PullToRefreshListView) findViewById(R.id.coll_list_view);
		themeAndGoodsList.setFocusable(false);
		themeAndGoodsList.getRefreshableView().setAdapter(adapter);
		themeAndGoodsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh always restarts at page one; its reply then replaces the whole
						// list and re-enables paging.
						pagenum = 1;
						isPullUp = false;
						if (type == 2) {
							getColls(pagenum, type);
						}
					}
				});
		themeAndGoodsList.setOnLastItemVisibleListener(lastItemVisibleListener);
		themeItemList = new ArrayList<ThemeCollItem>();
		// Touches on the inner ListView go to the swipe gesture helper, which reports taps and
		// swipes through swipeListener below.
		ListViewSwipeGesture touchListener = new ListViewSwipeGesture(
				themeAndGoodsList, swipeListener, this);
		touchListener.SwipeType = ListViewSwipeGesture.Double;
		themeAndGoodsList.getRefreshableView().setOnTouchListener(
				touchListener);

	}

	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {

		@Override
		public void OnClickListView(int position) {
			// Only topics with status 1 open the detail screen, for a result under comCode; taps
			// on any other status do nothing.
			if (themeItemList.get(position - 1).getTopic().getStatus() == 1) {
				/** 跳转到专题详情页 */
				int themeId = themeItemList.get(position - 1).getTopic().getId();
				Intent intent = new Intent(mActivity, ThemeInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("themeId", themeId);
				intent.putExtras(bundle);
				startActivityForResult(intent, comCode);

			} else {
				return;
			}

		}

		/** 隐藏部分触发删除 */
		@Override
		public void HalfSwipeListView(int position) {
			// The row is not removed here; it disappears only when the cancel reply reports
			// success and delId matches it.
			delId = themeItemList.get(position - 1).getTopic().getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("themeId", String.valueOf(delId));
			MobclickAgent.onEvent(mActivity, "collThemePageItemDel", map);
			cancelColl(delId);

		}

		@Override
		public void FullSwipeListView(int position) {

		}

		@Override
		public void LoadDataForScroll(int count) {

		}

		@Override
		public void onDismiss(PullToRefreshListView listView,
				int[] reverseSortedPositions) {

		}

		@Override
		public void onItemLongClick(int position) {

		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int themeId = themeItemList.get(position - 1).getTopic().getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "2");
			map.put("themes", String.valueOf(themeId));
			MobclickAgent.onEvent(mActivity, "collThemePageItemCLick", map);

			Intent intent = new Intent(mActivity, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("loadTag", 2);
			bundle.putInt("themeId", themeId);
			bundle.putInt("position", position - 1);
			bundle.putString("collTag", "coll");
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);

		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Loads another page only while paging is open and at least ten rows are shown.
			// Example: a first page of 10 makes pagenum 2; if page 2 returns 4, notContinue is set
			// and the list stops at 14. A first page of 5 never pages, since 5 is below 10.
			if (notContinue == false && themeItemList.size() >= 10) {
				isPullUp = true;
				// pagenum is advanced before the request and rolled back if the request fails.
				pagenum++;
				if (type == 2) {
					getColls(pagenum, type);
				}

			} else {
				return;
			}

		}
	};

	/* 获取收藏的专题列表 */
	private void getColls(int page, int type) {
		// The posted body comes from an empty map; type, user id, page size 10 and the page number
		// all travel in the query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.MY_COLL, mRequestQueue,
				"https://api.backend.example/favorite_list.html?type=" + type
				+ "&userId=" + userId
				+ "&limit=10&page=" + page,
				ChangeUtil.Map2Json(map), this);
	}

	/* 取消收藏 */
	private void cancelColl(final int themeId) {
		// Same empty-body form as getColls; type=2 and dataId name the theme whose favorite is
		// cancelled.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue,
				"https://api.backend.example/favorite.html?op=cancel&userId="
				+ userId + "&type=2&dataId="
				+ themeId, ChangeUtil.Map2Json(map), new RestoreBeforeReply(this, new Runnable() {
					@Override
					public void run() {
						delId = themeId;
					}
				}));
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Responses carry "code", "message" and "model". Anything other than code "success" only
		// shows the message and stops the spinner and loading indicators.
		if (TaskName.MY_COLL.equals(task_name)) {
			JSONObject result = JSON.parseObject(params.toString());
			String code = result.getString("code");
			String message = result.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				themeAndGoodsList.onRefreshComplete();
				return;
			}
			String collStr = result.getString("model");
			ThemeCollDate collData = JSON.parseObject(collStr,
					ThemeCollDate.class);
			// An empty first page or refresh switches to the empty-state view. An empty appended
			// page keeps the list and ends paging.
			if (collData.getFavorites().size() == 0 && isPullUp == false) {
				progess.cancel();
				themeAndGoodsList.onRefreshComplete();
				loadView.setVisibility(View.GONE);
				// Both the list and the adapter are cleared so rows from an earlier load do not
				// linger under the empty-state view.
				themeItemList.clear();
				adapter.clear();
				adapter.notifyDataSetChanged();
				errorTv.setText("sorry!暂时没有相关内容");
				noNetBtn.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			} else {
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				ArrayList<ThemeCollItem> dateItems = new ArrayList<ThemeCollItem>();
				dateItems.addAll(collData.getFavorites());
				// A first page or refresh replaces everything and re-enables paging; an appended
				// page shorter than ten ends paging. An empty appended page also lands here, adds
				// nothing and ends paging.
				if (isPullUp == false) {
					notContinue = false;
					themeItemList.clear();
					adapter.clear();

				} else {
					if (dateItems != null && dateItems.size() < 10) {
						notContinue = true;
					}
				}
				if (dateItems != null && dateItems.size() > 0) {
					themeItemList.addAll(dateItems);
				}
				// The adapter is rebuilt from the full list each time rather than appended to, so
				// it always mirrors themeItemList.
				adapter.clear();
				adapter.addAll(themeItemList);
				adapter.notifyDataSetChanged();
				themeAndGoodsList.onRefreshComplete();
			}

		}
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			JSONObject result = JSON.parseObject(params.toString());
			String code = result.getString("code");
			String message = result.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				// Walks backwards so removing an index does not skip the next item; every row with
				// the cancelled id is removed, duplicates included.
				for (int i = themeItemList.size() - 1; i >= 0; i--) {
					ThemeCollItem item = themeItemList.get(i);
					if (item.getTopic().getId() == delId) {
						themeItemList.remove(i);
					}
				}
				adapter.clear();
				adapter.addAll(themeItemList);
				adapter.notifyDataSetChanged();
				// Cancelling the last row shows the empty state without a retry button.
				if (themeItemList.size() == 0) {
					loadView.setVisibility(View.GONE);
					errorTv.setText("sorry!暂时没有相关内容");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Reached after successful list replies and successful cancels; the early returns above
		// skip it, the list failure having already cleared the indicators itself.
		progess.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void requestEndedWithError(String task_name, final VolleyError error) {
		// Only a failed appended page undoes its page increment; a failed cancel just clears the
		// indicators and keeps the row.
		if (TaskName.MY_COLL.equals(task_name) && isPullUp) {
			pagenum--;
		}
		progess.cancel();
		loadView.setVisibility(View.GONE);
		themeAndGoodsList.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		/** 专题详情回来 */
		case comCode:
			// A missing "collId" reads as 0 and is ignored, as is a result tagged "add"; any other
			// id is removed from the list the same way a successful cancel removes it.
			int themeId = data.getIntExtra("collId", 0);
			String isColl = data.getStringExtra("collTag");
			if (themeId == 0 || "add".equals(isColl)) {
				return;
			} else {
				for (int i = themeItemList.size() - 1; i >= 0; i--) {
					ThemeCollItem item = themeItemList.get(i);
					if (item.getTopic().getId() == themeId) {
						themeItemList.remove(i);
					}
				}
				adapter.clear();
				adapter.addAll(themeItemList);
				adapter.notifyDataSetChanged();
				if (themeItemList.size() == 0) {
					loadView.setVisibility(View.GONE);
					errorTv.setText("sorry!暂时没有相关内容");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeThemeActivity"); // 统计页面

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeThemeActivity");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared static queue once this screen is destroyed.
		mRequestQueue.stop();
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == noNetBtn) {
			// Retries with the current pagenum, which is still 1 unless pages were loaded earlier.
			progess.show();
			loadView.setVisibility(View.VISIBLE);
			if (SystemUtil.isNetworkConnected(this)) {
				errorView.setVisibility(View.GONE);
				getColls(pagenum, type);
			} else {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		}
	}
}
