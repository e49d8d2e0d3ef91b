/*
 * Shows a flash-sale list built from one server response that merges the running and the waiting
 * sale items into one adapter-backed pull-to-refresh list. onCreate builds the views, requests the
 * list and starts a background ticker that advances each running item's time string once a second.
 * requestCompleted and the ticker share goodsList under its own lock, and the ticker redraws
 * through a main-thread Handler. Page-time analytics are sent between onResume and onPause, and a
 * second back press within two seconds exits the app.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.talbetra.util.ImageLoader;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.SnapListAdapter;
import com.tordetra.bean.SnapData;
import com.tordetra.bean.SnapGoods;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class SnapPageActivity extends BaseActivity implements ISupportVolley,
		View.OnClickListener, ErrorClickIntaface {
	/**
	 * Static queue, created again on every onCreate; getGoods and sendReadTime both post through
	 * it.
	 */
	public static RequestQueue mRequestQueue;
	private SnapPageActivity mActivity;
	private MyTextView mIv_title;
	/**
	 * Page number passed to getGoods; a pull-down refresh resets it to 1.
	 */
	private int pagenum = 1;
	/**
	 * Chooses in requestCompleted whether a response replaces goodsList (false) or is appended to
	 * it (true).
	 */
	private boolean isPullUp = false;
	private PullToRefreshListView snapListView;
	private ProgressDialog progess;
	private ErrorLoadLayout errorLoadLayout;
	private ArrayList<SnapGoods> goodsList;
	private SnapListAdapter adapter;
	private ImageView mIv_head;
	/**
	 * Set when an appended batch has fewer than 10 items; a replacing response clears it.
	 */
	private boolean notContinue = false;
	/**
	 * Volatile so the ticker thread sees the false written by onDestroy on the main thread.
	 */
	private volatile boolean isLoop = true;

	/**
	 * Created on the main thread, so its messages run there; the ticker posts here because the
	 * adapter must be refreshed on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}

	};

	View foot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snap_page_activity);
		mRequestQueue = Volley.newRequestQueue(this);
		mActivity = this;
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();
		initView();
		if (SystemUtil.isNetworkConnected(this)) {
			errorLoadLayout.isLoadBg();
			getGoods(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}

		// 开启一个线程计时
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isLoop) {
					SystemClock.sleep(1000);
					// Same lock as requestCompleted, so the list is never cleared or appended
					// while it is walked here.
					synchronized (goodsList) {
					for (int i = 0; i < goodsList.size(); i++) {
						SnapGoods goods = goodsList.get(i);
						if (goods.getBuyStatus() == 1) {
							String time = goods.getCurrentTime();
							Calendar out = Calendar.getInstance();
							// Round trip through the pattern adds one second with carries, for
							// example a time ending 23:59:59 becomes the next day's 00:00:00. An
							// unparsable time is only logged and that item stays unchanged.
							SimpleDateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							try {
								Date date = df.parse(time);
								out.setTime(date);
								out.add(Calendar.SECOND, 1);
								Date now = out.getTime();
								String nowTime = df.format(now);
								goods.setCurrentTime(nowTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					}
					// Sent on every tick, even when no item was advanced.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the ticker loop; the thread exits after its current one-second sleep.
		isLoop = false;
		errorLoadLayout.removeAllViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SnapPageActivity");
		MobclickAgent.onResume(this);
		// Start of the visible period that onPause measures.
		startTime = new Date(System.currentTimeMillis());
		MobclickAgent.onEvent(mActivity, "startSnapPage");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Date endDate = new Date(System.currentTimeMillis());
		// Visible time in milliseconds, from onResume to now.
		long diff = endDate.getTime() - startTime.getTime();
		sendReadTime(diff);
		MobclickAgent.onPageEnd("SnapPageActivity");
		MobclickAgent.onPause(this);
	}

	private void sendReadTime(long time) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String UUID = session.getLocalUUID();
		// Logs the visible duration as the du query value together with user id and local UUID;
		// the posted map is empty, so all data rides in the URL.
		VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue,
				"https://api.mall.example/event/event_log.html?eventId=E_CHAN_ITEM"
						+ "&dataId=" + "&userId=" + userId + "&s=" + "1"
						+ "&uuid=" + UUID + "&du=" + time,
				ChangeUtil.Map2Json(map), this);
	}

	private void initView() {
		// Must run before the ticker thread starts in onCreate, because that thread synchronizes
		// on goodsList.
		goodsList = new ArrayList<SnapGoods>();
		bindViewWithClick(R.id.go_back);
		mIv_title = (MyTextView) bindView(R.id.title_tv);
		View head = getLayoutInflater().inflate(R.layout.snap_page_list_head,
				null);
		adapter = new SnapListAdapter(this, R.layout.snap_page_list_item);
		snapListView = (PullToRefreshListView) findViewById(R.id.list_view);
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		mIv_head = (ImageView) head.findViewById(R.id.iv_head);
		// The banner header is added before the adapter is set, which makes it a list row ahead of
		// the goods.
		snapListView.getRefreshableView().addHeaderView(head);
		errorLoadLayout.setErrorCallBack(this);
		snapListView.setAdapter(adapter);
		snapListView.getRefreshableView().setOnItemClickListener(
				itemClickListener);
		snapListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down refresh always reloads from page 1 and replaces the current
						// list.
						pagenum = 1;
						isPullUp = false;
						getGoods(pagenum);
					}
				});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (goodsList != null && goodsList.size() > 0) {
				// The list counts two rows ahead of the goods, so position 2 maps to goodsList
				// index 0; taps on positions 0 and 1 are ignored.
				position = position - 2;
				if (position >= 0) {
					SnapGoods goods = goodsList.get(position);
					int goodsId = goods.getId();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("snapId", String.valueOf(goodsId));
					MobclickAgent.onEvent(mActivity, "snapId", map);
					Bundle bundle = new Bundle();
					bundle.putInt("goodsId", goodsId);
					jumpTo(SnapGoodsInfoActivity.class, bundle);
				}
			}
		}
	};

	private void getGoods(int page) {
		// The request body map stays empty, and the page and user id are not sent with this
		// request.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.SNAP_LIST, mRequestQueue,
				"https://api.mall.example/purchase_item_list.html", ChangeUtil.Map2Json(map), this);
	}

	private Date startTime;

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Only the list response is handled here; the read-time post result falls through to the
		// final cancel.
		if (TaskName.SNAP_LIST.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if ("success".equals(code)) {
				String snapStr = json.getString("model");
				SnapData snapData = JSON.parseObject(snapStr, SnapData.class);

				// A null title falls back to the default title text.
				mIv_title.setText(snapData.getTitle() == null ? "抢购" : snapData
						.getTitle());
				ImageLoader imgLoader = new ImageLoader(mActivity,
						R.mipmap.banner_def);

				try {
					// A missing or empty image list throws and is caught, leaving the default
					// banner. Only http and content strings are loaded; any other scheme is
					// skipped.
					String imagespath = snapData.getChannelImages().get(0);
					if (imagespath.startsWith("http")) {
						imgLoader.loadImage(imagespath, mIv_head, true, false,
								true);
					}
					if (imagespath.startsWith("content")) {
						imgLoader.loadImageByUriStream(imagespath, mIv_head,
								false, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ArrayList<SnapGoods> current = new ArrayList<SnapGoods>();
				List<SnapGoods> upList = snapData.getCurrentPurchase()
						.getItems();
				ArrayList<SnapGoods> wait = new ArrayList<SnapGoods>();
				List<SnapGoods> downList = snapData.getWaitPurchase()
						.getItems();

				List<SnapGoods> allList = new ArrayList<SnapGoods>();
				// The first waiting item is flagged so the adapter can treat it as the start of
				// the upcoming section.
				if (downList != null && downList.size() > 0) {
					SnapGoods firstGoods = downList.get(0);
					firstGoods.setIsFristPush(true);
				}

				// Running items come first, then waiting items; either list may be null.
				if (upList != null) {
					allList.addAll(upList);
				}
				if (downList != null) {
					allList.addAll(downList);
				}

				if (allList.size() == 0) {
					progess.cancel();
					errorLoadLayout.isNoContent();
					snapListView.onRefreshComplete();
				} else {
					errorLoadLayout.setVisibility(View.GONE);

					synchronized (goodsList) {
					// A refresh clears and refills the list. A pull-up append with fewer than 10
					// items marks that no more pages follow.
					if (!isPullUp) {
						notContinue = false;
						goodsList.clear();
					} else {
						if (allList != null && allList.size() < 10) {
							notContinue = true;
						}
					}
					if (allList != null && allList.size() > 0) {
						goodsList.addAll(allList);
					}
					}
					// The adapter receives the same goodsList instance, which is why the ticker's
					// in-place updates appear after notifyDataSetChanged.
					adapter.setItems(goodsList);
					adapter.notifyDataSetChanged();
					snapListView.onRefreshComplete();
				}

				progess.cancel();
			} else {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				errorLoadLayout.setVisibility(View.GONE);
				progess.cancel();
			}
		}
		// Cancelled for every task, including responses other than the list.
		progess.cancel();
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if (progess != null) {
			progess.cancel();
		}
		if (TaskName.SNAP_LIST.equals(task_name)) {
			snapListView.onRefreshComplete();
			// On failure, the no-network view appears only when nothing is shown yet, so an
			// existing list stays visible.
			if (goodsList.size() == 0) {
				errorLoadLayout.isNoNet();
			}
		}
	}

	private long exitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first back press shows a hint and consumes the key; a second one within 2000 ms
			// logs the kill and exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return true;
			} else {
				MobclickAgent.onKillProcess(this);
				SystemUtil.exit(this);
			}
		}
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void chanceAgain() {
		// Retry callback from the error layout; it repeats onCreate's network check and request
		// for the current page.
		progess.show();
		if (SystemUtil.isNetworkConnected(this)) {
			errorLoadLayout.isLoadBg();
			getGoods(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}
}
