/*
 * Shows the user's favorites list, fetched ten at a time from favorite_list over the shared Volley
 * queue. Results come back through requestCompleted, which tells list loads apart from cancel
 * replies by task name. Pulling down reloads page 1 and replaces the list. Reaching the last row
 * appends the next page. A half swipe cancels a favorite, and tapping a row opens WebActivity for
 * a result. goodsItemList holds every page loaded so far and is the only source the adapter is
 * refilled from. The fields pagenum, isPullUp, notContinue and delId carry state between a request
 * and its reply.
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
import com.tordetra.adapter.GoodsCollListAdapter;
import com.tordetra.bean.GoodsCollDate;
import com.tordetra.bean.GoodsCollItem;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 我的收藏
 * 
 */
public class MeCollActivity extends BaseActivity implements ISupportVolley,
		View.OnClickListener {
	/**
	 * Static, created by the first onCreate and reused by later ones.
	 */
	public static RequestQueue mRequestQueue;
	private MeCollActivity mActivity;
	private ImageView goBack;
	private PullToRefreshListView themeAndGoodsList;
	private GoodsCollListAdapter adapter;
	private boolean isPullUp = false;
	private boolean notContinue = false;
	private int pagenum = 1;
	private ArrayList<GoodsCollItem> goodsItemList;
	/**
	 * type defaults to 1 and is the only value for which refresh and load-more send requests.
	 */
	private int delId, type = 1;
	private TextView titleTv;
	private RelativeLayout errorView, loadView;
	private Button noNetBtn;
	private TextView errorTv;
	private ProgressDialog progess;
	public final int collCode = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_coll_activity);
		initView();
		// The loading dialog and loadView are shown for the first request; every reply and error
		// path cancels or hides them.
		progess = SystemUtil.createLoadingDialog(MeCollActivity.this, "");
		progess.show();
		loadView.setVisibility(View.VISIBLE);
		mActivity = this;
		// Without extras, type keeps its default of 1. If extras exist but lack "type",
		// Bundle.getInt returns 0.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			type = data.getInt("type");
		}
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(this);
		// When offline, no request is sent and the error view appears with its retry button, which
		// onClick handles.
		if (SystemUtil.isNetworkConnected(MeCollActivity.this)) {
			errorView.setVisibility(View.GONE);
			getColls(pagenum, type);
		} else {
			progess.cancel();
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.coll_title_tv);
		titleTv.setText("我收藏的直播");
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);
		adapter = new GoodsCollListAdapter(MeCollActivity.this);
		themeAndGoodsList = (PullToRefreshListView) findViewById(R.id.coll_list_view);
		themeAndGoodsList.setFocusable(false);
		themeAndGoodsList.getRefreshableView().setAdapter(adapter);
		themeAndGoodsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Going back to page 1 and clearing isPullUp makes the reply replace
						// goodsItemList instead of appending to it.
						pagenum = 1;
						isPullUp = false;
						if (type == 1)
							getColls(pagenum, type);
					}
				});
		themeAndGoodsList.setOnLastItemVisibleListener(lastItemVisibleListener);
		goodsItemList = new ArrayList<GoodsCollItem>();
		ListViewSwipeGesture touchListener = new ListViewSwipeGesture(
				themeAndGoodsList, swipeListener, this);
		touchListener.SwipeType = ListViewSwipeGesture.Double;
		themeAndGoodsList.getRefreshableView()
				.setOnTouchListener(touchListener);
	}

	/**
	 * 获取收藏
	 * 
	 * @param page
	 *            页码 ,type 类型
	 */
	private void getColls(int page, int type) {
		// params stays empty, so the posted JSON body carries nothing; every argument travels in
		// the query string.
		TreeMap<String, String> params = new TreeMap<String, String>();
		int userId = session.getUserId();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://api.app.example/favorite_list.html");
		urlBuilder.append("?" + "type=" + type);
		urlBuilder.append("&" + "userId=" + userId);
		// limit=10 is the page size that load-more and the short-page check compare against.
		urlBuilder.append("&" + "limit=10");
		urlBuilder.append("&" + "page=" + page);
		VolleyRequest.JSONRequestPost(TaskName.MY_COLL, mRequestQueue,
				urlBuilder.toString(), ChangeUtil.Map2Json(params), this);
	}
	
	/**
	 * 取消收藏
	 * @param goodId
	 */
	private void cancelColl(final int goodId) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		int userId = session.getUserId();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://api.app.example/favorite.html");
		urlBuilder.append("?" + "op=cancel");
		urlBuilder.append("&" + "userId=" + userId);
		urlBuilder.append("&" + "type=1");
		urlBuilder.append("&" + "dataId=" + goodId);
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue,
				urlBuilder.toString(), ChangeUtil.Map2Json(params), new RestoreBeforeReply(this, new Runnable() {
					@Override
					public void run() {
						delId = goodId;
					}
				}));
	}

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Reply to a page load; the outcome depends on isPullUp as set by whichever listener sent
		// the request.
		if (TaskName.MY_COLL.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
				progess.cancel();
				loadView.setVisibility(View.GONE);
				themeAndGoodsList.onRefreshComplete();
			} else {
				String collStr = json.getString("model");
				GoodsCollDate collData = JSON.parseObject(collStr,
						GoodsCollDate.class);
				// An empty page has two meanings. In load-more it means the pages are exhausted.
				// On refresh it means the user has no favorites, so the list is cleared and the
				// empty message is shown without the retry button.
				if (collData.getFavorites().size() == 0) {
					progess.cancel();
					loadView.setVisibility(View.GONE);
					themeAndGoodsList.onRefreshComplete();
					if (isPullUp) {
						notContinue = true;
					} else {
						goodsItemList.clear();
						adapter.clear();
						adapter.notifyDataSetChanged();
						errorTv.setText("sorry!还没有内容～");
						noNetBtn.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
				} else {
					loadView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					ArrayList<GoodsCollItem> dateItems = new ArrayList<GoodsCollItem>();
					dateItems.addAll(collData.getFavorites());
					// 当下拉刷新时
					if (!isPullUp) {
						// A refresh that returns items re-enables load-more, undoing a notContinue
						// set by an earlier short page.
						notContinue = false;
						goodsItemList.clear();
						adapter.clear();
					} else {
						// 如果获取的listItems为null，或者listItems不为null但是其数据小于10条
						if (dateItems == null || dateItems.size() >= 10) {
						} else {
							// A page shorter than the limit is treated as the last one. For
							// example, if page 3 returns 7 rows, later last-row events send
							// nothing until a refresh.
							notContinue = true;
						}
					}
					if (dateItems != null && dateItems.size() > 0) {
						goodsItemList.addAll(dateItems);
					}
					// The adapter is emptied and refilled from the accumulated goodsItemList, so
					// it shows every page loaded so far, not just this reply.
					adapter.clear();
					adapter.addAll(goodsItemList);
					adapter.notifyDataSetChanged();
					themeAndGoodsList.onRefreshComplete();
				}
			}
		}
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_LONG).show();
				// The loop runs backwards so that removing index i does not shift rows not yet
				// checked; it removes every row whose id equals delId.
				for(int i = goodsItemList.size()-1; i >= 0; i --) {
					GoodsCollItem item = goodsItemList.get(i);
					if(item.getItem().getId() == delId) {
						goodsItemList.remove(i);
					}
				}
				adapter.clear();
				adapter.addAll(goodsItemList);
				adapter.notifyDataSetChanged();
				// Deleting the last row switches to the same empty view a fresh empty load shows.
				if(goodsItemList.size() == 0) {
					loadView.setVisibility(View.GONE);
					errorTv.setText("sorry!还没有内容～");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			}
		}
		// These lines run after every reply, whatever its task name or code.
		progess.cancel();
		loadView.setVisibility(View.GONE);
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Only a failed load-more rolls back the page. For example, if pagenum is 3 and that
		// request fails, it returns to 2, so the next scroll asks for page 3 again. A failed
		// refresh keeps page 1.
		if (TaskName.MY_COLL.equals(task_name) && isPullUp) {
			pagenum = pagenum - 1;
		}
		themeAndGoodsList.onRefreshComplete();
		progess.cancel();
		loadView.setVisibility(View.GONE);
	}

	ListViewSwipeGesture.TouchCallbacks swipeListener = new ListViewSwipeGesture.TouchCallbacks() {
		@Override
		public void FullSwipeListView(int position) {

		}

		@Override
		public void HalfSwipeListView(int position) {
			// Positions from the list run one ahead of goodsItemList, so position 1 is index 0.
			// delId is kept in a field so the cancel response can find what to remove. Each cancel
			// request sets it back to its own id when its response arrives.
			delId = goodsItemList.get(position-1).getItem().getId();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("type", "1");
			data.put("goods", String.valueOf(delId));
			MobclickAgent.onEvent(mActivity, "collPageItemDel", data);
			cancelColl(delId);
		}

		@Override
		public void OnClickListView(int position) {
			// Only rows with status 1 open; taps on other rows do nothing.
			int status = goodsItemList.get(position - 1).getItem().getStatus();
			if (status == 1) {
				int goodId = goodsItemList.get(position - 1).getItem().getId();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("type", "1");
				data.put("goods", String.valueOf(goodId));
				MobclickAgent.onEvent(mActivity, "collPageItemClick", data);
				Intent intent = new Intent(mActivity, WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goodId", goodId);
				bundle.putInt("loadTag", 1);
				// The list index and the "coll" tag go to WebActivity; the reply comes back to
				// onActivityResult under collCode.
				bundle.putInt("position", position-1);
				bundle.putString("collTag", "coll");
				intent.putExtras(bundle);
				startActivityForResult(intent, collCode);
			}
		}

		@Override
		public void onItemLongClick(int position) {

		}

		@Override
		public void LoadDataForScroll(int count) {
		}

		@Override
		public void onDismiss(PullToRefreshListView view,
				int[] reverseSortedPositions) {

		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			int goodId = goodsItemList.get(position - 1).getItem().getId();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("type", "1");
			data.put("goods", String.valueOf(goodId));
			MobclickAgent.onEvent(mActivity, "collPageItemClick", data);
			Intent intent = new Intent(mActivity, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("goodId", goodId);
			bundle.putInt("loadTag", 1);
			bundle.putInt("position", position-1);
			bundle.putString("collTag", "coll");
			intent.putExtras(bundle);
			startActivityForResult(intent, collCode);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only the extras decide what happens.
		switch (requestCode) {
		case (collCode):
			// collId defaults to 0, which is treated as "no item", so nothing is removed unless
			// WebActivity returned an id.
			int goodId = data.getIntExtra("collId", 0);
			boolean isColl = data.getBooleanExtra("isColl", false);
			// If the item was un-favorited in WebActivity, its rows are removed locally, just as a
			// swipe cancel does, without reloading from the server.
			if (goodId != 0 && isColl == false) {
				for(int i = goodsItemList.size()-1; i >= 0; i --) {
					GoodsCollItem item = goodsItemList.get(i);
					if(item.getItem().getId() == goodId) {
						goodsItemList.remove(i);
					}
				}
				adapter.clear();
				adapter.addAll(goodsItemList);
				adapter.notifyDataSetChanged();
				if(goodsItemList.size() == 0) {
					loadView.setVisibility(View.GONE);
					errorTv.setText("sorry!还没有内容～");
					noNetBtn.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上拉加载（加载更多）
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// notContinue is set by an empty or short page and is cleared only by a refresh that
			// returns items.
			if (!notContinue) {
				// Load-more starts only once a full first page of 10 is held. pagenum is advanced
				// before the request and stepped back if the request fails.
				if (goodsItemList.size() >= 10) {
					isPullUp = true;
					pagenum = pagenum + 1;
					if (type == 1)
						getColls(pagenum, type);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeCollActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeCollActivity");
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == noNetBtn) {
			// Retry requests the current pagenum, which is 1 unless pages were already loaded.
			progess.show();
			loadView.setVisibility(View.VISIBLE);
			if (SystemUtil.isNetworkConnected(MeCollActivity.this)) {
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
