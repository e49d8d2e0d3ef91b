/*
 * Shows a paged list of topics fetched over HTTP. Pulling down reloads the first page, and
 * reaching the last row fetches the next page of ten. getThemeList posts the request with the page
 * number in the URL, and the reply comes back through requestCompleted or requestEndedWithError,
 * which update themeList, the adapter and the loading, error and progress views. isPullUp tells
 * those callbacks whether the reply extends the list or replaces it, and a failed append rolls
 * pagenum back. Tapping a row opens the detail screen for its id, and pressing back twice within
 * two seconds exits.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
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
import com.talbetra.util.SystemUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.ThemeListAdapter;
import com.tordetra.bean.ThemeData;
import com.tordetra.bean.ThemeItem;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * 话题分类列表页
 */
public class ThemePageActivity extends BaseActivity implements View.OnClickListener, ISupportVolley {
	/**
	 * Static, so the queue outlives one instance and is reused by every later instance of this
	 * activity.
	 */
	public static RequestQueue mRequestQueue;
	private ProgressDialog progess;

	private ThemePageActivity mActivity;
	private ImageView scrollTop;
	private PullToRefreshListView themeListView;
	private ThemeListAdapter adapter;
	private RelativeLayout loadView, errorView;
	private Button noNetBtn;
	private TextView errorTv;
	/**
	 * True while the pending request appends a page after the list end was reached; false for the
	 * first load and for a pull-down refresh.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once an appended page returns fewer than ten items, which blocks further append requests
	 * until a refresh clears it.
	 */
	private boolean notContinue = false;
	/**
	 * 1-based number of the most recently requested page.
	 */
	private int pagenum = 1;
	private boolean noMore = false;
	private ArrayList<ThemeItem> themeList;
	/**
	 * Index of the last first-visible row; onScroll compares against it to learn the scroll
	 * direction, and isScrollToUp then suppresses the end-of-list toast while the user moves back
	 * toward the top.
	 */
	private int mListViewFirstItem = 0;
	private boolean isScrollToUp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_page_activity);
		initView();
		// The dialog is shown before the network check, so both branches below must cancel or keep
		// it.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();
		loadView.setVisibility(View.VISIBLE);
		mActivity = this;

		// The first creation makes the queue and stores it in the static field; later creations reuse it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		// When offline, no request is made; the error view with its retry button takes the place
		// of the list.
		if (!SystemUtil.isNetworkConnected(this)) {
			progess.cancel();
			loadView.setVisibility(View.GONE);
			noNetBtn.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
			// 获取话题列表
			getThemeList(pagenum);
		}
	}

	private void initView() {
		scrollTop = (ImageView) findViewById(R.id.scroll_top);
		scrollTop.setVisibility(View.GONE);
		scrollTop.setOnClickListener(this);
		// 话题列表
		themeListView = (PullToRefreshListView) findViewById(R.id.theme_list_view);
		errorTv = (TextView) findViewById(R.id.error_tv);
		noNetBtn = (Button) findViewById(R.id.again_btn);
		noNetBtn.setOnClickListener(this);
		errorView = (RelativeLayout) findViewById(R.id.error_view);
		loadView = (RelativeLayout) findViewById(R.id.load_bg);
		loadView.setVisibility(View.VISIBLE);
		adapter = new ThemeListAdapter(this);
		themeListView.setFocusable(false);
		themeListView.getRefreshableView().setAdapter(adapter);// 设置listview的适配器
		themeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// 下拉刷新
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 and clearing isPullUp makes requestCompleted replace the
				// list instead of appending to it.
				pagenum = 1;
				isPullUp = false;
				getThemeList(pagenum);
			}
		});
		// 上拉加载更多
		themeListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		// 话题列表的item的点击事件，跳到话题详情页
		themeListView.getRefreshableView().setOnItemClickListener(itemClickListener);
		themeList = new ArrayList<ThemeItem>();
		themeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Acts only when the first visible row changes; for example, moving from 3 to 1
				// sets isScrollToUp true, and 1 to 3 sets it false.
				if (themeList.size() > 0 && firstVisibleItem != mListViewFirstItem) {
					if (firstVisibleItem > mListViewFirstItem) {
						isScrollToUp = false;
					} else {
						isScrollToUp = true;
					}
					mListViewFirstItem = firstVisibleItem;
				}
			}
		});
	}
	/**
	 * 上拉加载更多监听
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		// 上拉加载更多
		@Override
		public void onLastItemVisible() {
			// Appends only when not stopped and at least one full page of ten is loaded; for
			// example, after page 1 returns ten items, pagenum becomes 2. Otherwise, if the end
			// was reached while scrolling downward, a toast reports there is nothing more.
			if (!notContinue && themeList.size() >= 10) {
				isPullUp = true;
				pagenum++;
				getThemeList(pagenum);
			} else if (noMore && isScrollToUp == false)
				Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 话题列表的点击监听，点击列表跳到话题详情页
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions are one ahead of themeList indexes, so position 1 maps to index 0.
			int themeId = themeList.get(position - 1).getId();
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("themeId", String.valueOf(themeId));
			// Logs an analytics event carrying the id, then opens ThemeInfoActivity with the id
			// under "themeId".
			MobclickAgent.onEvent(mActivity, "themeListItemCLick", m);
			Bundle mBundle = new Bundle();
			mBundle.putInt("themeId", themeId);
			jumpTo(ThemeInfoActivity.class, mBundle);
		}
	};
	/**
	 * 获取个话题的帖子
	 * 
	 * @param pagenum
	 */
	private void getThemeList(int pagenum) {
		// The posted body is an empty map; all parameters are in the query string, and the fixed
		// limit of ten matches the page-size checks in the listeners and in requestCompleted.
		TreeMap<String, String> dataMap = new TreeMap<String, String>();
		VolleyRequest.JSONRequestPost(TaskName.THEME_LIST, mRequestQueue, "https://api.app.example/topic_list.html?limit=10&page="
				+ pagenum + "&version=2&categoryId=0", ChangeUtil.Map2Json(dataMap), this);
	}
	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Any code other than "success" shows the server message, and for an append undoes the
		// pagenum increment so the same page is requested again next time.
		JSONObject json = JSON.parseObject(params.toString());
		String code = json.getString("code");
		String message = json.getString("message");
		if (!"success".equals(code)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			progess.cancel();
			loadView.setVisibility(View.GONE);
			themeListView.onRefreshComplete();
			if (isPullUp) {
				pagenum--;
			}
		} else {
			String themeStr = json.getString("model");
			ThemeData themeData = JSON.parseObject(themeStr, ThemeData.class);
			ArrayList<ThemeItem> dateItems = new ArrayList<ThemeItem>();
			dateItems.addAll(themeData.getTopics());
			// An empty page while nothing is loaded shows the "no content" error with retry
			// hidden; an empty append with items already loaded takes the else branch instead.
			if (dateItems.size() == 0 && themeList.size() == 0) {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				errorTv.setText("sorry!暂时没有相关内容");
				noNetBtn.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			} else {
				loadView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				// A refresh or first load drops the old items; an append of fewer than ten items
				// marks the end, for example page 3 returning 4 items sets noMore and notContinue.
				if (!isPullUp) {
					notContinue = false;
					themeList.clear();
					adapter.clear();
				} else {
					if (dateItems != null && dateItems.size() < 10) {
						noMore = true;
						notContinue = true;
					} else {
						noMore = false;
					}
				}
				if (dateItems != null && dateItems.size() > 0) {
					this.themeList.addAll(dateItems);
				}
				// The adapter is rebuilt from the whole themeList each time rather than receiving
				// only the new items.
				adapter.clear();
				adapter.addAll(themeList);
				adapter.notifyDataSetChanged();
				themeListView.onRefreshComplete();
				progess.cancel();
				loadView.setVisibility(View.GONE);
			}
			progess.cancel();
			loadView.setVisibility(View.GONE);
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// On a network error the current list stays; the spinners stop and an append's pagenum
		// increment is undone.
		progess.cancel();
		loadView.setVisibility(View.GONE);
		themeListView.onRefreshComplete();
		if (isPullUp) {
			pagenum--;
		}
	}
	protected void onResume() {
		super.onResume();
		// Page tracking started here is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("ThemePageActivity"); // 统计页面
		MobclickAgent.onEvent(this, "startTheme");
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThemePageActivity");
	}

	@Override
	public void onClick(View v) {
		// Retry repeats the onCreate network check and re-requests the current pagenum.
		if (v == noNetBtn) {
			progess.show();
			loadView.setVisibility(View.VISIBLE);
			if (!SystemUtil.isNetworkConnected(this)) {
				progess.cancel();
				loadView.setVisibility(View.GONE);
				noNetBtn.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
			} else {
				errorView.setVisibility(View.GONE);
				getThemeList(pagenum);
			}
		} else if (v == scrollTop) {

			themeListView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * Time in milliseconds of the last back press; starting at 0 makes the first press always show
	 * the hint.
	 */
	private long exitTime = 0;

	/** 菜单、返回键响应 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press, or one more than 2000 ms after the previous one, records the time and
			// consumes the key; a second press within two seconds logs the analytics kill and
			// calls SystemUtil.exit.
			if ((System.currentTimeMillis() - exitTime) > 2000L) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return true;
			} else {
				MobclickAgent.onKillProcess(mActivity);
				SystemUtil.exit(this);
			}

		}

		// The menu key returns true without reaching super, so it is consumed; other keys go to
		// super.
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	

	
}
