/*
 * Shows a scrolling list of diary entries under an auto-advancing banner carousel, loads both from
 * the server, and lets the user favorite entries, follow authors, open comments or an author's
 * page, and share. Loading starts with the banner: onCreate, pull-to-refresh and chanceAgain call
 * getBanner, and the banner branch of requestCompleted then asks for the current diary page, so
 * every reply passes through that one dispatcher keyed by task name. The paging fields pagenum,
 * isPullUp, notContinue and isAdd are shared by the refresh listener, the last-item listener and
 * the diary-list branch. Row buttons store the tapped position and chosen op in fields before
 * sending, and the reply handlers read them back to update that row; screens started for a result
 * report changes through onActivityResult.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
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
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.BannerPagerAdapter;
import com.tordetra.adapter.DiaryListAdapter;
import com.tordetra.bean.BannerData;
import com.tordetra.bean.BannerHome;
import com.tordetra.bean.DiaryData;
import com.tordetra.bean.DiaryItem;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Receives every network reply through ISupportVolley, every row button through DiaryCallBack, and
 * the retry tap through ErrorClickIntaface.
 */
public class DiaryPageActivity extends BaseActivity implements
		ISupportVolley, DiaryListAdapter.DiaryCallBack ,View.OnClickListener,ErrorClickIntaface{

	/**
	 * Set to this in onCreate and used as the Context for toasts and intents inside callbacks.
	 */
	private DiaryPageActivity mActivity;
	private ProgressDialog progess;
	private PullToRefreshListView diaryListView;
	private DiaryListAdapter adapter;
	/**
	 * One-based page number sent to the list endpoint; refresh resets it to 1 and the last-item
	 * listener increments it.
	 */
	private int pagenum = 1;
	/**
	 * True while the pending list request fetches a following page, so its reply is appended
	 * instead of replacing the list.
	 */
	private boolean isPullUp = false;
	private ArrayList<DiaryItem> diaryList;
	/**
	 * Set once a following page returns fewer than 10 items or none; it blocks further page
	 * requests until a non-pull-up reply clears it.
	 */
	private boolean notContinue = false;
	/**
	 * Row whose comment screen was opened, used when the result carries no position.
	 */
	private int comNowPos = 0;
	/**
	 * Each holds "add" or "cancel", chosen by collBtn or followBtn, and read by the matching reply
	 * handler to decide which way to update the row.
	 */
	private String opTag,fowTag;
	/**
	 * Row of the last favorite tap; the reply updates this index.
	 */
	private int collNowPos = 0;
	/**
	 * Row of the last follow tap; the reply updates this index.
	 */
	private int follNowPos = 0;
	/**
	 * Row whose author page was opened, used when the result carries no position.
	 */
	private int personNowPos = 0;
	// 启动任务标识
	public final int comCode = 1000;
	/**
	 * Request code for the author page; together with comCode it selects the branch in
	 * onActivityResult.
	 */
	public final int personCode = 2000;
	IntentFilter myIntentFilter;
	private ImageView goDiaryBtn;
	public static RequestQueue mRequestQueue;
	/**
	 * Whether foot is attached to the list, so the footer is added once and removed once.
	 */
	private boolean isAdd;
	private ViewPager viewPager;
	/**
	 * Shared with bannerPagerAdapter; its contents are replaced in place so the adapter sees new
	 * banners after notifyDataSetChanged.
	 */
	private ArrayList<BannerHome> bannerDiarys;
	private BannerPagerAdapter bannerPagerAdapter;
	/**
	 * Banner count as text, the denominator of the "n/total" label.
	 */
	private String numString;
	/**
	 * Keeps the carousel thread looping; onDestroy clears it.
	 */
	private boolean isLoop = true;
	/**
	 * Id of the row whose comment screen commentBtn opened, used when the result carries no item
	 * id.
	 */
	private int comNowId;
	/**
	 * Footer view shown once no further pages will be requested.
	 */
	View foot;
	private ErrorLoadLayout errorLoadLayout;
	/**
	 * Smaller layout shown only when a diary reply leaves the list completely empty.
	 */
	private ErrorLoadLayout smallErorLoadLayout;
	private MyTextView bannerNumTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_page_activity);
		// mRequestQueue is static, so it is created once and shared by every instance of this
		// class.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mActivity = this;
		// The receiver returns early while diaryListView is null, so a broadcast arriving before
		// initView is ignored.
		registerBoradcastReceiver();
		initView();
		// 每4秒切换一次轮播图
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread: each pass sleeps 4000 ms and then posts message 0 to
				// handler, which moves the pager on the main thread.
				while (isLoop) {
					SystemClock.sleep(4000);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		progess = SystemUtil
				.createLoadingDialog(DiaryPageActivity.this, "");
		progess.show();
		session.setNexusIndex(0);
		session.setPersonIndex(0);
		session.clearNexId();
		session.clearPersonId();
		// Without a connection no request is sent; the spinner is dropped and the no-network
		// layout shown, whose retry calls chanceAgain.
		if(SystemUtil.isNetworkConnected(DiaryPageActivity.this)){
			errorLoadLayout.isLoadBg();
			getBanner();
		}else{
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	/**
	 * Created as a field on the main thread, so it runs there and can touch the ViewPager.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
					// Advances one page and wraps after the last: with 3 banners, page 1 goes to 2
					// and page 2 goes back to 0.
					int index = viewPager.getCurrentItem();
					int count = bannerDiarys.size() - 1;
					if (index == count) {
						viewPager.setCurrentItem(0);
					} else {
						viewPager.setCurrentItem(index + 1);
					}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DiaryPageActivity"); // 统计页面
		MobclickAgent.onResume(this);// 统计时长
		// Marks when the page became visible so onPause can report how long it stayed on screen.
		startTime = new Date(System.currentTimeMillis());
		MobclickAgent.onEvent(mActivity,"diary_start");// /启动日记专题页
	}

	@Override
	protected void onPause() {
		super.onPause();
		Date endDate = new Date(System.currentTimeMillis());
		// Visible time in milliseconds; a page paused 5500 ms after resuming reports 5500.
		long diff = endDate.getTime() - startTime.getTime();
		sendReadTime(diff);
		MobclickAgent.onPageEnd("DiaryPageActivity");
		MobclickAgent.onPause(this);
	}
	private Date startTime;

	/**
	 * Sends the duration as the du query value with the user id and local UUID; the body map stays
	 * empty, and requestCompleted has no branch for this task, so a successful reply changes
	 * nothing.
	 */
	private void sendReadTime(long time) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String UUID = session.getLocalUUID();
		VolleyRequest.JSONRequestPost(TaskName.SEND_READ_TIME, mRequestQueue,
				"https://api.notes.example/event/event_log.html"
				+ "?eventId=E_CHAN_NOTE&dataId=&userId="
				+ userId
				+ "&s=1&uuid=" + UUID + "&du=" + time
				, ChangeUtil.Map2Json(map), this);
	}
	private void initView(){
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		smallErorLoadLayout = (ErrorLoadLayout) findViewById(R.id.small_error_layout);
		smallErorLoadLayout.setVisibility(View.INVISIBLE);
		// Inflated here but attached only by the paging logic, tracked through isAdd.
		foot = getLayoutInflater().inflate(R.layout.foot_layout, null);
		// The banner pager and its counter label live in a header view, so the carousel scrolls
		// with the list.
		View head = getLayoutInflater().inflate(R.layout.diary_page_list_head, null);
		viewPager = (ViewPager) head.findViewById(R.id.banner_pager);
		bannerNumTv = (MyTextView) head.findViewById(R.id.banner_num);
		bannerDiarys = new ArrayList<BannerHome>();
		bannerPagerAdapter = new BannerPagerAdapter(bannerDiarys,getLayoutInflater(),"diaryBannerClick");
		viewPager.setAdapter(bannerPagerAdapter);
		adapter = new DiaryListAdapter(this,this);
		diaryList = new ArrayList<DiaryItem>();
		diaryListView = (PullToRefreshListView) findViewById(R.id.list_view);
		diaryListView.setFocusable(false);
		diaryListView.getRefreshableView().setAdapter(adapter);
		diaryListView.getRefreshableView().addHeaderView(head);
		// A refresh resets paging, empties the list and adapter and detaches the footer, then
		// reloads the banner, which chains to page 1.
		diaryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullUp = false;
				pagenum = 1;
				diaryList.clear();
				adapter.clear();
				if(isAdd){
					isAdd = false;
					diaryListView.getRefreshableView().removeFooterView(foot);
				}
				getBanner();
			}
		});
		diaryListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		goDiaryBtn = (ImageView) findViewById(R.id.go_diary);
		goDiaryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing a diary needs a login; otherwise the login screen opens.
				if(session.isLogin()){
					jumpTo(WriteDiaryPageActivity.class);
				}else {
					jumpTo(LoginActivity.class);
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Shows the one-based position over the total; position 0 of 5 banners reads
				// "1/5".
				bannerNumTv.setText(String.valueOf(position + 1) + "/" + numString);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	/**
	 * Its reply is handled by the BANNER_LIST branch, which fills the carousel and then requests
	 * the diary page in pagenum.
	 */
	private void getBanner() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.BANNER_LIST, mRequestQueue,
				"https://api.notes.example/banner_list.html"
				+ "?id=note"
										+ "&version=" + 4, ChangeUtil.Map2Json(map),
								this);
	}
	/**
	 * Asks for 10 items per page; the same 10 is the threshold the paging code uses to decide that
	 * no page follows.
	 */
	private void getDiaryList(int pageNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.DIARY_LIST, mRequestQueue,
				"https://api.notes.example/note_list.html"
				+ "?limit=10"
				+ "&page=" + pageNum + "&userId=" + userId,
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * op is the opTag chosen in collBtn; the reply branch for COLL_OR_CANCEL adjusts the row at
	 * collNowPos.
	 */
	private void collOrCancel(String op, int conId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL, mRequestQueue,
				"https://api.notes.example/favorite.html"
				+ "?op="
				+ op
				+ "&userId=" + userId
				+"&type=4"
				+ "&dataId=" + conId,
				ChangeUtil.Map2Json(map), this);
	}
	/**
	 * op is the fowTag chosen in followBtn; the FOLLOW_OR_CANCEL branch updates the author of the
	 * row at follNowPos.
	 */
	private void followOrCancel(String op, int personId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(
				TaskName.FOLLOW_OR_CANCEL,
				mRequestQueue,
				"https://api.notes.example/user/follow_user.html"
				+ "?op=" + op
						+ "&personId=" + personId
						+ "&userId="+ userId
						,
				ChangeUtil.Map2Json(map), this);
	}
	/**
	 * 上报计数
	 * @param type 内容类型
	 * @param action 操作类型
	 * @param dateId 内容id
	 */
	private void shareNum(int type,int action,int dateId) {
		// shareBtn calls this with type 4 and action 2 for the tapped diary; requestCompleted has
		// no branch for this task.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue,
				"https://api.notes.example/counter.html"
				+ "?type="+type+"&userId=" + userId + "&action=" + action + "&dataId="
				+ dateId,
				ChangeUtil.Map2Json(map), this);
	}
	/**
	 * A next page is requested only when paging has not ended and at least 10 items are loaded;
	 * otherwise the footer is attached once. A first page of 7 items gives the footer and no
	 * request.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if (!notContinue && diaryList.size()>= 10){
				isPullUp = true;
				pagenum++;
				getDiaryList(pagenum);
			}else{
				if(!isAdd){
					isAdd = true;
					diaryListView.getRefreshableView().addFooterView(foot);
				}
			}
		}
	};

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// onDestroy nulls diaryList, so replies arriving after the screen is destroyed are dropped
		// here.
		if (diaryList == null) {
			return;
		}
		if (TaskName.BANNER_LIST.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A non-success reply shows the server message, hides both error layouts and stops the
			// spinner and refresh animation, leaving the list as it was.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				errorLoadLayout.setVisibility(View.GONE);
				smallErorLoadLayout.setVisibility(View.GONE);
				progess.cancel();
				diaryListView.onRefreshComplete();
				return;
			}
			String bannerStr = json.getString("model");
			BannerData bannerData = JSON.parseObject(bannerStr,
					BannerData.class);
			List<BannerHome> listDate = new ArrayList<BannerHome>();
			listDate = bannerData.getBanners();
			// Cleared and refilled instead of replaced, because bannerPagerAdapter holds this same
			// list object.
			bannerDiarys.clear();
			bannerDiarys.addAll(listDate);
			int bannerSize = bannerDiarys.size();
			numString = String.valueOf(bannerSize);
			bannerNumTv.setText("1/" + numString);
			bannerPagerAdapter.notifyDataSetChanged();
			// Banner and list load in sequence: the diary page is requested only after a
			// successful banner reply.
			getDiaryList(pagenum);
		}
		if (TaskName.DIARY_LIST.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				errorLoadLayout.setVisibility(View.GONE);
				smallErorLoadLayout.setVisibility(View.GONE);
				progess.cancel();
				diaryListView.onRefreshComplete();
				return;
			}
			String diaryStr = json.getString("model");
			DiaryData diaryData = JSON.parseObject(diaryStr,
					DiaryData.class);
			List<DiaryItem> listDate = new ArrayList<DiaryItem>();
			listDate = diaryData.getNotes();
			// An empty page leaves the list and adapter as they were; an empty pull-up page ends
			// paging. The small no-content view shows only when nothing has been loaded at all.
			if(listDate.size()>0){
				errorLoadLayout.setVisibility(View.GONE);
				smallErorLoadLayout.setVisibility(View.GONE);
				// A first page or refresh replaces everything and clears notContinue so paging can
				// resume.
				if (!isPullUp) {
					notContinue = false;
					diaryList.clear();
					adapter.clear();
				}else{
					// A following page shorter than 10 ends paging: pages of 10, 10 and 4 items
					// set it on the third.
					if (listDate != null && listDate.size() < 10)
						notContinue = true;
				}
				if (listDate!= null && listDate.size()>0) {
					if(!isPullUp){
						if(!notContinue){
							// A first page shorter than 10 shows the footer at once, since the
							// last-item listener will never ask for more; 6 items gives the
							// footer.
							if(!isAdd && listDate.size()<10){
								isAdd = true;
							    diaryListView.getRefreshableView().addFooterView(foot);
							}
						}
					}
					diaryList.addAll(listDate);
				}
				// The adapter is rebuilt from diaryList on every reply, so diaryList is the single
				// source for the rows.
				adapter.clear();
				adapter.addAll(diaryList);
				adapter.notifyDataSetChanged();
				diaryListView.onRefreshComplete();
			}else{
				// An empty following page also ends paging.
				if(isPullUp){
					notContinue = true;
				}
				if(diaryList.size()==0){
					errorLoadLayout.setVisibility(View.GONE);
					smallErorLoadLayout.setVisibility(View.VISIBLE);
					smallErorLoadLayout.isNoContent();
				}
				diaryListView.onRefreshComplete();
			}
			// Reached by both the non-empty and empty paths, so the spinner closes either way.
			progess.cancel();
		}
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json
					.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}

			// Guards against the list having shrunk, for example by a refresh, between the tap and
			// the reply.
			if (collNowPos >= diaryList.size()) {
				return;
			}
			// The count is adjusted locally by one instead of reloading: 12 favorites become 13 on
			// add and 11 on cancel.
			if("add".equals(opTag) ){
				Toast.makeText(mActivity, "收藏成功", Toast.LENGTH_SHORT).show();
				int num = diaryList.get(collNowPos).getFavoriteNum()+1;
				diaryList.get(collNowPos).setHasFavorite(true);
				diaryList.get(collNowPos).setFavoriteNum(num);
				adapter.notifyDataSetChanged();
			}else if("cancel".equals(opTag)){
				Toast.makeText(mActivity, "取消收藏成功", Toast.LENGTH_SHORT)
						.show();
				int num = diaryList.get(collNowPos).getFavoriteNum()-1;
				diaryList.get(collNowPos).setHasFavorite(false);
				diaryList.get(collNowPos).setFavoriteNum(num);
				adapter.notifyDataSetChanged();
			}
		}
		if (TaskName.FOLLOW_OR_CANCEL.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json
					.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Same guard as the favorite branch, against a list that shrank since the tap.
			if (follNowPos >= diaryList.size()) {
				return;
			}
			if ("add".equals(fowTag)) {
				Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT)
						.show();
				diaryList.get(follNowPos).getUserInfo().setHasFollowed(true);
				adapter.notifyDataSetChanged();
			} else if ("cancel".equals(fowTag)) {
				Toast.makeText(mActivity, "取消关注成功",
						Toast.LENGTH_SHORT).show();
				diaryList.get(follNowPos).getUserInfo().setHasFollowed(false);
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Any task's failure hides the spinner and shows the full-screen error layout; its retry lands
	 * in chanceAgain.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		progess.cancel();
		errorLoadLayout.setVisibility(View.VISIBLE);
		errorLoadLayout.isNoContent();
		diaryListView.onRefreshComplete();
	}
	@Override
	public void commentBtn(int position) {
		int itemId;
		if(diaryList != null && diaryList.size()>0){
			itemId = diaryList.get(position).getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dairyId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "diaryListItemComment", map);
			Intent intent = new Intent(mActivity,
					CommentPageActivity.class);
			// Position and id are kept as fallbacks in case the comment screen returns no position
			// or item id.
			comNowPos = position;
			comNowId = itemId;
			Bundle bundle = new Bundle();
			bundle.putInt("itemId", itemId);
			bundle.putInt("type", 4);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		}
	}

	@Override
	public void collBtn(int position) {
		int itemId;
		if(diaryList != null && diaryList.size()>0){
			if (session.isLogin()) {
				itemId = diaryList.get(position).getId();
				collNowPos = position;
				boolean isFav = diaryList.get(position).isHasFavorite();
				if (isFav){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("diaryId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "diaryListCancel", map);
					opTag = "cancel";
				}
				else{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("diaryId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "diaryListColl", map);
					opTag = "add";
				}
				collOrCancel(opTag, itemId);
			} else {
				jumpTo(LoginActivity.class);
			}
		}
	}

	@Override
	public void shareBtn(int position) {
		if(diaryList != null && diaryList.size()>0){
			ShareInfo share = diaryList.get(position).getShareInfo();
			int itemId = diaryList.get(position).getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("diaryId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "diaryListShare", map);
			// The share counter is reported before share info is checked, so rows without share
			// info still count a share.
			shareNum(4, 2 ,diaryList.get(position).getId());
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
		}
	}

	@Override
	public void headBtn(int position) {
		if(diaryList != null && diaryList.size()>0){
			int itemId;
			itemId = diaryList.get(position).getUserInfo().getUserId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "diaryListHead", map);
			session.getUserId();
				Intent intent = new Intent(mActivity,
						PersonMorePageActivity.class);
				// Kept as a fallback for onActivityResult when the author page returns no
				// position.
				personNowPos = position;
				Bundle bundle = new Bundle();
				bundle.putInt("personId", itemId);
				bundle.putInt("position", position);
				bundle.putString("showView", "person");
				bundle.putString("startType", "person");
				intent.putExtras(bundle);
				startActivityForResult(intent, personCode);
		}
	}

	@Override
	public void followBtn(int position) {
		int personId;
		if(diaryList != null && diaryList.size()>0){
			if (session.isLogin()) {
				// Following targets the entry's author, so the user id of the author is sent, not
				// the diary id.
				personId = diaryList.get(position).getUserInfo().getUserId();
				follNowPos = position;
				boolean isfollow = diaryList.get(position).getUserInfo().isHasFollowed();
				if (isfollow){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("personId", String.valueOf(personId));
					MobclickAgent.onEvent(mActivity, "diaryListUnfoll", map);
					fowTag = "cancel";
				}  else{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("personId", String.valueOf(personId));
					MobclickAgent.onEvent(mActivity, "diaryListfoll", map);
					fowTag = "add";
				}
				followOrCancel(fowTag, personId);
			} else {
				jumpTo(LoginActivity.class);
			}
		}
	}

	@Override
	public void moreComment(int position) {
		int itemId;
		if(diaryList != null && diaryList.size()>0){
			itemId = diaryList.get(position).getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("evaId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "diaryListMoreComment", map);
			Intent intent = new Intent(mActivity,
					CommentPageActivity.class);
			// Only the position fallback is set here; comNowId keeps whatever commentBtn stored
			// last.
			comNowPos = position;
			Bundle bundle = new Bundle();
			bundle.putInt("itemId", itemId);
			bundle.putInt("type", 4);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case comCode:
				if (data != null) {
					// comNum is a delta added to the stored count; a row with 3 comments and a
					// returned 2 shows 5.
					int num = data.getIntExtra("comNum", 0);
					int position = data.getIntExtra("position", comNowPos);
					int itemId = data.getIntExtra("itemId", comNowId);
					if (diaryList != null && diaryList.size()>0) {
						// Rows are matched by id rather than position, so the update still lands
						// if the list order changed.
						for (int i = 0; i < diaryList.size(); i++) {
							DiaryItem item = diaryList.get(i);
							if (item.getId() == itemId) {
								item.setCommentNum(item.getCommentNum() + num);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case personCode:
				if (data != null) {
					boolean isFoll = data.getBooleanExtra("isFollow", false);
					// The follow state is applied by position, falling back to the row recorded in
					// headBtn.
					int pos = data.getIntExtra("position", personNowPos);
					if(diaryList != null && diaryList.size()>0){
						diaryList.get(pos).getUserInfo().setHasFollowed(isFoll);
					}
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	/** 检查返回键退出程序 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit: a second press 1500 ms after the first exits,
		// while one 2500 ms later shows the toast again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 与上次点击返回键时刻作差
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// 大于2000ms则认为是误操作，使用Toast进行提示
				final Toast toast = Toast.makeText(this, "再按一次退出程序",
						Toast.LENGTH_SHORT);
				toast.show();
				// 并记录下本次点击“返回键”的时刻，以便下次进行判断
				exitTime = System.currentTimeMillis();
				return true;
			}
			// 小于2000ms则认为是用户确实希望退出程序
			MobclickAgent.onKillProcess(this);
			SystemUtil.exit(this);
		}
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Lets other screens send a "notesGoTop" broadcast to scroll this list back to its first row.
	 */
	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("notesGoTop");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 定义BroadcastReceiver
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("notesGoTop")) {
				if (diaryListView == null)
					return;
				diaryListView.getRefreshableView().setSelection(0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the carousel thread after its current sleep, so it may post one more message.
		isLoop = false;
		viewPager.removeAllViews();
		unregisterReceiver(mBroadcastReceiver);
		if (progess != null) {
			progess.dismiss();
		}
		if(diaryList != null){
			diaryList.clear();
			// Nulling the list makes requestCompleted drop any reply that arrives later.
			diaryList = null;
		}
	}

	@Override
	public void chanceAgain() {
		progess.show();
		if(SystemUtil.isNetworkConnected(DiaryPageActivity.this)){
			errorLoadLayout.isLoadBg();
			getBanner();
		}else{
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}
}
