/*
 * Shows the signed-in user's own profile page: a list header with avatar, name, tag, follow and
 * fan counts and a president panel, and below it a pull-to-refresh list that switches between
 * notes, evaluations and themes. Each Volley POST is tagged with a TaskName, and its response
 * comes back through requestCompleted, which parses the fastjson body and refills the list of the
 * matching tab. On resume and on pull-down the profile request goes first, and only its success
 * fetches page 1 of the current tab; tab switches fetch the tab page directly. listTag, pagenum,
 * isPullUp, notContinue and isAdd are paging state shared by all tabs and reset on every switch or
 * reload. Broadcasts and an RxBus event update parts of the header from other screens.
 */
package com.tordetra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.adapter.PersonEvaListAdapter;
import com.tordetra.adapter.PersonNoteListAdapter;
import com.tordetra.adapter.PersonThemeListAdapter;
import com.tordetra.bean.PersonEva;
import com.tordetra.bean.PersonEvaData;
import com.tordetra.bean.PersonInfo;
import com.tordetra.bean.PersonNote;
import com.tordetra.bean.PersonNoteData;
import com.tordetra.bean.PersonTheme;
import com.tordetra.bean.PersonThemeData;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tordetra.view.SaveEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 我的主页
 */
public class MyPageActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley, PersonNoteListAdapter.NoteCallBack {
	/**
	 * Bundle key under which the president status is handed to the settings screen.
	 */
	private static final String PARAM_USERPRESIDENTSTATUS="param_userPresidentStatus";
	/**
	 * Static, and replaced by a new queue on every onCreate; every request method in this class
	 * posts through it.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * The queue created by this instance's onCreate, held apart from the shared static field.
	 */
	private RequestQueue ownRequestQueue;
	private MyPageActivity mActivity;
	/**
	 * Set by initDataPool on the placeholder note appended to the notes list; that item routes
	 * through ImageClick to the write page.
	 */
	private Uri addIconuri;// 直接添加新笔记的按钮
	private CircleImageView headImg;
	private MyTextView personNameTv, personLabTv, personFollsTv,
			personFollTv, personFansTv, personShowTv;
	private RelativeLayout myEditBtn, myCollBtn, msgBtn, iamPressBtn,
			becomePressLayout, myMembersLayout,myMoneysLayout;
	private RelativeLayout personNotesBtn, personEvasBtn, personThemesBtn;
	private PullToRefreshListView personFunListView;// 下拉listview
	private MyTextView itemNoteTv, itemEvaTv, itemThemeTv;
	private ImageView itemNoteLine, itemEvaLine, itemThemeLine;
	private ImageView settingBtn;
	private RelativeLayout myOrdersBtn;
	private RelativeLayout iamPressLayout;
	private MyTextView myMemBersNum;
	private MyTextView myMoneysNum;
	private MyTextView iamWhoTv;
	private MyTextView whoShareTv;
	private ImageView redLight;
	private RelativeLayout editBtn;
	private ImageView moreLine;
	/**
	 * True while the pending tab request is for a following page, false for page 1; response
	 * handlers use it to choose between appending and replacing.
	 */
	private boolean isPullUp = false;// 是否上拉加载
	/**
	 * Set once a following page returns fewer than 10 items; lastItemVisibleListener then requests
	 * nothing more until a tab switch, refresh or reload clears it.
	 */
	private boolean notContinue = false;// 是否停止加载
	/**
	 * One-based page counter shared by all three tabs; every tab switch, pull-down, reload and
	 * post-write refresh puts it back to 1.
	 */
	private int pagenum = 1;// 默认加载页数
	/**
	 * Holds "note", "eva" or "theme"; every tab-dependent branch compares against these literals,
	 * so any other value matches none of them.
	 */
	private String listTag = "note";// 默认加载笔记
	/**
	 * Null until the first successful profile response; click handlers that read it check for null
	 * first.
	 */
	PersonInfo personInfo;
	// listview
	private ArrayList<PersonNoteData> personNoteList;// 笔记数组
	/**
	 * One wrapper reused on every rebuild: its notes are set to personNotes and it is the only
	 * element of personNoteList, so the notes adapter receives a single item carrying all notes.
	 */
	private PersonNoteData personNoteObj;
	/**
	 * Cumulative notes over all loaded pages, plus the placeholder add item once it has been
	 * appended.
	 */
	private ArrayList<PersonNote> personNotes;
	private ArrayList<PersonEva> personEvas;// 评价数组
	private ArrayList<PersonTheme> personThemes;// 主题数组
	private PersonThemeListAdapter themesAdapter;
	private PersonEvaListAdapter evasAdapter;
	private PersonNoteListAdapter notesAdapter;
	private DisplayImageOptions options;// 头像
	/**
	 * Whether delete markers are shown on notes; toggled by editBtn and cleared on pull-down.
	 */
	private boolean isEdit = false;// 是否编辑笔记
	/**
	 * Request code for the diary detail page; onActivityResult takes no action for it.
	 */
	public final int followCode = 1000;
	public final int fansCode = 3000;
	/**
	 * Request code shared by the write page and the drafts page; onActivityResult reloads notes
	 * when either returns isSend true.
	 */
	public final int editCode = 4000;// 写游记
	
   /**
    * Set only after a successful profile response; the "loadMy" broadcast clears it. A failed
    * profile response leaves it false, so every later resume tries again.
    */
   private   boolean isLoad = false;//是否已加载数据
  
   /**
    * Request code for the follows and fans pages.
    */
   public final int nexusCode = 8000;
   private String nCode = "";
	private MyTextView mTv_become_pres;
	private MyTextView mTv_share_money;
	
	private RelativeLayout mRl_pres;
	private RelativeLayout mRl_i_am_pres;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_page_activity);
		mActivity = this;
		// A fresh queue per creation, published through the static field and remembered in
		// ownRequestQueue.
		mRequestQueue = Volley.newRequestQueue(this);// 创建请求
		ownRequestQueue = mRequestQueue;
		// Shared by the profile response and the updateUser broadcast, so both show the default
		// head while loading, on failure or for an empty URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.user_def_head)
				.showImageOnFail(R.mipmap.user_def_head)
				.showImageOnLoading(R.mipmap.user_def_head).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// The receiver touches headImg, personNameTv and redLight; initView assigns them later in
		// this same onCreate, before the main thread can deliver any broadcast.
		registerBoradcastReceiver();// 注册后台广播
		initView();
		// Subscribed after initView because its events call refreshView, which writes to header
		// views.
		registerObservable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("MyPageActivity");
		// Nothing reloads while logged out, and while logged in only when isLoad is false, so
		// returning from other screens keeps the list and its scroll state.
		if (session.isLogin()) {// 登录
			//在前台监听一次广播
			if(!isLoad){
				MobclickAgent.onEvent(this, "startMyPage");
				session.getUserId();
				session.getToken();
				editBtn.setVisibility(View.VISIBLE);
				// 默认值
				TextPaint notetp = itemNoteTv.getPaint();
				notetp.setFakeBoldText(true);
				TextPaint evatp = itemEvaTv.getPaint();
				evatp.setFakeBoldText(false);
				TextPaint themetp = itemThemeTv.getPaint();
				themetp.setFakeBoldText(false);
				itemNoteLine.setVisibility(View.VISIBLE);
				itemEvaLine.setVisibility(View.GONE);
				itemThemeLine.setVisibility(View.GONE);
				// Cleared so the placeholder note can be appended again to the fresh first page.
				isAdd = false;
				listTag = "note";
				isPullUp = false;
				notContinue = false;
				// 执行删除数据并刷新UI操作
				pagenum = 1;
				personNotes.clear();
				personNoteList.clear();
				notesAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(notesAdapter);
				// The note page itself is requested from the success branch of the profile
				// response.
				getPersonInfo();
			}
		}
	}

	/**
	 * Creates the lists and the three adapters; initView runs it first so no handler meets a null
	 * list.
	 */
	private void initDataPool() {
		personNoteList = new ArrayList<PersonNoteData>();
		personNoteObj = new PersonNoteData();
		personNotes = new ArrayList<PersonNote>();
		personEvas = new ArrayList<PersonEva>();
		personThemes = new ArrayList<PersonTheme>();
		themesAdapter = new PersonThemeListAdapter(this);
		evasAdapter = new PersonEvaListAdapter(this);
		notesAdapter = new PersonNoteListAdapter(this, this);// 自定义回调
		//添加笔记的数据
			addIconuri = Uri.parse("android.resource://"
					+ getResources().getResourcePackageName(
							R.drawable.my_camera_icon)
					+ "/"
					+ getResources().getResourceTypeName(
							R.drawable.my_camera_icon)
					+ "/"
					+ getResources().getResourceEntryName(
							R.drawable.my_camera_icon));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("MyPageActivity");
	}

	/**
	 * Binds the header row, wires click listeners on its buttons, attaches the header and adapter
	 * to the list and sets the refresh and paging listeners.
	 */
	private void initView() {
		initDataPool();
		// Inflated without a parent and added as the list header, so it scrolls with the list; the
		// lookups below search this header, not the activity.
		View head = getLayoutInflater().inflate(R.layout.my_page_list_head,
				null);
		
		mRl_pres = (RelativeLayout) head.findViewById(R.id.pres_layout);
		mTv_become_pres = (MyTextView) head.findViewById(R.id.tv_become_pres);
		mTv_share_money = (MyTextView) head.findViewById(R.id.share_moeny_tv);
		mRl_i_am_pres = (RelativeLayout) head.findViewById(R.id.i_am_pres_layout);
		
		mTv_become_pres.setOnClickListener(this);
		mTv_share_money.setOnClickListener(this);
		
		iamWhoTv = (MyTextView) head.findViewById(R.id.iam_who);
		whoShareTv = (MyTextView) head.findViewById(R.id.who_share);
	    redLight = (ImageView) head.findViewById(R.id.red_light);
	    // Initial unread dot from the session flag; the hasNewMsg broadcast updates it later.
	    if (MySession.getInstance().hasNewMessage()) {
			redLight.setVisibility(View.VISIBLE);
		} else {
			redLight.setVisibility(View.GONE);
		}
		// 我的收藏
		myCollBtn = (RelativeLayout) head.findViewById(R.id.me_eva_view);
		myCollBtn.setOnClickListener(this);
		// 我的草稿
		myEditBtn = (RelativeLayout) head.findViewById(R.id.me_theme_view);
		myEditBtn.setOnClickListener(this);
		// 消息
		msgBtn = (RelativeLayout) head.findViewById(R.id.me_msg_view);
		msgBtn.setOnClickListener(this);
		// 我的订单
		myOrdersBtn = (RelativeLayout) head.findViewById(R.id.me_order_view);
		myOrdersBtn.setOnClickListener(this);
		// 删除笔记
		editBtn = (RelativeLayout) head.findViewById(R.id.edit_view);
		editBtn.setOnClickListener(this);
		editCancelImage = (ImageView) head.findViewById(R.id.state_cancel_img);
		editImage = (ImageView) head.findViewById(R.id.state_edit_img);
		editTv = (MyTextView) head.findViewById(R.id.state_tv);
		moreLine = (ImageView) head.findViewById(R.id.more_line);
		// 个人头像
		headImg = (CircleImageView) head.findViewById(R.id.diary_item_user_head);
		headImg.setOnClickListener(this);
		// 读取名称
		personNameTv = (MyTextView) head.findViewById(R.id.diary_item_name);
		// 标签
		personLabTv = (MyTextView) head.findViewById(R.id.diary_item_label);
		// 关注
		personFollsTv = (MyTextView) head.findViewById(R.id.person_follows);
		personFollsTv.setOnClickListener(this);
		// 粉丝
		personFansTv = (MyTextView) head.findViewById(R.id.person_fans);
		personFansTv.setOnClickListener(this);
		// 笔记数
		personNotesBtn = (RelativeLayout) head.findViewById(R.id.item_note);
		personNotesBtn.setOnClickListener(this);
		// 评价数
		personEvasBtn = (RelativeLayout) head.findViewById(R.id.item_eva);
		personEvasBtn.setOnClickListener(this);
		// 主题数
		personThemesBtn = (RelativeLayout) head.findViewById(R.id.item_theme);
		personThemesBtn.setOnClickListener(this);
		// 默认状态
		itemNoteTv = (MyTextView) head.findViewById(R.id.item_note_tv);
		// All three tab labels start bold here; the first logged-in onResume sets the evaluation
		// and theme labels back to normal.
		TextPaint notetp = itemNoteTv.getPaint();
		notetp.setFakeBoldText(true);
		itemEvaTv = (MyTextView) head.findViewById(R.id.item_eva_tv);
		TextPaint evatp = itemEvaTv.getPaint();
		evatp.setFakeBoldText(true);
		itemThemeTv = (MyTextView) head.findViewById(R.id.item_theme_tv);
		TextPaint themetp = itemThemeTv.getPaint();
		themetp.setFakeBoldText(true);
		// 下划线
		itemNoteLine = (ImageView) head.findViewById(R.id.item_note_line);
		itemNoteLine.setVisibility(View.VISIBLE);
		itemEvaLine = (ImageView) head.findViewById(R.id.item_eva_line);
		itemEvaLine.setVisibility(View.GONE);
		itemThemeLine = (ImageView) head.findViewById(R.id.item_theme_line);
		itemThemeLine.setVisibility(View.GONE);
		// 我是盟主的界面
		iamPressLayout = (RelativeLayout) head.findViewById(R.id.i_am_pres_layout);
		// 成为盟主
		becomePressLayout = (RelativeLayout) head.findViewById(R.id.become_pres_layout);
		becomePressLayout.setOnClickListener(this);
		// 盟主馆	
		iamPressBtn = (RelativeLayout) head.findViewById(R.id.i_pres_msg_layout);
		iamPressBtn.setOnClickListener(this);
		// 成员
		myMembersLayout = (RelativeLayout) head
				.findViewById(R.id.my_members_layout);
		myMembersLayout.setOnClickListener(this);
		// 收益
		myMoneysLayout = (RelativeLayout) head
				.findViewById(R.id.my_moneys_layout);
		myMoneysLayout.setOnClickListener(this);
		// 成员数
		myMemBersNum = (MyTextView) head.findViewById(R.id.my_members_num);
		// 收益数
		myMoneysNum = (MyTextView) head.findViewById(R.id.my_moneys_make);
		
		// The settings button and the list belong to the activity layout, not to the header.
		settingBtn=(ImageView) findViewById(R.id.go_setting);
		settingBtn.setOnClickListener(this);
		personFunListView = (PullToRefreshListView) findViewById(R.id.my_fun_list_view);
		personFunListView.setFocusable(false);
		//添加头部
		personFunListView.getRefreshableView().addHeaderView(head);
		// 设置adapter
		if ("note".equals(listTag)) {
			// 填入数据适配器
			personFunListView.getRefreshableView()
					.setAdapter(notesAdapter);
		} else if ("eva".equals(listTag)) {
			// 填入数据适配器
			personFunListView.getRefreshableView().setAdapter(evasAdapter);
		} else if ("theme".equals(listTag)) {
			// 填入数据适配器
			personFunListView.getRefreshableView().setAdapter(
					themesAdapter);
		}
		// 设置下拉监控
		personFunListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down: leaves edit mode, resets paging, clears the current tab's
						// data, then refetches the profile, whose success reloads page 1 of that
						// tab; isPullUp false makes the handler replace rather than append.
						isPullUp = false;
						pagenum = 1;
						// 取消
						isEdit = false;
						editImage.setVisibility(View.VISIBLE);
						editCancelImage.setVisibility(View.INVISIBLE);
						editTv.setText("编辑");
						// Allows the placeholder note to be appended again to the reloaded first
						// page.
						isAdd = false;
						if ("note".equals(listTag)) {
							// 执行删除数据并刷新UI操作
							personNotes.clear();
							personNoteList.clear();
							notesAdapter.clear();
						} else if ("eva".equals(listTag)) {
							// 执行删除数据并刷新UI操作
							personEvas.clear();
							evasAdapter.clear();
						} else if ("theme".equals(listTag)) {
							// 执行删除数据并刷新UI操作
							personThemes.clear();
							themesAdapter.clear();
						}
						getPersonInfo();
					}
				});
		// 添加上拉监听
		personFunListView.setOnLastItemVisibleListener(lastItemVisibleListener);
	}
	
	// 获取用户信息
	private void getPersonInfo() {
		// 提交参数
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// personId and userId are both the session user, so the server returns this user's own
		// space; the option value asks for follow, publish and president data, which feed the
		// header counts and refreshView.
		VolleyRequest.JSONRequestPost(TaskName.PERSON_INFO, mRequestQueue,"https://api.shop.example/"
				+ "user/user_space_info.html?personId=" + userId + "&userId="
				+ userId+"&option=follow|publish|president", ChangeUtil.Map2Json(map), this);
	}

	private void getPushPersonNotes(int page) {
		// 提交参数
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// Page size 10 in the URL matches the 10-item thresholds in the response handlers and in
		// lastItemVisibleListener; changing one without the others breaks end-of-list detection.
		VolleyRequest.JSONRequestPost(TaskName.MY_NOTES, mRequestQueue,"https://api.shop.example/"
				+ "my_note_list.html?limit=10" + "&page=" + page + "&userId="
				+ userId + "&status=3", ChangeUtil.Map2Json(map),
				this);
	}

	private void getPushPersonEvas(int page) {
		// 提交参数
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String url="https://api.shop.example/"
				+ "evaluation/my_evaluation_list.html?limit=10" + "&page=" + page
				+ "&userId=" + userId+ "&personId=" + userId;
		// Handled under MY_EVAS in requestCompleted, with the same 10-item page size.
		VolleyRequest.JSONRequestPost(TaskName.MY_EVAS, mRequestQueue,"https://api.shop.example/"
				+ "evaluation/my_evaluation_list.html?limit=10" + "&page=" + page
				+ "&userId=" + userId, ChangeUtil.Map2Json(map),
				this);
	}

	private void getPushPersonThemes(int page) {
		// 提交参数
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// Handled under MY_THEMES in requestCompleted, with the same 10-item page size.
		VolleyRequest.JSONRequestPost(TaskName.MY_THEMES, mRequestQueue,"https://api.shop.example/"
				+ "topic/my_topic_list.html?limit=10" + "&page=" + page
				+ "&userId=" + userId, ChangeUtil.Map2Json(map),
				this);
	}

	/**
	 * Sends the session token with the note id; the response is matched back to the note through
	 * delId, set by delNoteBtn.
	 */
	private void delNote(int id) {
		// 提交参数
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String token = session.getToken();
		VolleyRequest.JSONRequestPost(TaskName.DEL_NOTE, mRequestQueue,"https://api.shop.example/"
				+ "note/delete_note.html?userId=" + userId + "&id=" + id
				+ "&token=" + token + "&s=" + 1,
				ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	private MyTextView editTv;
	private ImageView editImage;
	private ImageView editCancelImage;
	/**
	 * True once the placeholder note has been appended for the current load, so that later pages
	 * don't add a second one.
	 */
	private boolean isAdd = false;// 是否插入列表

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Dispatches by task name; each branch checks that code equals "success", otherwise shows
		// the server message as a toast and returns with the lists unchanged.
		if (TaskName.PERSON_INFO.equals(task_name)) {// 用户信息加载
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// Marks the page loaded only after a success, so onResume won't repeat the load.
			isLoad=true;
			String personString = json.getString("model");
			personInfo = JSON.parseObject(personString, PersonInfo.class);
			// 装入内容
			imageLoader.displayImage(personInfo.getUserAvatar(), headImg,
					options);
			personNameTv.setText(personInfo.getUserName());
			//更新盟主类型
			int userPresidentStatus = personInfo.getUserPresidentStatus();
			// Shows either the president panel or the become-president entry, based on the status
			// from this response.
			refreshView(userPresidentStatus);
			//更新标签
			if (personInfo.getUserTagValue() != null
					&& !"".equals(personInfo.getUserTagValue())) {
				personLabTv.setVisibility(View.VISIBLE);
				personLabTv.setText(personInfo.getUserTagValue());
			} else {
				personLabTv.setVisibility(View.INVISIBLE);
			}
			personFollsTv.setText(personInfo.getFollowNum() + "关注");
			personFansTv.setText(personInfo.getFanNum() + "粉丝");
			int puhEvaNum = personInfo.getPublishEvaluationNum();
			int puhThemeNum = personInfo.getPublishTopicNum();
			// Tab buttons with a zero count are hidden but keep their space; the divider is hidden
			// only when both counts are zero.
			if (puhEvaNum == 0) {
				personEvasBtn.setVisibility(View.INVISIBLE);
			} else {
				personEvasBtn.setVisibility(View.VISIBLE);
			}
			if (puhThemeNum == 0) {
				personThemesBtn.setVisibility(View.INVISIBLE);
			} else {
				personThemesBtn.setVisibility(View.VISIBLE);
			}
			if (puhEvaNum == 0 && puhThemeNum == 0) {
				moreLine.setVisibility(View.INVISIBLE);
			} else {
				moreLine.setVisibility(View.VISIBLE);
			}
			// 按当前列表刷新
			if ("note".equals(listTag)) {
				getPushPersonNotes(pagenum);// 获取笔记数据
			} else if("eva".equals(listTag)){
				getPushPersonEvas(pagenum);// 获取评价数据
			} else if("theme".equals(listTag)){
				getPushPersonThemes(pagenum);// 获取主题数据
			}
		}

		// 我的笔记
		if (TaskName.MY_NOTES.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			String personString = json.getString("model");
			PersonNoteData personNoteData = JSON.parseObject(personString,
					PersonNoteData.class);
			List<PersonNote> listDate = new ArrayList<PersonNote>();
			listDate = personNoteData.getNotes();
			// Example: a first page of 7 notes, not pulling up, clears the adapter, then gets the
			// placeholder appended below, giving 8 items.
			if (listDate.size() > 0) {
				// First page: personNotes itself was already cleared by whoever started the load,
				// so only the wrapper list and adapter are emptied here.
				if (!isPullUp) {// 下拉
					notContinue = false;
					personNoteList.clear();
					notesAdapter.clear();
				} else {// 上拉
					// 是否允许加载
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
						// 添加一个item
						if (!isAdd) {
							isAdd = true;
							PersonNote note = new PersonNote();
							note.setUri(addIconuri);
							listDate.add(note);
						}
					}
				}
				if(listDate!=null&&listDate.size()>0){
					// 是否有多余数据
					if (!notContinue && !isPullUp && listDate.size() < 10) {
						if (!isAdd) {
							isAdd = true;
							PersonNote note = new PersonNote();
							note.setUri(addIconuri);
							listDate.add(note);
						}
					}
					personNotes.addAll(listDate);//添加到listview
				}
				// Rebuilds the single wrapper so the adapter always shows the whole cumulative
				// list.
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();// 清空UI数据源
				notesAdapter.addAll(personNoteList);// 加载新数据
				notesAdapter.notifyDataSetChanged();// 刷新数据
				personFunListView.onRefreshComplete();// 结束刷新
				editBtn.setVisibility(View.VISIBLE);
			} else {
				// An empty page still gets the placeholder once; on an empty first page the list
				// holds only that item and the edit button is hidden, while on a following page it
				// stays visible.
				if (!isAdd) {
					isAdd = true;
					PersonNote note = new PersonNote();
					note.setUri(addIconuri);
					listDate.add(note);
				}
				personNotes.addAll(listDate);//添加到listview
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();// 清空UI数据源
				notesAdapter.addAll(personNoteList);// 加载新数据
				notesAdapter.notifyDataSetChanged();// 刷新数据
				personFunListView.onRefreshComplete();// 结束刷新
				editBtn.setVisibility(isPullUp ? View.VISIBLE : View.INVISIBLE);
			}
		}
		// 我的评价
		if (TaskName.MY_EVAS.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			String personEvaString = json.getString("model");
			PersonEvaData personEvaData = JSON.parseObject(personEvaString,
					PersonEvaData.class);
			List<PersonEva> listDate = new ArrayList<PersonEva>();
			listDate = personEvaData.getEvaluations();

			// An empty page on the evaluation tab leaves the shown items as they are and only
			// ends the refresh and hides the edit button.
			if (listDate.size() > 0) {
				if (!isPullUp) {// 下拉
					notContinue = false;
					personEvas.clear();
					evasAdapter.clear();
				} else {// 上拉
					// 是否允许加载
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
					}
				}
				if(listDate!=null&&listDate.size()>0){
					personEvas.addAll(listDate);//添加到listview
				}
				// The adapter is refilled with the whole cumulative list each time rather than
				// given only the new page.
				evasAdapter.clear();// 清空UI数据源
				evasAdapter.addAll(personEvas);// 加载新数据
				evasAdapter.notifyDataSetChanged();// 刷新数据
				personFunListView.onRefreshComplete();// 结束刷新
				editBtn.setVisibility(View.VISIBLE);
			}else {
				personFunListView.onRefreshComplete();// 结束刷新
				editBtn.setVisibility(View.INVISIBLE);
			}
		   
		}
		// 我的主题
		if (TaskName.MY_THEMES.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			String personThemeString = json.getString("model");
			PersonThemeData personThemeData = JSON.parseObject(
					personThemeString, PersonThemeData.class);
			List<PersonTheme> listDate = new ArrayList<PersonTheme>();
			listDate = personThemeData.getTopics();
		
			// An empty page on the theme tab leaves the shown items as they are and only ends the
			// refresh and hides the edit button.
			if (listDate.size() > 0) {
				// First theme page: clears the cumulative list before this page is added.
				if (!isPullUp) {// 下拉
					notContinue = false;
					personThemes.clear();
					themesAdapter.clear();
				} else {// 上拉
					// 是否允许加载
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
					}
				}
				if(listDate!=null&&listDate.size()>0){
					personThemes.addAll(listDate);//添加到listview
				}
				// Refills the adapter with every theme loaded so far.
				themesAdapter.clear();// 清空UI数据源
				themesAdapter.addAll(personThemes);// 加载新数据
				themesAdapter.notifyDataSetChanged();// 刷新数据
				personFunListView.onRefreshComplete();// 结束刷新
				editBtn.setVisibility(View.VISIBLE);
			}else {
				personFunListView.onRefreshComplete();// 结束刷新
				editBtn.setVisibility(View.INVISIBLE);
			}
		}
		// 删除笔记
		if (TaskName.DEL_NOTE.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// The analytics event carries delId, the id saved when the delete was requested.
			HashMap<String, String> map = new HashMap<>();
			map.put("noteId", String.valueOf(delId));
			MobclickAgent.onEvent(mActivity, "myDelNote",map);
			Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
			// 刷新列表
			for (int i = personNotes.size() - 1; i >= 0; i--) {
				PersonNote note = personNotes.get(i);
				if (delId == note.getId()) {
					personNotes.remove(i);
				}
			}
			// Updates the shown notes locally without refetching, so pagenum keeps its value.
			personNoteObj.setNotes(personNotes);
			personNoteList.clear();
			personNoteList.add(personNoteObj);
			notesAdapter.clear();// 清空UI数据源
			notesAdapter.addAll(personNoteList);// 加载新数据
			notesAdapter.notifyDataSetChanged();// 刷新数据
		}
	}
	
	
	/**
	 * Status 2 shows the president panel with member count, total income, level title and
	 * referrer; any other status shows the become-president entry instead.
	 */
	private void refreshView(int userPresidentStatus) {
		if(userPresidentStatus == 2){//我是盟主
			iamPressLayout.setVisibility(View.VISIBLE);
			becomePressLayout.setVisibility(View.GONE);
			// Concatenating with an empty string turns the numbers into text for the labels.
			myMemBersNum.setText(personInfo.getPresidentNum()+"");
			myMoneysNum.setText(personInfo.getUserIncomeTotal()+"");
			
			int userPresidentLevel = personInfo.getUserPresidentLevel();
			// Levels 0, 1 and 2 each pick a title; any other level leaves the previous text in
			// place.
			switch (userPresidentLevel) {
			case 0:
				iamWhoTv.setText("我是社长");
				break;
			case 1:
				iamWhoTv.setText("我是总监");
				break;
			case 2:
				iamWhoTv.setText("我是合伙人");
				break;
			}
			String whoShareStrng = personInfo.getUserSuperiorName();
			// A null or empty superior name is shown as the official referrer.
			if(whoShareStrng == null || "".equals(whoShareStrng)){
				String whoShare="您是由 ["+"官方"+"] 推荐";
				SpannableStringBuilder builderText = new SpannableStringBuilder(whoShare);
				ForegroundColorSpan redText = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.grey_666666));
				// The grey span runs from '[' through ']' inclusive. Example: name "A" gives "您是由
				// [A] 推荐", '[' at index 4 and ']' at 6, so the span is 4 to 7. A name that itself
				// contains ']' ends the span at that character.
				builderText.setSpan(redText, whoShare.indexOf("["),whoShare.indexOf("]")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				whoShareTv.setText(builderText);
			}else {
				String whoShare="您是由 ["+whoShareStrng+"] 推荐";
				SpannableStringBuilder builderText = new SpannableStringBuilder(whoShare);
				ForegroundColorSpan redText = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.grey_666666));
				builderText.setSpan(redText, whoShare.indexOf("["),whoShare.indexOf("]")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				whoShareTv.setText(builderText);
			}
			
		}else {//我不是盟主
			iamPressLayout.setVisibility(View.GONE);
			becomePressLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes no action on a network error.
	 */
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

	/**
	 * Requests the next page of the current tab when the last item comes into view.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if ("note".equals(listTag)) {
				if (!notContinue) {
					// Needs at least 10 loaded items. Example: 10 notes loaded, paging not
					// stopped, so pagenum goes from 1 to 2 and page 2 is requested with isPullUp
					// true.
					if (personNotes.size() >= 10) {// 加载更多
						isPullUp = true;
						pagenum++;
						getPushPersonNotes(pagenum);
					}
				}
			} else if ("eva".equals(listTag)) {
				if (!notContinue) {
					if (personEvas.size() >= 10) {// 加载更多
						isPullUp = true;
						pagenum++;
						getPushPersonEvas(pagenum);
					}
				}
			} else if ("theme".equals(listTag)) {
				if (!notContinue) {
					if (personThemes.size() >= 10) {// 加载更多
						isPullUp = true;
						pagenum++;
						getPushPersonThemes(pagenum);
					}
				}
			}
		}
	};

	/**
	 * Id of the note whose deletion is pending; only one is tracked, so a second delete before the
	 * first response overwrites it.
	 */
	private int delId;

	@Override
	public void delNoteBtn(PersonNote item) {
		int id = item.getId();
		delId = id;
		delNote(id);
	}

	@Override
	public void ImageClick(PersonNote item) {
		int itemId = item.getId();
		String imageUrl = item.getImage();
		// 判断是否跳转到列表还是游记编辑页
		if (imageUrl == null || !imageUrl.startsWith("http")) {
			// 跳转到 写游记
			MobclickAgent.onEvent(mActivity, "myPageNoteInter");
			Intent intent = new Intent(mActivity, WriteDiaryPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("rush", "yes");
			intent.putExtras(bundle);
			startActivityForResult(intent, editCode);
		} else {
			// 跳转到 游记详情
			HashMap<String, String> map = new HashMap<>();
			map.put("diaryId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "myPageNoteItemCLick",map);
			Intent intent = new Intent(mActivity, DiaryInfoPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("diaryId", itemId);
			intent.putExtras(bundle);
			startActivityForResult(intent, followCode);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab button acts only when its tab isn't already current, so tapping the current tab
		// does nothing.
		if (v == personNotesBtn) {// 笔记
			MobclickAgent.onEvent(mActivity, "myPageNoteClick");
			if (!"note".equals(listTag)) {
				// 显示游记
				editBtn.setVisibility(View.VISIBLE);
				itemNoteTv.setTextColor(getResources().getColor(
						R.color.black_754c24));
				itemNoteTv.getPaint().setFakeBoldText(true);
				itemEvaTv.setTextColor(getResources().getColor(
						R.color.grey_666666));
				itemEvaTv.getPaint().setFakeBoldText(false);
				itemThemeTv.setTextColor(getResources().getColor(
						R.color.grey_666666));
				itemThemeTv.getPaint().setFakeBoldText(false);
				itemNoteLine.setVisibility(View.VISIBLE);
				itemEvaLine.setVisibility(View.GONE);
				itemThemeLine.setVisibility(View.GONE);
				isAdd =  false;
				listTag = "note";
				isPullUp = false;
				notContinue = false;
				// 执行删除数据并刷新UI操作
				pagenum = 1;
				personNotes.clear();
				personNoteList.clear();
				notesAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(notesAdapter);
				getPushPersonNotes(pagenum);
			}
		} else if (v == personEvasBtn) {
			MobclickAgent.onEvent(mActivity, "myPageEvaClick");
			// 评价
			if (!"eva".equals(listTag)) {
				// 显示
				editBtn.setVisibility(View.INVISIBLE);
				itemNoteTv.setTextColor(getResources().getColor(
						R.color.grey_666666));
				itemNoteTv.getPaint().setFakeBoldText(false);
				itemEvaTv.setTextColor(getResources()
						.getColor(R.color.black_754c24));
				itemEvaTv.getPaint().setFakeBoldText(true);
				itemThemeTv.setTextColor(getResources().getColor(
						R.color.grey_666666));
				itemThemeTv.getPaint().setFakeBoldText(false);
				itemNoteLine.setVisibility(View.GONE);
				itemEvaLine.setVisibility(View.VISIBLE);
				itemThemeLine.setVisibility(View.GONE);
				isAdd =  false;
				listTag = "eva";
				isPullUp = false;
				notContinue = false;
				// 执行删除数据并刷新UI操作
				pagenum = 1;
				personEvas.clear();
				evasAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(evasAdapter);
				getPushPersonEvas(pagenum);
			}
		} else if (v == personThemesBtn) {
			MobclickAgent.onEvent(mActivity, "myPageThemeClick");
			// 主题
			if (!"theme".equals(listTag)) {
				// 显示
				editBtn.setVisibility(View.INVISIBLE);
				itemNoteTv.setTextColor(getResources().getColor(
						R.color.grey_666666));
				itemNoteTv.getPaint().setFakeBoldText(false);
				itemEvaTv.setTextColor(getResources().getColor(
						R.color.grey_666666));
				itemEvaTv.getPaint().setFakeBoldText(false);
				itemThemeTv.setTextColor(getResources().getColor(
						R.color.black_754c24));
				itemThemeTv.getPaint().setFakeBoldText(true);
				itemNoteLine.setVisibility(View.GONE);
				itemEvaLine.setVisibility(View.GONE);
				itemThemeLine.setVisibility(View.VISIBLE);
				isAdd =  false;
				listTag = "theme";
				isPullUp = false;
				notContinue = false;
				// 执行删除数据并刷新UI操作
				pagenum = 1;
				personThemes.clear();
				themesAdapter.clear();
				personFunListView.getRefreshableView()
						.setAdapter(themesAdapter);
				getPushPersonThemes(pagenum);
			}
		} else if (v == myCollBtn) {// 我收藏的
			MobclickAgent.onEvent(mActivity, "myPageGoToColl");
			jumpTo(MyCollPageActivity.class);
		} else if (v == myEditBtn) {// 我的草稿
			MobclickAgent.onEvent(mActivity, "myPageGoToDraft");
			Intent intent = new Intent(mActivity, MyDraftPageActivity.class);
			startActivityForResult(intent, editCode);
		} else if (v == editBtn) {
			// 编辑
			if (!isEdit) {
				MobclickAgent.onEvent(mActivity, "myPageEditYes");
				isEdit = true;
				for (int i = 0; i < personNotes.size(); i++) {
					personNotes.get(i).setShowDel(true);
				}
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();// 清空UI数据源
				notesAdapter.addAll(personNoteList);// 加载新数据
				notesAdapter.notifyDataSetChanged();// 刷新数据
				editImage.setVisibility(View.INVISIBLE);
				editCancelImage.setVisibility(View.VISIBLE);
				editTv.setText("取消");
			} else {
				MobclickAgent.onEvent(mActivity, "myPageEditNo");
				isEdit = false;
				// Turns the delete markers off on every entry and restores the edit label.
				for (int i = 0; i < personNotes.size(); i++) {
					personNotes.get(i).setShowDel(false);
				}
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();// 清空UI数据源
				notesAdapter.addAll(personNoteList);// 加载新数据
				notesAdapter.notifyDataSetChanged();// 刷新数据
				editImage.setVisibility(View.VISIBLE);
				editCancelImage.setVisibility(View.INVISIBLE);
				editTv.setText("编辑");
			}
		} else if (v == settingBtn) {
			MobclickAgent.onEvent(mActivity, "myPageGoToSetting");
			// Ignored until the profile has loaded, because the status passed on comes from
			// personInfo.
			if(personInfo != null){
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_USERPRESIDENTSTATUS, personInfo.getUserPresidentStatus());
				jumpTo(SettingActivity.class,bundle);
			}
		} else if (v == personFollsTv) {// 关注
			nCode = "followCode";
			MobclickAgent.onEvent(mActivity, "myPageGoToFolls");
			// Opens the follows list for the session user; the count is 0 when the profile hasn't
			// loaded.
			Intent intent = new Intent(mActivity, PersonMorePageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("personId", session.getUserId());
			bundle.putString("nexusType", "follows");
			bundle.putString("showView", "nexus");
			bundle.putString("startType", "nexus");
			if(personInfo != null){
					bundle.putInt("count", personInfo.getFollowNum());
			}else {
				bundle.putInt("count", 0);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent,nexusCode);
		} else if (v == personFansTv) {// 粉丝
			nCode = "nexusCode";
			MobclickAgent.onEvent(mActivity, "myPageGoToFans");
			// Opens the fans list; the count is 0 when the profile hasn't loaded.
			Intent intent = new Intent(mActivity, PersonMorePageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("personId", session.getUserId());
			bundle.putString("nexusType", "fans");
			bundle.putString("showView", "nexus");
			bundle.putString("startType", "nexus");
			if(personInfo != null){
				bundle.putInt("count", personInfo.getFanNum());
			}else {
				bundle.putInt("count", 0);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent,nexusCode);
		} 
		
		else if(v==msgBtn){
			jumpTo(MessagePageActivity.class);
		}
		
		else if(v==headImg){
			jumpTo(UserInfoActivity.class);
		} else if (v == myOrdersBtn) {
			// The orders screen is told it was opened from this page.
			Bundle b = new Bundle();
			b.putString("from", "me");
			HashMap<String, String> map = new HashMap<>();
			MobclickAgent.onEvent(mActivity, "ordersTab",map);
			jumpTo(MyOrdersActivity.class,b);
		}else if(v == becomePressLayout){//成为盟主
			ApplyProprieterActivity.start(this);
		}else if(v == iamPressBtn){//盟主馆
			if(personInfo != null){
				// Opens the QR page only once the profile has loaded, since it is handed
				// personInfo.
				QRCodeActivity.start(this, personInfo);
			}
		}else if(v == myMembersLayout){//我的成员
			MyMembersActivity.start(this);
		}else if(v == myMoneysLayout){//赚钱
			MyRewardsActivity.start(this);
		}
		
		 
	}

	// 注册后台回调方法
	IntentFilter myIntentFilter;

	/**
	 * Listens for three actions; onDestroy unregisters the same receiver.
	 */
	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("loadMy");// 重启后台数据
		myIntentFilter.addAction("updateUser");// 更新用户信息
		myIntentFilter.addAction("hasNewMsg");// 未读消息
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Only clears the flag; the full reload happens at the next logged-in onResume.
			if(action.equals("loadMy")){
				isLoad=false;
			}
			if(action.equals("updateUser")){
				String headUrl = intent.getStringExtra("headUrl");
				String userName = intent.getStringExtra("userName");
			
				
				// A null or empty headUrl keeps the current avatar; a null userName keeps the
				// name, but an empty one is applied.
				if (headUrl != null && !"".equals(headUrl)) {
					imageLoader.displayImage(headUrl, headImg,
							options);
				}
				if(userName!=null){
					personNameTv.setText(userName);
				}
			}
			if(action.equals("hasNewMsg")){//未读消息
				// Reads the session flag rather than intent extras, so the dot follows the session
				// state.
				boolean hasNew= MySession.getInstance().hasNewMessage();
				if(hasNew){
					redLight.setVisibility(View.VISIBLE);
				}else {
					redLight.setVisibility(View.GONE);
				}
			}
			
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering the receiver and RxBus subscriber stops callbacks into this destroyed
		// page's views.
		unregisterReceiver(mBroadcastReceiver);
		unRegisterObservable();//取消订阅
		// Stops the queue this page made, not one a newer page may already hold in mRequestQueue.
		ownRequestQueue.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only editCode results are handled.
		switch (requestCode) {
		case editCode:
			// data is null when the started screen finishes without a result intent.
			if(data != null){
			boolean isSend=data.getBooleanExtra("isSend", false);
			if(isSend){
				// Reloads only while the notes tab is current; the notes adapter is already
				// attached, so it isn't reattached here.
				if ("note".equals(listTag)) {
					isAdd=false;
					isPullUp=false;
					pagenum=1;
					personNotes.clear();
					personNoteList.clear();
					notesAdapter.clear();
					getPushPersonNotes(pagenum);
				}
			}
			}
			break;
		}
		
	}
	/**
	 * Time of the last back press that showed the exit prompt.
	 */
	private long exitTime = 0;
	/**
	 * 退出程序
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: the first press, with exitTime 0, shows the prompt; a second press 1500 ms
			// later exits; one 2500 ms later shows the prompt again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return true;
			}
			MobclickAgent.onKillProcess(this);
			SystemUtil.exit(this);
		}
		// Consumes the menu key so no menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private Observable<SaveEvent> saveEventObservable;//更新订阅者
	/**
	 * RxBus注销订阅者
	 */
	private void unRegisterObservable() {
		// Guards against a subscriber that was never registered.
		if (saveEventObservable != null)
			RxBusManager.getInstance().unregister(SaveEvent.class.getName(), saveEventObservable);
	}


	/**
	 * RxBus订阅者
	 */
	private void registerObservable() {
		// Registered under the event class name; unRegisterObservable has to pass the same name
		// and this same observable.
		saveEventObservable = RxBusManager.getInstance().register(SaveEvent.class.getName(), SaveEvent.class);
		saveEventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SaveEvent>() {
			@Override
			public void call(SaveEvent saveEvent) {
				try {
					SaveEvent.UpdataType type=saveEvent.getUpdataType();
					// The result is cast to Integer; any exception here, such as a result of
					// another type, is caught and dropped.
					int state =((Integer) saveEvent.getResult()).intValue();
					switch (type) {
					// Only SAVEPROPRIETER is handled; its result is used as the president status,
					// so 2 shows the president panel.
					case SAVEPROPRIETER:
						refreshView(state);
						break;
					}
				} catch (Exception e) { 
				}
			}
		});
	}
	
}
