/*
 * Shows the signed-in user's saved favorites in one pull-to-refresh list with four tabs: notes,
 * evaluations, topics and albums. Each tab has its own item list and adapter, and listTag records
 * which tab is showing. Tab clicks, pull-down refresh, reaching the last row and the retry
 * callback all call getCollPersonFavs with a page number and a numeric type. Replies arrive in
 * requestCompleted, which picks a branch by the listTag current at arrival and merges the page
 * into that tab's list. Deletes go through the adapter callbacks, delColl and the COLL_OR_CANCEL
 * reply, while removals made on detail screens come back through onActivityResult or an event-bus
 * subscription held from onCreate to onDestroy.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.common.RxBusManager;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.PersonCollEvaListAdapter;
import com.tordetra.adapter.PersonCollNoteListAdapter;
import com.tordetra.adapter.PersonCollSpecialListAdapter;
import com.tordetra.adapter.PersonCollThemeListAdapter;
import com.tordetra.bean.PersonCollEva;
import com.tordetra.bean.PersonCollEvaData;
import com.tordetra.bean.PersonCollNote;
import com.tordetra.bean.PersonCollNoteData;
import com.tordetra.bean.PersonCollSpecial;
import com.tordetra.bean.PersonCollSpecialData;
import com.tordetra.bean.PersonCollTheme;
import com.tordetra.bean.PersonCollThemeData;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.CommentEvent;
import com.tordetra.view.ErrorLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 收藏落地页
 * 
 */
public class MyCollPageActivity extends BaseActivity implements View.OnClickListener,
		PersonCollNoteListAdapter.NoteCollCallBack, ISupportVolley, PersonCollEvaListAdapter.EvaCollCallBack,
		PersonCollThemeListAdapter.ThemeCollCallBack,
		ErrorClickIntaface,PersonCollSpecialListAdapter.SpecialCollCallBack {
	/**
	 * Static, created on the first onCreate and reused by later ones.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * This instance, used as the Context inside the anonymous listeners and callbacks below.
	 */
	private MyCollPageActivity mActivity;
	/**
	 * Footer row, inflated once in initView and attached when the current tab has no further
	 * pages; isAdd records whether it is attached, so that removeFooterView runs only when it is.
	 */
	View foot;
	private PullToRefreshListView personFunListView;
	/**
	 * Holds at most one entry, personCollNoteObj, after each rebuild; the note adapter is filled
	 * from this wrapper list rather than from the notes themselves.
	 */
	private ArrayList<PersonCollNoteData> personCollNoteList;
	/**
	 * Wrapper whose favorites are set to personCollNotes before each note adapter refresh.
	 */
	private PersonCollNoteData personCollNoteObj;
	/**
	 * Notes accumulated across all loaded pages of the note tab; cleared on refresh and on
	 * switching to that tab.
	 */
	private ArrayList<PersonCollNote> personCollNotes;
	/**
	 * Evaluations accumulated across loaded pages; also pruned by delete replies and detail-screen
	 * results.
	 */
	private ArrayList<PersonCollEva> personCollEvas;
	/**
	 * Topics accumulated across loaded pages of the topic tab.
	 */
	private ArrayList<PersonCollTheme> personCollThemes;
	/**
	 * Albums accumulated across loaded pages; unlike the other lists, the event-bus handler also
	 * adds and removes entries here whatever tab is showing.
	 */
	private ArrayList<PersonCollSpecial> personCollSpecials;
	private PersonCollNoteListAdapter notesCollAdapter;
	private PersonCollEvaListAdapter evasCollAdapter;
	private PersonCollThemeListAdapter themesCollAdapter;
	private PersonCollSpecialListAdapter specialListAdapter;
	private ProgressDialog progess;
	/**
	 * True while the pending list request is for a following page; requestCompleted then appends
	 * instead of replacing and checks for a short page.
	 */
	private boolean isPullUp = false;
	/**
	 * Set when a following page returns fewer than 10 items, the limit sent in each request;
	 * lastItemVisibleListener then shows the footer instead of requesting more.
	 */
	private boolean notContinue = false;// 无限上拉
	/**
	 * Page number of the latest list request for the current tab; starts at 1 and is reset to 1 on
	 * tab switch and pull-down refresh.
	 */
	private int pagenum = 1;
	private MyTextView itemNoteTv;
	private MyTextView itemEvaTv;
	private MyTextView itemThemeTv;
	private MyTextView itemSpecialTv;
	private ImageView itemNoteLine;
	private ImageView itemEvaLine;
	private ImageView itemThemeLine;
	private ImageView itemSpecialLine;
	private RelativeLayout personNotesBtn;
	private RelativeLayout personEvasBtn;
	private RelativeLayout personThemesBtn;
	private RelativeLayout personSpecialsBtn;
	private RelativeLayout editBtn;
	private ImageView editCancelImage;
	private ImageView editImage;
	private MyTextView editTv;
	private ImageView goBack;
	/**
	 * One of "note", "eva", "theme" or "special"; every handler branches on it. Starting as "note"
	 * makes onCreate and initView set up the note tab first.
	 */
	private String listTag = "note";

	/**
	 * Whether delete controls are shown; edit clicks flip it, tab switches clear it, and
	 * requestCompleted marks newly loaded items from it.
	 */
	private boolean isEdit = false;
	/**
	 * Whether foot is currently attached to the list.
	 */
	private boolean isAdd = false;

	/**
	 * Id of the item whose delete was sent last; the COLL_OR_CANCEL reply removes items with this
	 * id from the tab that is current when the reply arrives. A second delete before that reply
	 * overwrites it.
	 */
	private int delId;
	private ErrorLoadLayout errorLoadLayout;

	/**
	 * Request code used for the detail screens started for result; onActivityResult acts only on
	 * this code.
	 */
	public final int comCode = 1000;
	/**
	 * Event stream from the bus, kept so onDestroy can unregister the same instance.
	 */
	private Observable<CommentEvent> commentObs;

	/**
	 * Order matters here: views and adapters are built before the bus subscription and the first
	 * request, because both the reply handler and the subscriber use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coll_page_activity);
		mActivity = this;
		// The queue is static and made from the application context, so it outlives this activity
		// and later instances reuse it instead of making another.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		initView();
		registerObservable();
		progess = SystemUtil.createLoadingDialog(MyCollPageActivity.this, "");
		progess.show();
		// With listTag still "note" at creation, only the first branch runs, asking for page 1 of
		// type 4.
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();
			if ("note".equals(listTag)) {
				getCollPersonFavs(pagenum, 4);
			} else if ("eva".equals(listTag)) {
				getCollPersonFavs(pagenum, 3);
			} else if ("theme".equals(listTag)) {
				getCollPersonFavs(pagenum, 2);
			} else if ("special".equals(listTag)){
				getCollPersonFavs(pagenum, 8);
			}
		} else {
			// No request is sent, so the dialog is dismissed here; the error layout's retry leads
			// back into chanceAgain.
			progess.cancel();
			errorLoadLayout.isNoNet();
		}

	}

	/**
	 * Starts the named page timing for analytics; onPause ends it, so the two must stay paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCollPageActivity"); // 手动统计页面
	}

	/**
	 * Ends the page timing that onResume started.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCollPageActivity");
	}

	/**
	 * 初始化数据池
	 */
	private void initDataPool() {
		notesCollAdapter = new PersonCollNoteListAdapter(this, this);
		personCollNoteList = new ArrayList<PersonCollNoteData>();
		// 实例化收藏笔记
		personCollNoteObj = new PersonCollNoteData();
		personCollNotes = new ArrayList<PersonCollNote>();
		evasCollAdapter = new PersonCollEvaListAdapter(this, this);
		personCollEvas = new ArrayList<PersonCollEva>();
		themesCollAdapter = new PersonCollThemeListAdapter(this, this);
		personCollThemes = new ArrayList<PersonCollTheme>();
		
		specialListAdapter = new PersonCollSpecialListAdapter(this, this);
		personCollSpecials = new ArrayList<PersonCollSpecial>();
	}

	/**
	 * Must run after setContentView, since it looks up views by id; it calls initDataPool first so
	 * an adapter exists before one is set on the list.
	 */
	private void initView() {
		initDataPool();
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(MyCollPageActivity.this);
		foot = this.getLayoutInflater().inflate(R.layout.foot_layout, null);
		editBtn = (RelativeLayout) findViewById(R.id.edit_view);
		editBtn.setOnClickListener(this);
		editCancelImage = (ImageView) findViewById(R.id.state_cancel_img);// 编辑/取消
		editImage = (ImageView) findViewById(R.id.state_edit_img);
		editTv = (MyTextView) findViewById(R.id.state_tv);
		personNotesBtn = (RelativeLayout) findViewById(R.id.item_note);
		personNotesBtn.setOnClickListener(this);
		personEvasBtn = (RelativeLayout) findViewById(R.id.item_eva);
		personEvasBtn.setOnClickListener(this);
		personThemesBtn = (RelativeLayout) findViewById(R.id.item_theme);
		personThemesBtn.setOnClickListener(this);
		personSpecialsBtn = (RelativeLayout) findViewById(R.id.item_special);
		personSpecialsBtn.setOnClickListener(this);
		
		// 笔记
		itemNoteTv = (MyTextView) findViewById(R.id.item_note_tv);
		// All four tab labels start bold, but only the note label gets the dark color and a
		// visible underline; later tab clicks turn bold off on the unselected labels.
		itemNoteTv.setTextColor(getResources().getColor(R.color.black_754c24));
		TextPaint notetp = itemNoteTv.getPaint();
		notetp.setFakeBoldText(true);
		itemEvaTv = (MyTextView) findViewById(R.id.item_eva_tv);
		itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint evatp = itemEvaTv.getPaint();
		evatp.setFakeBoldText(true);
		itemThemeTv = (MyTextView) findViewById(R.id.item_theme_tv);
		itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint themetp = itemThemeTv.getPaint();
		themetp.setFakeBoldText(true);
		itemSpecialTv =(MyTextView) findViewById(R.id.item_special_tv);
		itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint specialtp = itemSpecialTv.getPaint();
		specialtp.setFakeBoldText(true);
		itemNoteLine = (ImageView) findViewById(R.id.item_note_line);
		itemNoteLine.setVisibility(View.VISIBLE);
		itemEvaLine = (ImageView) findViewById(R.id.item_eva_line);
		itemEvaLine.setVisibility(View.GONE);
		itemThemeLine = (ImageView) findViewById(R.id.item_theme_line);
		itemThemeLine.setVisibility(View.GONE);
		itemSpecialLine = (ImageView)findViewById(R.id.item_special_line);
		itemSpecialLine.setVisibility(View.GONE);
		
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		// The list view wraps a ListView; getRefreshableView returns that inner list, where
		// adapters, footer and item clicks are set.
		personFunListView = (PullToRefreshListView) findViewById(R.id.coll_fun_list_view);
		personFunListView.setFocusable(false);
		if ("note".equals(listTag)) {
			personFunListView.getRefreshableView().setAdapter(notesCollAdapter);
		} else if ("eva".equals(listTag)) {
			personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
		} else if ("theme".equals(listTag)) {
			personFunListView.getRefreshableView().setAdapter(
					themesCollAdapter);
		} else if ("special".equals(listTag)){
			personFunListView.getRefreshableView().setAdapter(
					specialListAdapter);
		}
		// Pull-down reloads the current tab from page 1: it drops the footer, clears the stored
		// items and adapter, then requests again. notContinue is left for requestCompleted to
		// reset, since isPullUp is false there.
		personFunListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						isPullUp = false;
						pagenum = 1;
						if ("note".equals(listTag)) {
							if (isAdd) {
								isAdd = false;
								personFunListView.getRefreshableView()
										.removeFooterView(foot);
							}
							// The note tab clears both the raw notes and the one-entry wrapper
							// list that feeds its adapter.
							personCollNotes.clear();
							personCollNoteList.clear();
							notesCollAdapter.clear();
							getCollPersonFavs(pagenum, 4);
						} else if ("eva".equals(listTag)) {
							if (isAdd) {
								isAdd = false;
								personFunListView.getRefreshableView()
										.removeFooterView(foot);
							}
							personCollEvas.clear();
							evasCollAdapter.clear();
							getCollPersonFavs(pagenum, 3);
						} else if ("theme".equals(listTag)) {
							if (isAdd) {
								isAdd = false;
								personFunListView.getRefreshableView()
										.removeFooterView(foot);
							}
							personCollThemes.clear();
							themesCollAdapter.clear();
							getCollPersonFavs(pagenum, 2);
						}else if ("special".equals(listTag)) {
							if (isAdd) {
								isAdd = false;
								personFunListView.getRefreshableView().removeFooterView(foot);
							}
							personCollSpecials.clear();
							specialListAdapter.clear();
							getCollPersonFavs(pagenum, 8);
						}
					}
				});
		// Loads the next page or shows the footer when the list is scrolled to its end.
		personFunListView
				.setOnLastItemVisibleListener(lastItemVisibleListener);
		// Row taps open detail screens for evaluations, topics and albums.
		personFunListView.getRefreshableView().setOnItemClickListener(
				itemClickListener);
	}

	/**
	 * 加载数据
	 * 
	 * @param pageNum
	 */
	private void getCollPersonFavs(int pageNum, int favoType) {
		// 三个参数收藏类型、用户id、限定数量
		// 收藏类型：2 话题、3 测评、4 笔记、8 专辑
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// A pending list request of another type is dropped, since its reply would be read as
		// the current tab. Pages of the same type are kept.
		final String keepType = "type=" + favoType + "&";
		// Example: switching from evaluations to notes makes keepType "type=4&", so a pending list
		// URL containing "type=3&" is cancelled, while a pending "type=4&" page request stays in
		// the queue.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request.getUrl().contains("favorite_list.html")
						&& !request.getUrl().contains(keepType);
			}
		});
		VolleyRequest.JSONRequestPost(TaskName.FAVORITES, mRequestQueue,
				"https://api.app.example/favorite_list.html?type=" + favoType + "&userId="
						+ userId + "&limit=10&page=" + pageNum + "&version=3",
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 删除收藏
	 */
	private void delColl(int dataId, int type) {
		// dataID 收藏类型 用户ID
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.COLL_OR_CANCEL,
				mRequestQueue, "https://api.app.example/favorite.html"
						+ "?op=cancel&userId=" + userId + "&type=" + type
						+ "&dataId=" + dataId, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {// 返回
			mActivity.finish();
		} else if (v == personNotesBtn) {// 切换至笔记
			MobclickAgent.onEvent(mActivity, "myCollNote");
			// The dialog is dismissed later in requestCompleted or requestEndedWithError when the
			// reply arrives.
			progess.show();
			errorLoadLayout.isLoadBg();
			isEdit = false;
			editImage.setVisibility(View.VISIBLE);
			editCancelImage.setVisibility(View.INVISIBLE);
			editTv.setText("编辑");
			itemNoteTv.setTextColor(getResources().getColor(
					R.color.black_754c24));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(true);
			itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint evatp = itemEvaTv.getPaint();
			evatp.setFakeBoldText(false);
			itemThemeTv.setTextColor(getResources()
					.getColor(R.color.grey_666666));
			TextPaint themetp = itemThemeTv.getPaint();
			themetp.setFakeBoldText(false);
			itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint sptp = itemSpecialTv.getPaint();
			sptp.setFakeBoldText(false);
			itemSpecialLine.setVisibility(View.GONE);
			itemNoteLine.setVisibility(View.VISIBLE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.GONE);
			// listTag must change before the request goes out, because the reply is routed by the
			// listTag current when it arrives.
			listTag = "note";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if (isAdd) {
				isAdd = false;
				personFunListView.getRefreshableView().removeFooterView(foot);
			}
			personCollNotes.clear();
			personCollNoteList.clear();
			notesCollAdapter.clear();
			// Setting the adapter swaps the list over to this tab's rows; the cleared adapter
			// shows nothing until page 1 arrives.
			personFunListView.getRefreshableView().setAdapter(notesCollAdapter);
			getCollPersonFavs(pagenum, 4);
		} else if (v == personEvasBtn) {// 切换至测评
			MobclickAgent.onEvent(mActivity, "myCollEva");
			progess.show();
			errorLoadLayout.isLoadBg();
			isEdit = false;
			editImage.setVisibility(View.VISIBLE);
			editCancelImage.setVisibility(View.INVISIBLE);
			editTv.setText("编辑");
			itemNoteTv
					.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(false);
			itemEvaTv
					.setTextColor(getResources().getColor(R.color.black_754c24));
			TextPaint evatp = itemEvaTv.getPaint();
			evatp.setFakeBoldText(true);
			itemThemeTv.setTextColor(getResources()
					.getColor(R.color.grey_666666));
			TextPaint themetp = itemThemeTv.getPaint();
			themetp.setFakeBoldText(false);
			itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint sptp = itemSpecialTv.getPaint();
			sptp.setFakeBoldText(false);
			itemSpecialLine.setVisibility(View.GONE);
			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.VISIBLE);
			itemThemeLine.setVisibility(View.GONE);
			listTag = "eva";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if (isAdd) {
				isAdd = false;
				personFunListView.getRefreshableView().removeFooterView(foot);
			}
			personCollEvas.clear();
			evasCollAdapter.clear();
			personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
			getCollPersonFavs(pagenum, 3);
		} else if (v == personThemesBtn) {// 切换至话题
			MobclickAgent.onEvent(mActivity, "myCollTheme");
			progess.show();
			errorLoadLayout.isLoadBg();
			isEdit = false;
			editImage.setVisibility(View.VISIBLE);
			editCancelImage.setVisibility(View.INVISIBLE);
			editTv.setText("编辑");
			itemNoteTv
					.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(false);
			itemEvaTv
					.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint evatp = itemEvaTv.getPaint();
			evatp.setFakeBoldText(false);
			itemThemeTv.setTextColor(getResources().getColor(
					R.color.black_754c24));
			TextPaint themetp = itemThemeTv.getPaint();
			themetp.setFakeBoldText(true);
			itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint sptp = itemSpecialTv.getPaint();
			sptp.setFakeBoldText(false);
			itemSpecialLine.setVisibility(View.GONE);
			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.VISIBLE);
			listTag = "theme";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if (isAdd) {
				isAdd = false;
				personFunListView.getRefreshableView().removeFooterView(foot);
			}
			personCollThemes.clear();
			themesCollAdapter.clear();
			personFunListView.getRefreshableView().setAdapter(
					themesCollAdapter);
			getCollPersonFavs(pagenum, 2);
		} else if (v == personSpecialsBtn){
			progess.show();
			errorLoadLayout.isLoadBg();
			isEdit = false;
			editImage.setVisibility(View.VISIBLE);
			editCancelImage.setVisibility(View.INVISIBLE);
			editTv.setText("编辑");
			itemNoteTv
					.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(false);
			itemEvaTv
					.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint evatp = itemEvaTv.getPaint();
			evatp.setFakeBoldText(false);
			itemThemeTv.setTextColor(getResources().getColor(
					R.color.grey_666666));
			TextPaint themetp = itemThemeTv.getPaint();
			themetp.setFakeBoldText(false);
			itemSpecialTv.setTextColor(getResources().getColor(R.color.black_754c24));
			TextPaint sptp = itemSpecialTv.getPaint();
			sptp.setFakeBoldText(true);
			itemSpecialLine.setVisibility(View.VISIBLE);
			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.GONE);
			listTag = "special";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if (isAdd) {
				isAdd = false;
				personFunListView.getRefreshableView().removeFooterView(foot);
			}
			personCollSpecials.clear();
			specialListAdapter.clear();
			personFunListView.getRefreshableView().setAdapter(specialListAdapter);
			getCollPersonFavs(pagenum, 8);
		} else if (v == editBtn) {// 编辑
			if ("note".equals(listTag)) {
				if (!isEdit) {
					MobclickAgent.onEvent(mActivity, "myCollEditYes");
					isEdit = true;
					for (int i = 0; i < personCollNotes.size(); i++) {
						PersonCollNote perNote = personCollNotes.get(i);
						perNote.setShowDel(true);
					}
					// Notes reach their adapter only through the wrapper, so the wrapper is
					// rebuilt around the current note list and becomes the single adapter entry.
					personCollNoteObj.setFavorites(personCollNotes);
					personCollNoteList.clear();
					personCollNoteList.add(personCollNoteObj);
					notesCollAdapter.clear();
					notesCollAdapter.addAll(personCollNoteList);
					notesCollAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.INVISIBLE);
					editCancelImage.setVisibility(View.VISIBLE);
					editTv.setText("取消");
				} else {
					MobclickAgent.onEvent(mActivity, "myCollEditNo");
					isEdit = false;
					for (int i = 0; i < personCollNotes.size(); i++) {
						PersonCollNote perNote = personCollNotes.get(i);
						perNote.setShowDel(false);
					}
					personCollNoteObj.setFavorites(personCollNotes);
					personCollNoteList.clear();
					personCollNoteList.add(personCollNoteObj);
					notesCollAdapter.clear();
					notesCollAdapter.addAll(personCollNoteList);
					notesCollAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.VISIBLE);
					editCancelImage.setVisibility(View.INVISIBLE);
					editTv.setText("编辑");
				}
			} else if ("eva".equals(listTag)) {
				// Evaluations, topics and albums go straight into their adapters, with no wrapper
				// object.
				if (!isEdit) {
					MobclickAgent.onEvent(mActivity, "myCollEditYes");
					isEdit = true;
					for (int i = 0; i < personCollEvas.size(); i++) {
						PersonCollEva perNote = personCollEvas.get(i);
						perNote.setShowDel(true);
					}
					evasCollAdapter.clear();
					evasCollAdapter.addAll(personCollEvas);
					evasCollAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.INVISIBLE);
					editCancelImage.setVisibility(View.VISIBLE);
					editTv.setText("取消");
				} else {
					MobclickAgent.onEvent(mActivity, "myCollEditNo");
					isEdit = false;
					for (int i = 0; i < personCollEvas.size(); i++) {
						PersonCollEva perNote = personCollEvas.get(i);
						perNote.setShowDel(false);
					}
					evasCollAdapter.clear();
					evasCollAdapter.addAll(personCollEvas);
					evasCollAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.VISIBLE);
					editCancelImage.setVisibility(View.INVISIBLE);
					editTv.setText("编辑");
				}
			} else if ("theme".equals(listTag)) {
				if (!isEdit) {
					MobclickAgent.onEvent(mActivity, "myCollEditYes");
					isEdit = true;
					for (int i = 0; i < personCollThemes.size(); i++) {
						PersonCollTheme perNote = personCollThemes.get(i);
						perNote.setShowDel(true);
					}
					themesCollAdapter.clear();
					themesCollAdapter.addAll(personCollThemes);
					themesCollAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.INVISIBLE);
					editCancelImage.setVisibility(View.VISIBLE);
					editTv.setText("取消");
				} else {
					MobclickAgent.onEvent(mActivity, "myCollEditNo");
					isEdit = false;
					for (int i = 0; i < personCollThemes.size(); i++) {
						PersonCollTheme perNote = personCollThemes.get(i);
						perNote.setShowDel(false);
					}
					themesCollAdapter.clear();
					themesCollAdapter.addAll(personCollThemes);
					themesCollAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.VISIBLE);
					editCancelImage.setVisibility(View.INVISIBLE);
					editTv.setText("编辑");
				}
			} else if ("special".equals(listTag)){
				if (!isEdit) {
					MobclickAgent.onEvent(mActivity, "myCollEditYes");
					isEdit = true;
					for (int i = 0; i < personCollSpecials.size(); i++) {
						PersonCollSpecial perNote = personCollSpecials.get(i);
						perNote.setShowDel(true);
					}
					specialListAdapter.clear();
					specialListAdapter.addAll(personCollSpecials);
					specialListAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.INVISIBLE);
					editCancelImage.setVisibility(View.VISIBLE);
					editTv.setText("取消");
				} else {
					MobclickAgent.onEvent(mActivity, "myCollEditNo");
					isEdit = false;
					for (int i = 0; i < personCollSpecials.size(); i++) {
						PersonCollSpecial perNote = personCollSpecials.get(i);
						perNote.setShowDel(false);
					}
					specialListAdapter.clear();
					specialListAdapter.addAll(personCollSpecials);
					specialListAdapter.notifyDataSetChanged();
					editImage.setVisibility(View.VISIBLE);
					editCancelImage.setVisibility(View.INVISIBLE);
					editTv.setText("编辑");
				}
			} 

		}
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.FAVORITES.equals(task_name)) {
			if ("note".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");

				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					errorLoadLayout.setVisibility(View.GONE);
					return;
				}

				String personCollNoteString = json.getString("model");
				PersonCollNoteData personNoteData = JSON.parseObject(
						personCollNoteString, PersonCollNoteData.class);
				ArrayList<PersonCollNote> persons = new ArrayList<>();
				List<PersonCollNote> listDate = personNoteData.getFavorites();
				if (listDate.size() > 0) {
					editBtn.setVisibility(View.VISIBLE);
					errorLoadLayout.setVisibility(View.GONE);
					// A first page, from a tab switch, refresh or the initial load, starts the
					// list over and clears the end-of-list flag.
					if (!isPullUp) {
						notContinue = false;
						personCollNoteList.clear();
						notesCollAdapter.clear();
					} else {
						// Example: page 1 had 10 notes and page 2 returns 3, so notContinue
						// becomes true and the next time the last row shows, the footer is
						// attached instead of page 3 being requested.
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					if (listDate != null && listDate.size() > 0) {
						// Example: a first page with 7 items is already the whole list, so the
						// footer is attached at once and isAdd set; lastItemVisibleListener then
						// sees isAdd and adds nothing more.
						if (!isPullUp && !notContinue && listDate.size() < 10) {
							isAdd = true;
							personFunListView.getRefreshableView().addFooterView(
									foot);
						}
						personCollNotes.addAll(listDate);
					}
					// 处理编辑状态
					personCollNoteObj.setFavorites(personCollNotes);
					personCollNoteList.clear();
					personCollNoteList.add(personCollNoteObj);

					// Items added in this reply would otherwise lack delete controls while edit
					// mode is on.
					if (isEdit) {
						for (int i = 0; i < personCollNoteList.size(); i++) {
							PersonCollNoteData personData = personCollNoteList.get(i);
							ArrayList<PersonCollNote> notes = personData.getFavorites();
							for (int j = 0; j < notes.size(); j++) {
								PersonCollNote perNote = notes.get(j);
								perNote.setShowDel(true);
							}
						}
					}

					notesCollAdapter.clear();
					notesCollAdapter.addAll(personCollNoteList);
					notesCollAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					// An empty following page keeps what is already shown; only a tab with no
					// items at all hides the edit button and shows the empty state.
					if (personCollNotes.size() == 0) {
						editBtn.setVisibility(View.INVISIBLE);
						errorLoadLayout.setVisibility(View.VISIBLE);
						errorLoadLayout.isNoContent();
					}
					personFunListView.onRefreshComplete();
				}
			} else if ("eva".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");

				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					errorLoadLayout.setVisibility(View.GONE);
					return;
				}

				String personCollEvaString = json.getString("model");
				PersonCollEvaData personCollEvaData = JSON.parseObject(
						personCollEvaString, PersonCollEvaData.class);
				ArrayList<PersonCollEva> persons = new ArrayList<>();
				List<PersonCollEva> listDate = personCollEvaData.getFavorites();
				if (listDate.size() > 0) {
					editBtn.setVisibility(View.VISIBLE);
					errorLoadLayout.setVisibility(View.GONE);
					if (!isPullUp) {
						notContinue = false;
						personCollEvas.clear();
						evasCollAdapter.clear();
					} else {
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					if (listDate != null && listDate.size() > 0) {
						if (!isPullUp && !notContinue && listDate.size() < 10) {
							isAdd = true;
							personFunListView.getRefreshableView().addFooterView(
									foot);
						}
						personCollEvas.addAll(listDate);
					}

					// 处理编辑状态
					if (isEdit) {
						for (int j = 0; j < personCollEvas.size(); j++) {
							PersonCollEva perNote = personCollEvas.get(j);
							perNote.setShowDel(true);
						}
					}
					evasCollAdapter.clear();
					evasCollAdapter.addAll(personCollEvas);
					evasCollAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					if (personCollEvas.size() == 0) {
						editBtn.setVisibility(View.INVISIBLE);
						errorLoadLayout.setVisibility(View.VISIBLE);
						errorLoadLayout.isNoContent();
					}
					personFunListView.onRefreshComplete();
				}
			} else if ("theme".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");

				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					errorLoadLayout.setVisibility(View.GONE);
					return;
				}

				String personCollThemeString = json.getString("model");
				PersonCollThemeData personCollThemeData = JSON.parseObject(
						personCollThemeString, PersonCollThemeData.class);
				ArrayList<PersonCollTheme> persons = new ArrayList<>();
				List<PersonCollTheme> listDate = personCollThemeData
						.getFavorites();
				if (listDate.size() > 0) {
					editBtn.setVisibility(View.VISIBLE);
					errorLoadLayout.setVisibility(View.GONE);
					if (!isPullUp) {
						notContinue = false;
						personCollThemes.clear();
						themesCollAdapter.clear();
					} else {
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					// The topic and album branches attach no footer here; for them it is attached
					// by lastItemVisibleListener once the end is reached.
					if (listDate != null && listDate.size() > 0) {
						personCollThemes.addAll(listDate);
					}
					// 处理编辑状态
					if (isEdit) {
						for (int j = 0; j < personCollThemes.size(); j++) {
							PersonCollTheme perNote = personCollThemes.get(j);
							perNote.setShowDel(true);
						}
					}
					themesCollAdapter.clear();
					themesCollAdapter.addAll(personCollThemes);
					themesCollAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					if (personCollThemes.size() == 0) {
						editBtn.setVisibility(View.INVISIBLE);
						errorLoadLayout.setVisibility(View.VISIBLE);
						errorLoadLayout.isNoContent();
					}
					personFunListView.onRefreshComplete();
				}
			} else if ("special".equals(listTag)){
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");

				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					errorLoadLayout.setVisibility(View.GONE);
					return;
				}

				String personCollSpecialString = json.getString("model");
				PersonCollSpecialData personCollSpecialData = JSON.parseObject(
						personCollSpecialString, PersonCollSpecialData.class);
				ArrayList<PersonCollSpecial> persons = new ArrayList<>();
				List<PersonCollSpecial> listDate = personCollSpecialData
						.getFavorites();
				if (listDate.size() > 0) {
					editBtn.setVisibility(View.VISIBLE);
					errorLoadLayout.setVisibility(View.GONE);
					if (!isPullUp) {
						notContinue = false;
						personCollSpecials.clear();
						specialListAdapter.clear();
					} else {
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					if (listDate != null && listDate.size() > 0) {
						personCollSpecials.addAll(listDate);
					}
					// 处理编辑状态
					if (isEdit) {
						for (int j = 0; j < personCollSpecials.size(); j++) {
							PersonCollSpecial perNote = personCollSpecials.get(j);
							perNote.setShowDel(true);
						}
					}
					specialListAdapter.clear();
					specialListAdapter.addAll(personCollSpecials);
					specialListAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					if (personCollSpecials.size() == 0) {
						editBtn.setVisibility(View.INVISIBLE);
						errorLoadLayout.setVisibility(View.VISIBLE);
						errorLoadLayout.isNoContent();
					}
					personFunListView.onRefreshComplete();
				}
			}
		}
		// Delete reply: on success it records an analytics event with delId (not for albums),
		// shows a confirmation, removes the matching items from the current tab and refreshes the
		// adapter. An emptied list drops the footer and shows the empty state.
		if (TaskName.COLL_OR_CANCEL.equals(task_name)) {
			if ("note".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("noteId", String.valueOf(delId));
				MobclickAgent.onEvent(mActivity, "myCollDelNote", map);
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				// The scan runs from the end so that removing index i does not shift the indices
				// still to be visited.
				for (int i = personCollNotes.size() - 1; i >= 0; i--) {
					PersonCollNote note = personCollNotes.get(i);
					if (delId == note.getNote().getId()) {
						personCollNotes.remove(i);
					}
				}
				personCollNoteObj.setFavorites(personCollNotes);
				personCollNoteList.clear();
				personCollNoteList.add(personCollNoteObj);
				notesCollAdapter.clear();
				notesCollAdapter.addAll(personCollNoteList);
				notesCollAdapter.notifyDataSetChanged();
				if (personCollNotes.size() == 0) {
					if (isAdd) {
						isAdd = false;
						personFunListView.getRefreshableView().removeFooterView(
								foot);
					}
					errorLoadLayout.isNoContent();
				}
			} else if ("eva".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("evaId", String.valueOf(delId));
				MobclickAgent.onEvent(mActivity, "myCollDelEva", map);
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				for (int i = personCollEvas.size() - 1; i >= 0; i--) {
					PersonCollEva item = personCollEvas.get(i);
					if (item.getEvaluation().getId() == delId) {
						personCollEvas.remove(i);
					}
				}
				evasCollAdapter.clear();
				evasCollAdapter.addAll(personCollEvas);
				evasCollAdapter.notifyDataSetChanged();
				if (personCollEvas.size() == 0) {
					if (isAdd) {
						isAdd = false;
						personFunListView.getRefreshableView().removeFooterView(
								foot);
					}
					errorLoadLayout.isNoContent();
				}

			} else if ("theme".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("themeId", String.valueOf(delId));
				MobclickAgent.onEvent(mActivity, "myCollDelTheme", map);
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				for (int i = personCollThemes.size() - 1; i >= 0; i--) {
					PersonCollTheme item = personCollThemes.get(i);
					if (item.getTopic().getId() == delId) {
						personCollThemes.remove(i);
					}
				}
				themesCollAdapter.clear();
				themesCollAdapter.addAll(personCollThemes);
				themesCollAdapter.notifyDataSetChanged();
				if (personCollThemes.size() == 0) {
					if (isAdd) {
						isAdd = false;
						personFunListView.getRefreshableView().removeFooterView(
								foot);

					}
					errorLoadLayout.isNoContent();
				}
			} else if ("special".equals(listTag)){
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				for (int i = personCollSpecials.size() - 1; i >= 0; i--) {
					PersonCollSpecial item = personCollSpecials.get(i);
					if (item.getAlbum().getId() == delId) {
						personCollSpecials.remove(i);
					}
				}
				specialListAdapter.clear();
				specialListAdapter.addAll(personCollSpecials);
				specialListAdapter.notifyDataSetChanged();
				if (personCollSpecials.size() == 0) {
					if (isAdd) {
						isAdd = false;
						personFunListView.getRefreshableView().removeFooterView(
								foot);

					}
					errorLoadLayout.isNoContent();
				}
			}
			
		}
		// Dismisses the dialog after the reply has been handled.
		progess.cancel();
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		progess.cancel();
		errorLoadLayout.setVisibility(View.VISIBLE);
		errorLoadLayout.isNoContent();
		personFunListView.onRefreshComplete();
	}

	@Override
	public void delCollNoteBtn(PersonCollNote item) {
		int id = item.getNote().getId();
		delId = id;
		delColl(id, 4);
	}

	/**
	 * 笔记图片
	 */
	@Override
	public void imageCollNoteBtn(PersonCollNote item) {
		if (item.getNote().getStatus() == 1) {
			int itemId = item.getNote().getId();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("noteId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "myCollNoteClick", map);
			Intent intent = new Intent(mActivity, DiaryInfoPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("diaryId", itemId);
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		}

	}



	@Override
	public void deEvalCollBtn(PersonCollEva item) {
		int id = item.getEvaluation().getId();
		delId = id;
		delColl(id, 3);
	}

	@Override
	public void deThemeCollBtn(PersonCollTheme item) {
		int id = item.getTopic().getId();
		delId = id;
		delColl(id, 2);
	}

	/**
	 * 点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer is a list row too, so taps on it are ignored before any index is used.
			if (view == foot) {
				return;
			}
			// The code treats row 0 as a non-data row, so data index is position - 1; a tap at
			// position 3 opens the third item, index 2. Only status 1 items open, and the index is
			// also passed as "position".
			if ("eva".equals(listTag)) {// 测评
				if (personCollEvas.get(position - 1).getEvaluation()
						.getStatus() == 1) {
					int itemId = personCollEvas.get(position - 1)
							.getEvaluation().getId();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evaId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "myCollEvaItemClick", map);
					Intent intent = new Intent(mActivity, EvaInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("evaId", itemId);
					bundle.putInt("position", position - 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, comCode);
				}
			} else if ("theme".equals(listTag)) {// 话题
				if (personCollThemes.get(position - 1).getTopic().getStatus() == 1) {
					int itemId = personCollThemes.get(position - 1).getTopic()
							.getId();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("evaId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "myCollThemeItemClick", map);
					Intent intent = new Intent(mActivity, ThemeInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("themeId", itemId);
					bundle.putInt("position", position - 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, comCode);
				}
			} else if ("special".equals(listTag)){
				if (personCollSpecials.get(position - 1).getAlbum().getStatus() == 1) {
					int itemId = personCollSpecials.get(position - 1).getAlbum()
							.getId();
					// The album screen is opened through its static start method, not for result,
					// so onActivityResult gets no album result from here; album changes can arrive
					// through the bus subscription.
					AlbumDetailActivity.start(mActivity,itemId);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case comCode:
			if ("eva".equals(listTag) && data != null) {
				String opTag = data.getStringExtra("collTag");
				int cid = data.getIntExtra("collId", 0);
				if ("cancel".equals(opTag)) {// 取消收藏
					for (int i = personCollEvas.size() - 1; i >= 0; i--) {
						PersonCollEva item = personCollEvas.get(i);
						if (item.getEvaluation().getId() == cid) {
							personCollEvas.remove(i);
						}
					}
					evasCollAdapter.clear();
					evasCollAdapter.addAll(personCollEvas);
					evasCollAdapter.notifyDataSetChanged();
					if (personCollEvas.size() == 0) {
						if (isAdd) {
							isAdd = false;
							personFunListView.getRefreshableView()
									.removeFooterView(foot);
						}
						errorLoadLayout.isNoContent();
					}
				}
			} else if ("theme".equals(listTag) && data != null) {
				String opTag = data.getStringExtra("collTag");
				int cid = data.getIntExtra("collId", 0);
				if ("cancel".equals(opTag)) {// 取消收藏
					for (int i = personCollThemes.size() - 1; i >= 0; i--) {
						PersonCollTheme item = personCollThemes.get(i);
						if (item.getTopic().getId() == cid) {
							personCollThemes.remove(i);
						}
					}
					themesCollAdapter.clear();
					themesCollAdapter.addAll(personCollThemes);
					themesCollAdapter.notifyDataSetChanged();
					if (personCollThemes.size() == 0) {
						if (isAdd) {
							isAdd = false;
							personFunListView.getRefreshableView()
									.removeFooterView(foot);
						}
						errorLoadLayout.isNoContent();
					}
				}
			} else if ("special".equals(listTag) && data != null){
				String opTag = data.getStringExtra("collTag");
				int cid = data.getIntExtra("collId", 0);
				if ("cancel".equals(opTag)) {// 取消收藏
					for (int i = personCollSpecials.size() - 1; i >= 0; i--) {
						PersonCollSpecial item = personCollSpecials.get(i);
						if (item.getAlbum().getId() == cid) {
							personCollSpecials.remove(i);
						}
					}
					specialListAdapter.clear();
					specialListAdapter.addAll(personCollSpecials);
					specialListAdapter.notifyDataSetChanged();
					if (personCollSpecials.size() == 0) {
						if (isAdd) {
							isAdd = false;
							personFunListView.getRefreshableView().removeFooterView(foot);
						}
						errorLoadLayout.isNoContent();
					}
				}
			}else if ("note".equals(listTag)) {
				if (data != null) {
						String opTag = data.getStringExtra("collTag");
						int cid = data.getIntExtra("collId", 0);
						if ("cancel".equals(opTag)) {// 取消收藏
							for (int i = personCollNotes.size() - 1; i >= 0; i--) {
								PersonCollNote note = personCollNotes.get(i);
								if (cid == note.getNote().getId()) {
									personCollNotes.remove(i);
								}
							}
							personCollNoteObj.setFavorites(personCollNotes);
							personCollNoteList.clear();
							personCollNoteList.add(personCollNoteObj);
							notesCollAdapter.clear();
							notesCollAdapter.addAll(personCollNoteList);
							notesCollAdapter.notifyDataSetChanged();
							if (personCollNotes.size() == 0) {
								if (isAdd) {
									isAdd = false;
									personFunListView.getRefreshableView()
											.removeFooterView(foot);
								}
								errorLoadLayout.isNoContent();
							}
						} else if ("add".equals(opTag)) {

						}
					}
				}
				break;
		default:
			break;
		}
	}

	@Override
	public void delSpecialCollBtn(PersonCollSpecial item) {
		int id = item.getAlbum().getId();
		delId = id;
		delColl(id, 8);
	}

	/**
	 * lastItem的监听器
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// The four checks are separate ifs, but listTag matches at most one, so one branch
			// runs per call.
			if ("note".equals(listTag)) {
				if (notContinue || personCollNotes.size() < 10) {
					if (!isAdd) {
						isAdd = true;
						personFunListView.getRefreshableView().addFooterView(
								foot);
					}
				} else {
					isPullUp = true;
					pagenum++;
					getCollPersonFavs(pagenum, 4);
				}
			}
			if ("eva".equals(listTag)) {
				if (notContinue || personCollEvas.size() < 10) {
					if (!isAdd) {
						isAdd = true;
						personFunListView.getRefreshableView().addFooterView(
								foot);
					}
				} else {
					isPullUp = true;
					pagenum++;
					getCollPersonFavs(pagenum, 3);
				}
			}
			if ("theme".equals(listTag)) {
				if (notContinue || personCollThemes.size() < 10) {
					if (!isAdd) {
						isAdd = true;
						personFunListView.getRefreshableView().addFooterView(
								foot);
					}
				} else {
					isPullUp = true;
					pagenum++;
					getCollPersonFavs(pagenum, 2);
				}
			}
			if ("special".equals(listTag)) {
				if (notContinue || personCollSpecials.size() < 10) {
					if (!isAdd) {
						isAdd = true;
						personFunListView.getRefreshableView().addFooterView(foot);
					}
				} else {
					isPullUp = true;
					pagenum++;
					getCollPersonFavs(pagenum, 8);
				}
			}
		}
	};

	@Override
	public void chanceAgain() {
		progess.show();
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();
			if ("note".equals(listTag)) {
				getCollPersonFavs(pagenum, 4);
			} else if ("eva".equals(listTag)) {
				getCollPersonFavs(pagenum, 3);
			} else if ("theme".equals(listTag)) {
				getCollPersonFavs(pagenum, 2);
			} else if ("special".equals(listTag)) {
				getCollPersonFavs(pagenum, 8);
			}
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	/**
	 * Subscribes to CommentEvent on the bus under its class name, observed on the main thread
	 * because the handler changes adapters and views. Only the album list is updated, whatever tab
	 * is showing: CANCLECOL removes albums with the event id, and COL appends the event's result
	 * cast to PersonCollSpecial. Any exception in the handler is caught and dropped.
	 */
	private void registerObservable() {
		commentObs = RxBusManager.getInstance().register(CommentEvent.class.getName(), CommentEvent.class);
		commentObs.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentEvent>() {
			@Override
			public void call(CommentEvent commentEvent) {
				try {
					CommentEvent.UpdataType type = commentEvent.getUpdataType();
					int id = commentEvent.getId();
					switch (type) {
						case CANCLECOL:
							for (int i = 0; i < personCollSpecials.size(); i++) {
								PersonCollSpecial item = personCollSpecials.get(i);
								if (item.getAlbum().getId() == id) {
									personCollSpecials.remove(i);
								}
							}
							specialListAdapter.clear();
							specialListAdapter.addAll(personCollSpecials);
							specialListAdapter.notifyDataSetChanged();
							// The empty state and footer removal apply only when the album tab is
							// the one showing.
							if ("special".equals(listTag) && personCollSpecials.size() == 0) {
								if (isAdd) {
									isAdd = false;
									personFunListView.getRefreshableView().removeFooterView(foot);
								}
								errorLoadLayout.isNoContent();
							}
							break;
						case COL:
							PersonCollSpecial result = (PersonCollSpecial)commentEvent.getResult();
							personCollSpecials.add(result);
							specialListAdapter.clear();
							specialListAdapter.addAll(personCollSpecials);
							// The list is pointed at the album adapter again only when that tab is
							// showing.
							if ("special".equals(listTag)) {
								personFunListView.setAdapter(specialListAdapter);
							}
							break;
					}
				}catch (Exception e){
				}
			}
		});
	}

	/**
	 * Unregisters the stream obtained in registerObservable; the null check covers a destroy
	 * before registration ran.
	 */
	private void unRegisterObservable() {
		if (commentObs !=null){
			RxBusManager.getInstance().unregister(CommentEvent.class.getName(),commentObs);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterObservable();
	}
}
