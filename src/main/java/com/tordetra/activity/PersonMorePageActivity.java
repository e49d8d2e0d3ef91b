/*
 * Shows one user's space page and that user's fans or follows list inside a single activity,
 * switching between a person view (profile header plus a tabbed list of published or collected
 * notes, evaluations, topics and albums) and a nexus view (a paged list of users). Every server
 * call is a Volley POST with this activity as the listener, and requestCompleted dispatches on the
 * task name; a profile reply chains straight into page 1 of the current tab. The shared fields
 * showView, showTag, listTag, pagenum, isPullUp and notContinue decide which request goes out and
 * how its reply is merged, so any view or tab switch must reset them together. Moving from a list
 * row to a person, or from a person to a list, pushes ids onto two index-keyed stacks kept in the
 * session. The back button and the back key pop those stacks, and when both are empty the activity
 * finishes with a result code.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.RestoreBeforeReply;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.talbetra.view.TitlePopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.adapter.PersonCollEvaListAdapter;
import com.tordetra.adapter.PersonCollNoteListAdapter;
import com.tordetra.adapter.PersonCollSpecialListAdapter;
import com.tordetra.adapter.PersonCollThemeListAdapter;
import com.tordetra.adapter.PersonEvaListAdapter;
import com.tordetra.adapter.PersonNexusListAdapter;
import com.tordetra.adapter.PersonNoteListAdapter;
import com.tordetra.adapter.PersonThemeListAdapter;
import com.tordetra.bean.PersonCollEva;
import com.tordetra.bean.PersonCollEvaData;
import com.tordetra.bean.PersonCollNote;
import com.tordetra.bean.PersonCollNoteData;
import com.tordetra.bean.PersonCollSpecial;
import com.tordetra.bean.PersonCollSpecialData;
import com.tordetra.bean.PersonCollTheme;
import com.tordetra.bean.PersonCollThemeData;
import com.tordetra.bean.PersonEva;
import com.tordetra.bean.PersonEvaData;
import com.tordetra.bean.PersonInfo;
import com.tordetra.bean.PersonNexus;
import com.tordetra.bean.PersonNexusData;
import com.tordetra.bean.PersonNote;
import com.tordetra.bean.PersonNoteData;
import com.tordetra.bean.PersonTheme;
import com.tordetra.bean.PersonThemeData;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 本类用于显示例如关注某人，某人的好友列表
 */

public class PersonMorePageActivity extends BaseActivity implements View.OnClickListener,ISupportVolley,
PersonNoteListAdapter.NoteCallBack,TitlePopup.PoppCallBack,PersonCollNoteListAdapter.NoteCollCallBack,
PersonCollEvaListAdapter.EvaCollCallBack,PersonCollThemeListAdapter.ThemeCollCallBack,PersonNexusListAdapter.NexusCallBack,
PersonCollSpecialListAdapter.SpecialCollCallBack{

	/**
	 * Every request method in this class sends through this queue; onCreate and onResume point it
	 * at this instance's own queue.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * The queue this instance created. onDestroy stops this one rather than mRequestQueue, so
	 * stopping never hits a queue that another instance has since installed in the static field.
	 */
	private RequestQueue ownRequestQueue;
	private ImageView goBack,moreLine,specialMoreLine;
	private MyTextView personTitleTv;
	private ImageView shareBtn;
	/**
	 * True while the pending list request is a load-more page. Replies then append to the backing
	 * list instead of replacing it, and a failed load-more rolls pagenum back.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a load-more page returns fewer than 10 rows, or once any page returns none. It
	 * blocks both last-item listeners until a refresh, tab switch or view switch clears it.
	 */
	private boolean notContinue = false;
	/**
	 * One page counter shared by whichever list is on screen. Every refresh, tab switch, mode
	 * switch and view switch resets it to 1 before requesting.
	 */
	private int pagenum = 1;
	/**
	 * The signed-in user's id, read once in onCreate. It is compared with personId to choose the
	 * "my" or "his" list titles and to hide the follow button on the user's own profile.
	 */
	private int userId;
	/**
	 * Whose profile or list is on screen. It changes as the user drills into rows and is restored
	 * from the session stacks on back.
	 */
	private int personId;
	/**
	 * Starts from the "count" extra and moves by one on each successful follow (+1) or cancel
	 * (-1). It is handed back with nexusCode when the page was opened from a nexus list.
	 */
	private int count;
	/**
	 * The "position" extra, returned unchanged with personCode so the caller can update the row it
	 * launched from.
	 */
	private int pos;
	/**
	 * The selected tab: "note", "eva", "theme" or "special". Together with showTag it picks the
	 * adapter, the request and the reply branch.
	 */
	private String listTag = "note";
	/**
	 * "push" for what the person published, "coll" for what the person collected. The title popup
	 * switches it through showBtnCall and collBtnCall.
	 */
	private String showTag = "push"; 
	/**
	 * "person" or "nexus". It picks the visible container and the way back navigation behaves.
	 */
	private String showView = "person";
	/**
	 * "fans" or "follows". It picks the endpoint in getNexusList and the list title.
	 */
	private String nexusType;
	/**
	 * startNexus and startId keep the launch values, so back can restore the first list when the
	 * page was opened from a nexus list and both stacks have emptied.
	 */
	private String startNexus;
	private int startId;
	private PersonMorePageActivity mActivity;
	private TitlePopup titlePopup;
	private ImageView personAllow,itemNoteLine,itemEvaLine,itemThemeLine,itemSpecialLine;
	private RelativeLayout personNotesBtn,personEvasBtn,personThemesBtn,follBtn,
	personSpecialsBtn;
	private RelativeLayout personView;
	private RelativeLayout nexusView;
	private CircleImageView headImg;
	private DisplayImageOptions options;
	private MyTextView personNameTv,personLabTv,personNoFollTv,personFollTv,personFollsTv
	,personFansTv,itemNoteTv;
	private PullToRefreshListView personFunListView;
	private MyTextView itemEvaTv,itemThemeTv,itemSpecialTv,personShowTv;
	PersonInfo personInfo;
	private ArrayList<PersonTheme> personThemes;
	private ArrayList<PersonNoteData> personNoteList;
	private ArrayList<PersonNote> personNotes;
	private ArrayList<PersonEva> personEvas;
	private PersonNoteListAdapter notesAdapter;
	private PersonCollNoteListAdapter notesCollAdapter;
	private PersonEvaListAdapter evasAdapter;
	private PersonCollEvaListAdapter evasCollAdapter;
	private PersonThemeListAdapter themesAdapter;
	private PersonCollThemeListAdapter themesCollAdapter;
	private ArrayList<PersonCollNoteData> personCollNoteList;
	private ArrayList<PersonCollNote> personCollNotes;
	private ArrayList<PersonCollEva> personCollEvas;
	private ArrayList<PersonCollTheme> personCollThemes;
	private PersonCollNoteData personCollNoteObj;
	private PersonNoteData personNoteObj;
	private ArrayList<PersonCollSpecial> personCollSpecials;
	private PersonCollSpecialListAdapter specialListAdapter;
	private ProgressDialog progess;
	private PullToRefreshListView personNexusListView;
	private PersonNexusListAdapter adapter;
	private ArrayList<PersonNexus> personNexuses;
	/**
	 * "add" or "cancel" for the latest follow request. The follow reply reads it to pick the
	 * toast, the direction of count and the new followed flag.
	 */
	private String fowTag;
	/**
	 * personCode and nexusCode are the result codes passed to setResult on exit. personCode is
	 * used when the page was started from a person, nexusCode when it was started from a nexus
	 * list.
	 */
	public final int personCode = 2000;
	public final int nexusCode = 8000;
	public final int followCode = 9000;
	// 判断该页是由哪个类跳转过来的
	private String startType = "person";
	/**
	 * Request code for the note, evaluation and topic detail pages started from here.
	 */
	public final int comCode = 1000;
	private RelativeLayout bigLoadBg;
	private boolean showLoadbg = true;
	/**
	 * Index in personNexuses of the row whose follow button was tapped last. The follow reply
	 * updates that row.
	 */
	private int follNowPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_more_activity);
		mActivity = this;
		// The queue is static and replaced on every creation and resume, so all instances send
		// through the queue of the most recently shown page.
		ownRequestQueue = Volley.newRequestQueue(this);
		mRequestQueue = ownRequestQueue;
		progess = SystemUtil.createLoadingDialog(PersonMorePageActivity.this, "");
		progess.show();
		// Each new page starts with empty navigation stacks. headBtn and the follows and fans taps
		// push entries, and goBack and onKeyDown pop them.
		userId = session.getUserId();
		session.setNexusIndex(0);
		session.setPersonIndex(0);
		session.clearNexId();
		session.clearPersonId();
		// Avatar options: the default head image stands in for an empty URI, a failed load and a
		// load in progress, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.user_def_head)
		.showImageOnFail(R.mipmap.user_def_head)
		.showImageOnLoading(R.mipmap.user_def_head).cacheInMemory(true)
		.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		// Without extras the field defaults stay in place: showView "person", personId 0 and
		// startType "person". Bundle.getString returns null for a missing key, so an extras bundle
		// without "showView" matches neither branch below and nothing is requested.
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			personId = data.getInt("personId");
			showView = data.getString("showView");
			nexusType = data.getString("nexusType");
			pos = data.getInt("position");
			count = data.getInt("count");
			startType = data.getString("startType");
		}
		// The launch person and list type are kept for goBack and onKeyDown, which restore them
		// when the page was started from a nexus list and both stacks are back at 0.
		startNexus = nexusType;

		startId = personId;
		initView();
		// The person view loads the profile first, and that reply requests the notes page. The
		// nexus view sets its title from the list type and from whether the list is the user's
		// own; for example, userId 7 with personId 7 and "fans" shows 我的粉丝.
		if ("person".equals(showView)) {
			shareBtn.setVisibility(View.VISIBLE);
			getPersonInfo();
		}else if ("nexus".equals(showView)) {
			shareBtn.setVisibility(View.INVISIBLE);
			if ("fans".equals(nexusType)) {
				if (userId == personId) {
					personTitleTv.setText("我的粉丝");
				}else{
					personTitleTv.setText("他的粉丝");
				}
			}else if ("follows".equals(nexusType)) {
				if (userId == personId) {
					personTitleTv.setText("我关注的");
				}else{
					personTitleTv.setText("他关注的");
				}
			}
			getNexusList(pagenum);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRequestQueue = ownRequestQueue;
		// Marks the start of the analytics page; onPause sends the matching page end.
		MobclickAgent.onPageStart("PersonMorePageActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonMorePageActivity");
	}

	/**
	 * Creates every backing list and adapter once for the life of the activity. The lists are kept
	 * apart from the adapters and copied into them after each reply, so clearing a tab means
	 * clearing both sides. Both note adapters get a single holder object (personNoteObj or
	 * personCollNoteObj) that carries the whole accumulated list.
	 */
	private void initDataPool(){
		personNoteList = new ArrayList<PersonNoteData>();
		personNoteObj = new PersonNoteData();
		personNotes = new ArrayList<PersonNote>();
		personEvas = new ArrayList<PersonEva>();
		personThemes = new ArrayList<PersonTheme>();
		themesAdapter = new PersonThemeListAdapter(this);
		evasAdapter = new PersonEvaListAdapter(this);
		notesAdapter = new PersonNoteListAdapter(this,this);

		notesCollAdapter = new PersonCollNoteListAdapter(this,this);
		personCollNoteList = new ArrayList<PersonCollNoteData>();
		personCollNoteObj = new PersonCollNoteData();
		personCollNotes = new ArrayList<PersonCollNote>();
		evasCollAdapter = new PersonCollEvaListAdapter(this,this);
		personCollEvas = new ArrayList<PersonCollEva>();
		themesCollAdapter = new PersonCollThemeListAdapter(this,this);
		personCollThemes = new ArrayList<PersonCollTheme>();

		personCollSpecials = new ArrayList<PersonCollSpecial>();
		specialListAdapter = new PersonCollSpecialListAdapter(this,this);
	}
	
	private void initView() {
		// The data pool must exist first, because the adapters are attached to the list further
		// down.
		initDataPool();
		personView = (RelativeLayout) findViewById(R.id.person_view);
		nexusView = (RelativeLayout) findViewById(R.id.nexus_view);
		bigLoadBg = (RelativeLayout) findViewById(R.id.big_load_bg);
		bigLoadBg.setVisibility(View.GONE);
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setPoppCallBack(this);
		// The header is inflated once and holds the profile, follow button, counts and tab row.
		// Added to the fun list, it scrolls with the items and shifts their positions.
		View head = getLayoutInflater().inflate(R.layout.person_page_list_head, null);
		personAllow = (ImageView) head.findViewById(R.id.person_allow_icon);
		personAllow.setOnClickListener(this);
		headImg = (CircleImageView) head.findViewById(R.id.diary_item_user_head);
		personNameTv = (MyTextView) head.findViewById(R.id.diary_item_name);
		personLabTv = (MyTextView) head.findViewById(R.id.diary_item_label);
		follBtn = (RelativeLayout) head.findViewById(R.id.follow_btn);
		personNoFollTv = (MyTextView) head.findViewById(R.id.item_no_follow);
		personFollTv = (MyTextView) head.findViewById(R.id.item_follow);
		follBtn.setOnClickListener(this);
		personFollsTv = (MyTextView) head.findViewById(R.id.person_follows);
		personFollsTv.setOnClickListener(this);
		personFansTv = (MyTextView) head.findViewById(R.id.person_fans);
		personFansTv.setOnClickListener(this);

		personNotesBtn = (RelativeLayout) head.findViewById(R.id.item_note);
		personNotesBtn.setOnClickListener(this);
		personEvasBtn = (RelativeLayout) head.findViewById(R.id.item_eva);
		personEvasBtn.setOnClickListener(this);
		personThemesBtn = (RelativeLayout) head.findViewById(R.id.item_theme);
		personThemesBtn.setOnClickListener(this);
		personSpecialsBtn = (RelativeLayout) head.findViewById(R.id.item_special);
		personSpecialsBtn.setOnClickListener(this);
		// The special tab stays hidden until a profile reply or collBtnCall in collected mode
		// shows it.
		personSpecialsBtn.setVisibility(View.GONE);

		itemNoteTv = (MyTextView) head.findViewById(R.id.item_note_tv);
		// Initial tab styling: notes is selected (brown, bold, underline visible) and the other
		// tabs are grey and normal weight. Each tab click in onClick repeats this pattern for its
		// own tab.
		itemNoteTv.setTextColor(getResources().getColor(R.color.black_754c24));
		itemNoteTv.getPaint().setFakeBoldText(true);
		itemEvaTv = (MyTextView) head.findViewById(R.id.item_eva_tv);
		itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint evatp = itemEvaTv.getPaint();
		evatp.setFakeBoldText(false);
		itemThemeTv = (MyTextView) head.findViewById(R.id.item_theme_tv);
		itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint themetp = itemThemeTv.getPaint();
		themetp.setFakeBoldText(false);

		itemSpecialTv = (MyTextView) head.findViewById(R.id.item_special_tv);
		itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint specialtp = itemSpecialTv.getPaint();
		specialtp.setFakeBoldText(false);

		itemNoteLine = (ImageView) head.findViewById(R.id.item_note_line);
		itemNoteLine.setVisibility(View.VISIBLE);
		itemEvaLine = (ImageView) head.findViewById(R.id.item_eva_line);
		itemEvaLine.setVisibility(View.GONE);
		itemThemeLine = (ImageView) head.findViewById(R.id.item_theme_line);
		itemThemeLine.setVisibility(View.GONE);

		itemSpecialLine = (ImageView) head.findViewById(R.id.item_special_line);
		itemSpecialLine.setVisibility(View.GONE);

		personShowTv = (MyTextView) head.findViewById(R.id.person_show_tv);
		personShowTv.setText("TA发布的");
		shareBtn = (ImageView) findViewById(R.id.go_share);
		shareBtn.setOnClickListener(this);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		moreLine = (ImageView) head.findViewById(R.id.more_line);

		specialMoreLine = (ImageView) head.findViewById(R.id.more_special_line);
		personTitleTv = (MyTextView) findViewById(R.id.persion_name); 
		personFunListView = (PullToRefreshListView) findViewById(R.id.person_fun_list_view);
		personFunListView.setFocusable(false);
		// The header is added before any adapter is set, as ListView before API level 19 requires.
		personFunListView.getRefreshableView().addHeaderView(head);
		// With the defaults listTag "note" and showTag "push", this attaches notesAdapter; the
		// other branches mirror the tab state.
		if ("push".equals(showTag)) {
			if ("note".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(notesAdapter);
			}else if ("eva".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(evasAdapter);
			}else if ("theme".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(themesAdapter);
			}
		}else if ("coll".equals(showTag)) {
			if ("note".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(notesCollAdapter);
			} 
			else if ("eva".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
			}
			else if ("theme".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(themesCollAdapter);
			}else if ("special".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(specialListAdapter);
			}
		}
		// Pull-down refresh resets paging and clears only the current tab's list and adapter, then
		// requests page 1 of the same tab and mode. Collected tabs send type 4 for notes, 3 for
		// evaluations, 2 for topics and 8 for special.
		personFunListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullUp = false;
				pagenum = 1;
				if ("push".equals(showTag)) {
					if ("note".equals(listTag)) {
						personNotes.clear();
						personNoteList.clear();
						notesAdapter.clear();
						getPushPersonNotes(pagenum);
					} else if ("eva".equals(listTag)) {
						personEvas.clear();
						evasAdapter.clear();
						getPushPersonEvas(pagenum);
					} else if ("theme".equals(listTag)) {
						personThemes.clear();
						themesAdapter.clear();
						getPushPersonThemes(pagenum);
					} 
				} else if ("coll".equals(showTag)) {
					if ("note".equals(listTag)) {
						personCollNotes.clear();
						personCollNoteList.clear();
						notesCollAdapter.clear();
						getCollPersonFavs(pagenum, 4);
					} else if ("eva".equals(listTag)) {
						personCollEvas.clear();
						evasCollAdapter.clear();

						getCollPersonFavs(pagenum, 3);
					} else if ("theme".equals(listTag)) {
						personCollThemes.clear();
						themesCollAdapter.clear();
						getCollPersonFavs(pagenum, 2);
					}else if ("special".equals(listTag)) {
						personCollSpecials.clear();
						specialListAdapter.clear();
						getCollPersonFavs(pagenum, 8);
					}
				}
			}
		});
		// The last-item listener drives load-more. Item clicks handle evaluation, topic and album
		// rows, while note rows report through the adapter callbacks instead.
		personFunListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		personFunListView.getRefreshableView().setOnItemClickListener(itemClickListener);

		// The nexus list has its own adapter and listeners, but it shares pagenum, isPullUp and
		// notContinue with the fun list; only one of the two is visible at a time.
		personNexuses = new ArrayList<PersonNexus>();
		adapter = new PersonNexusListAdapter(this,this);
		personNexusListView = (PullToRefreshListView) findViewById(R.id.person_nexus_list_view);
		personNexusListView.setFocusable(false);
		personNexusListView.getRefreshableView().setAdapter(adapter);
		personNexusListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				isPullUp = false;
				pagenum = 1;
				personNexuses.clear();
				adapter.clear();
				getNexusList(pagenum);	
			}
		});
		personNexusListView.setOnLastItemVisibleListener(lastNexusItemVisibleListener);
		// Shows one container according to showView; the share button appears only on the person
		// view.
		if ("person".equals(showView)) {
			personView.setVisibility(View.VISIBLE);
			nexusView.setVisibility(View.GONE);
			shareBtn.setVisibility(View.VISIBLE);
		}else if ("nexus".equals(showView)) {
			nexusView.setVisibility(View.VISIBLE);
			personView.setVisibility(View.GONE);
			shareBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Asks for the profile together with its follow state and publish counts. The posted body is
	 * built from an empty map and every parameter travels in the query string. The reply fills the
	 * header and then requests the current tab.
	 */
	private void getPersonInfo(){
		progess.show();;
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.PERSON_INFO, mRequestQueue, "https://api.app.example/user/user_space_info.html?"
				+ "personId=" + personId + "&userId=" + userId + "&option=follow|publish", 
				ChangeUtil.Map2Json(map), this);
	}

	// 用于或许某人的笔记列表
	private void getPushPersonNotes(int page){
		progess.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// The page size is fixed at 10, which matches the 10-row thresholds in the reply handlers
		// and the last-item listener.
		VolleyRequest.JSONRequestPost(TaskName.PERSON_NOTES, mRequestQueue, "https://api.app.example/space_note_list.html?"
				+ "limit=" + 10 + "&page=" + page + "&userId=" + userId + "&personId=" + personId, 
				ChangeUtil.Map2Json(map), this);
	}
	// 用于或许某人的点评列表
	private void getPushPersonEvas(int page){
		progess.show();;
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String url = "https://api.app.example/evaluation/space_evaluation_list.html?"
				+ "limit=" + 10 + "&page=" + page + "&userId=" + userId + "&personId=" + personId;
		// The evaluations request follows the same pattern as the notes request: page size 10,
		// with the caller's page number.
		VolleyRequest.JSONRequestPost(TaskName.PERSON_EVAS, mRequestQueue, "https://api.app.example/evaluation/space_evaluation_list.html?"
				+ "limit=" + 10 + "&page=" + page + "&userId=" + userId + "&personId=" + personId, 
				ChangeUtil.Map2Json(map), this);
	}
	// 用于获取某人的话题列表
	private void getPushPersonThemes(int page){
		progess.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// The topics request also uses page size 10, so a topic page shorter than 10 ends paging.
		VolleyRequest.JSONRequestPost(TaskName.PERSON_THEMES, mRequestQueue, "https://api.app.example/topic/space_topic_list.html?"
				+ "limit=" + 10 + "&page=" + page + "&userId=" + userId + "&personId=" + personId, 
				ChangeUtil.Map2Json(map), this);
	}
	// 获取某人的收藏 type 4-笔记 3-点评 2-话题
	private void getCollPersonFavs(int page,int type){
		progess.show();;
		// Type 8 is the value sent for the special tab.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// A pending favorites request of another type is dropped, since its reply would be read
		// as the current tab.
		final String keepType = "type=" + type + "&";
		// Example: switching from collected notes to collected evaluations sets keepType to
		// "type=3&". A pending notes request whose URL contains "type=4&" matches the filter and
		// is cancelled, while a pending type=3 page does not match and stays. Volley delivers no
		// response for a cancelled request.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request.getUrl().contains("space_user_favorite_list.html")
						&& !request.getUrl().contains(keepType);
			}
		});
		// The type comes first in the query and is followed by "&", so the filter can tell types
		// apart; for example, "type=4&" never matches a URL holding "type=8&".
		VolleyRequest.JSONRequestPost(TaskName.PERSON_FAV, mRequestQueue, "https://api.app.example/"
				+ "favorite/space_user_favorite_list.html?type=" + type + "&userId=" + userId
				+ "&limit=" + 10 + "&page=" + page + "&personId=" + personId,
				ChangeUtil.Map2Json(map), this);
	}
	// 显示关注或者取消关注的信息
	// op:操作 add-关注 cancel-取消 personId:被关注者
	private void followOrCancel(String op,int personId){
		// This request shows no loading dialog. The reply is read with the fowTag and follNowPos
		// this request was sent with.
		final int pos = follNowPos;
		final String tag = fowTag;
		// op is fowTag, either "add" or "cancel", and personId is the user being followed, not the
		// viewer.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.FOLLOW_OR_CANCEL, mRequestQueue, "https://api.app.example/user/follow_user.html?"
				+ "op=" + op + "&personId=" + personId + "&userId=" + userId,
				ChangeUtil.Map2Json(map), new RestoreBeforeReply(this, new Runnable() {
					@Override
					public void run() {
						follNowPos = pos;
						fowTag = tag;
					}
				}));
	}

	// 分享次数统计
	private void shareNum(int type, int action, int dateId) {
		// Sends a share counter with fixed type and action values and the person's id as dataId.
		// Its reply reaches requestCompleted, where only the final dialog cancel applies, and its
		// errors leave pagenum alone.
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue,
				"https://api.app.example/counter.html?type=" + type + "&userId="
						+ userId + "&action=" + action + "&dataId="
						+ dateId, ChangeUtil.Map2Json(map), this);
	}

	// 获取粉丝列表 关注列表
	private void getNexusList(int page){
		progess.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		// The endpoint follows nexusType. With any other value no request is sent.
		if ("fans".equals(nexusType)) {
			// 查看某人的粉丝
			VolleyRequest.JSONRequestPost(TaskName.PERSON_FANS, mRequestQueue, "https://api.app.example/user/fan_user_list.html?"
					+ "limit=" + 10 + "&page=" + page + "&userId=" + userId + "&personId=" + personId, 
					ChangeUtil.Map2Json(map), this);
		}else if ("follows".equals(nexusType)) {
			// 查看某人的关注
			VolleyRequest.JSONRequestPost(TaskName.PERSON_FOLLOWS, mRequestQueue, "https://api.app.example/user/follow_user_list.html?"
					+ "limit=" + 10 + "&page=" + page + "&userId=" + userId + "&personId=" + personId, 
					ChangeUtil.Map2Json(map), this);
		}
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@SuppressWarnings("unused")
	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.PERSON_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				return;
			}
			String personString = json.getString("model");
			personInfo = JSON.parseObject(personString,PersonInfo.class);
			// The avatar loads through the shared image loader with the default-head options built
			// in onCreate.
			imageLoader.displayImage(personInfo.getUserAvatar(),headImg,options);
			personTitleTv.setText(personInfo.getUserName());
			personNameTv.setText(personInfo.getUserName());
			if (personInfo.getUserTagValue() != null && 
					!"".equals(personInfo.getUserTagValue() )) {
				personLabTv.setVisibility(View.VISIBLE);
				personLabTv.setText(personInfo.getUserTagValue());
			}else{
				personLabTv.setVisibility(View.GONE);
			}
			// No follow button appears on the user's own profile. Otherwise the followed flag
			// picks the label: a followed person shows personNoFollTv, and an unfollowed one shows
			// personFollTv.
			if (userId == personInfo.getUserId()) {
				follBtn.setVisibility(View.INVISIBLE);
			} else {
				follBtn.setVisibility(View.VISIBLE);
				boolean isFollow = personInfo.isHasFollowed();
				if (isFollow) {
					personFollTv.setVisibility(View.INVISIBLE);
					personNoFollTv.setVisibility(View.VISIBLE);
				}else{
					personFollTv.setVisibility(View.VISIBLE);
					personNoFollTv.setVisibility(View.INVISIBLE);
				}
			}

			personFollsTv.setText(personInfo.getFollowNum()+ "关注,");
			personFansTv.setText(personInfo.getFanNum()+ "粉丝");

			// In published mode, tabs with nothing published are hidden. For example, 0
			// evaluations and 3 topics hide the evaluation tab and keep the topic tab and
			// moreLine; 0 of both also hides moreLine. Collected mode shows every tab, including
			// special.
			int puhEvaNum = personInfo.getPublishEvaluationNum();
			int puhThemeNum = personInfo.getPublishTopicNum();
			
			progess.cancel();
			if ("push".equals(showTag)) {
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
				specialMoreLine.setVisibility(View.GONE);
				personSpecialsBtn.setVisibility(View.GONE);
			} else {
				personEvasBtn.setVisibility(View.VISIBLE);
				personThemesBtn.setVisibility(View.VISIBLE);
				specialMoreLine.setVisibility(View.VISIBLE);
				personSpecialsBtn.setVisibility(View.VISIBLE);
				moreLine.setVisibility(View.VISIBLE);
			}

			// Chains into the current tab with pagenum as it stands; every caller of getPersonInfo
			// sets it to 1 first. The following cancel closes the dialog, and the list request
			// then shows it again.
			if ("push".equals(showTag)) {
				if ("note".equals(listTag)) {
					getPushPersonNotes(pagenum);

				} else if ("eva".equals(listTag)) {
					getPushPersonEvas(pagenum);
				} else if ("theme".equals(listTag)) {
					getPushPersonThemes(pagenum);
				} 
			}else if ("coll".equals(showTag)) {
				if ("note".equals(listTag)) {
					getCollPersonFavs(pagenum, 4);
				} else if ("eva".equals(listTag)) {
					getCollPersonFavs(pagenum, 3);
				} else if ("theme".equals(listTag)) {
					getCollPersonFavs(pagenum, 2);
				}
				else if ("special".equals(listTag)) {
					getCollPersonFavs(pagenum, 8);
				}
			}
			progess.cancel();
		}
		// 获取笔记列表的信息
		if (TaskName.PERSON_NOTES.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				return;
			}
			String personString = json.getString("model");
			PersonNoteData personNoteData = JSON.parseObject(personString,PersonNoteData.class);
			ArrayList<String> standbyList = new ArrayList<String>();
			List<PersonNote> listDate = personNoteData.getNotes();
			// An empty page leaves the lists and adapter as the caller left them and stops further
			// paging.
			if (listDate.size() > 0) {
				// A first page (isPullUp false) resets notContinue and clears the holder list and
				// adapter. personNotes itself is not cleared here, because callers clear it before
				// asking for page 1. A load-more page under 10 rows ends paging: page 2 with 4
				// notes sets notContinue and grows the list from 10 to 14.
				if (isPullUp == false) {
					notContinue = false;
					personNoteList.clear();
					notesAdapter.clear();
				}else {
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
					}
				}
				if (listDate != null && listDate.size() > 0) {
					personNotes.addAll(listDate);
				}
				// The holder carries the whole accumulated list, and the adapter is rebuilt with
				// that one holder on every reply.
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();
				notesAdapter.addAll(personNoteList);
				notesAdapter.notifyDataSetChanged();
				personFunListView.onRefreshComplete();
				progess.cancel();
			} else {
				notContinue = true;
				personFunListView.onRefreshComplete();
			}
			progess.cancel();
		}
		// 获取点评列表的信息
		if (TaskName.PERSON_EVAS.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				return;
			}
			String personEvaString = json.getString("model");
			PersonEvaData personEvaData = JSON.parseObject(personEvaString,PersonEvaData.class);
			ArrayList<String> standbyList = new ArrayList<String>();
			List<PersonEva> listDate = personEvaData.getEvaluations();
			// Same merge rules as notes, except that the backing list is cleared on a first page
			// and the adapter is refilled from the full list on each reply.
			if (listDate.size() > 0) {
				if (isPullUp == false) {
					notContinue = false;
					personEvas.clear();
					evasAdapter.clear();
				}else {
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
					}
				}
				if (listDate != null && listDate.size() > 0) {
					personEvas.addAll(listDate);
				}
				evasAdapter.clear();
				evasAdapter.addAll(personEvas);
				evasAdapter.notifyDataSetChanged();
				personFunListView.onRefreshComplete();
			} else {
				notContinue = true;
				personFunListView.onRefreshComplete();
			}
			progess.cancel();
		}
		// 获取话题列表的信息
		if (TaskName.PERSON_THEMES.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				return;
			}
			String personThemeString = json.getString("model");
			PersonThemeData personThemeData = JSON.parseObject(personThemeString,PersonThemeData.class);
			ArrayList<String> standbyList = new ArrayList<String>();
			List<PersonTheme> listDate = personThemeData.getTopics();
			// Topics follow the same merge rules: a first page replaces the list, a short
			// load-more page ends paging, and an empty page stops further loads.
			if (listDate.size() > 0) {
				if (isPullUp == false) {
					notContinue = false;
					personThemes.clear();
					themesAdapter.clear();
				} else {
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
					}
				}
				if (listDate != null && listDate.size() > 0) {
					personThemes.addAll(listDate);
				}
				themesAdapter.clear();
				themesAdapter.addAll(personThemes);
				themesAdapter.notifyDataSetChanged();
				personFunListView.onRefreshComplete();
			} else {
				notContinue = true;
				personFunListView.onRefreshComplete();
			}
			progess.cancel();
		}
		// 获取收藏的信息
		if (TaskName.PERSON_FAV.equals(task_name)) {
			// One task name serves all four collected types, so the reply is parsed by the current
			// listTag. The cancel in getCollPersonFavs keeps replies of another type from arriving
			// after a tab switch.
			if ("note".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					return;
				}
				String personCollNoteString = json.getString("model");
				PersonCollNoteData personNoteData = JSON.parseObject(personCollNoteString,PersonCollNoteData.class);
				ArrayList<String> standbyList = new ArrayList<String>();
				List<PersonCollNote> listDate = personNoteData.getFavorites();
				if (listDate.size() > 0) {
					if (isPullUp == false) {
						notContinue = false;
						personCollNoteList.clear();
						notesCollAdapter.clear();
					}else {
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					if (listDate != null && listDate.size() > 0) {
						personCollNotes.addAll(listDate);
					}
					// As with published notes, the collected-note holder wraps the accumulated
					// list and the adapter holds only that holder.
					personCollNoteObj.setFavorites(personCollNotes);
					personCollNoteList.clear();
					personCollNoteList.add(personCollNoteObj);
					notesCollAdapter.clear();
					notesCollAdapter.addAll(personCollNoteList);
					notesCollAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					notContinue = true;
					personFunListView.onRefreshComplete();
				}
			}else if ("eva".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					return;
				}
				String personCollEvaString = json.getString("model");
				PersonCollEvaData personCollEvaData = JSON.parseObject(personCollEvaString,PersonCollEvaData.class);
				ArrayList<String> standbyList = new ArrayList<String>();
				List<PersonCollEva> listDate = personCollEvaData.getFavorites();
				if (listDate.size() > 0) {
					if (isPullUp == false) {
						notContinue = false;
						personCollEvas.clear();
						evasCollAdapter.clear();
					}else {
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					if (listDate != null && listDate.size() > 0) {
						personCollEvas.addAll(listDate);
					}
					evasCollAdapter.clear();
					evasCollAdapter.addAll(personCollEvas);
					evasCollAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					notContinue = true;
					personFunListView.onRefreshComplete();
				}
			}else if ("theme".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					return;
				}
				String personCollThemeString = json.getString("model");
				PersonCollThemeData personCollThemeData = JSON.parseObject(personCollThemeString,PersonCollThemeData.class);
				ArrayList<String> standbyList = new ArrayList<String>();
				List<PersonCollTheme> listDate = personCollThemeData.getFavorites();
				if (listDate.size() > 0) {
					if (isPullUp == false) {
						notContinue = false;
						personCollThemes.clear();
						themesCollAdapter.clear();
					}else {
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					if (listDate != null && listDate.size() > 0) {
						personCollThemes.addAll(listDate);
					}
					themesCollAdapter.clear();
					themesCollAdapter.addAll(personCollThemes);
					themesCollAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					notContinue = true;
					personFunListView.onRefreshComplete();
				}

			}else if ("special".equals(listTag)) {
				JSONObject json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					progess.cancel();
					return;
				}
				String personCollSpecialString = json.getString("model");
				PersonCollSpecialData personCollSpeData = JSON.parseObject(personCollSpecialString,PersonCollSpecialData.class);
				ArrayList<String> standbyList = new ArrayList<String>();
				List<PersonCollSpecial> listDate = personCollSpeData.getFavorites();
				// Album favorites merge like the other collected tabs; this list is cleared by
				// headBtn and the special tab, but not by the back-to-person path.
				if (listDate.size() > 0) {
					if (isPullUp == false) {
						notContinue = false;
						personCollSpecials.clear();
						specialListAdapter.clear();
					}else {
						if (listDate != null && listDate.size() < 10) {
							notContinue = true;
						}
					}
					if (listDate != null && listDate.size() > 0) {
						personCollSpecials.addAll(listDate);
					}
					specialListAdapter.clear();
					specialListAdapter.addAll(personCollSpecials);
					specialListAdapter.notifyDataSetChanged();
					personFunListView.onRefreshComplete();
				} else {
					notContinue = true;
					personFunListView.onRefreshComplete();
				}
			}
			progess.cancel();
		}
		JSONObject json;
		// No loading dialog was shown for this request, so a failure only toasts. In the person
		// view, success flips personInfo's flag and swaps the header labels; in the nexus view, it
		// flips the flag on row follNowPos and redraws the list. Both views move count by one.
		if (TaskName.FOLLOW_OR_CANCEL.equals(task_name)) {
			if ("person".equals(showView)) {
				json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				if ("add".equals(fowTag)) {
					count += 1;
					Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT)
					.show();
					personInfo.setHasFollowed(true);
				} else if ("cancel".equals(fowTag)) {
					count -= 1;
					Toast.makeText(mActivity, "取消关注成功", Toast.LENGTH_SHORT)
					.show();
					personInfo.setHasFollowed(false);
				} 
				
				boolean isFollow = personInfo.isHasFollowed();
				if (isFollow) {
					personFollTv.setVisibility(View.INVISIBLE);
					personNoFollTv.setVisibility(View.VISIBLE);
				}else{
					personFollTv.setVisibility(View.VISIBLE);
					personNoFollTv.setVisibility(View.INVISIBLE);
				}
			}else if ("nexus".equals(showView)) {
				json = JSON.parseObject(params.toString());
				String code = json.getString("code");
				String message = json.getString("message");
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				if ("add".equals(fowTag)) {
					Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
					count += 1;
					personNexuses.get(follNowPos).setHasFollowed(true);
					adapter.notifyDataSetChanged();
				} else if ("cancel".equals(fowTag)) {
					Toast.makeText(mActivity, "取消关注成功", Toast.LENGTH_SHORT).show();
					count -= 1;
					personNexuses.get(follNowPos).setHasFollowed(false);
					adapter.notifyDataSetChanged();
				} 
			}
		}
		// Both list types share one parser. A non-empty first page replaces the rows; an empty
		// first page clears them, so a user with no fans shows an empty list rather than the
		// previous person's rows. An empty load-more page only ends paging.
		if (TaskName.PERSON_FOLLOWS.equals(task_name)
				|| TaskName.PERSON_FANS.equals(task_name)) {
			json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				return;
			}

			String personNexusString = json.getString("model");
			PersonNexusData personNexusData = JSON.parseObject(personNexusString,PersonNexusData.class);
			ArrayList<String> standbyList = new ArrayList<String>();
			List<PersonNexus> listDate = personNexusData.getUsers();
			if (listDate.size() > 0) {
				if (isPullUp == false) {
					notContinue = false;
					personNexuses.clear();
					adapter.clear();
				}else {
					if (listDate != null && listDate.size() < 10) {
						notContinue = true;
					}
				}
				if (listDate != null && listDate.size() > 0) {
					personNexuses.addAll(listDate);
				}
				adapter.clear();
				adapter.addAll(personNexuses);
				adapter.notifyDataSetChanged();
				personNexusListView.onRefreshComplete();
				progess.show();
			} else {
				if (isPullUp == false) {
					personNexuses.clear();
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				notContinue = true;
				personNexusListView.onRefreshComplete();
				progess.show();
			}
			progess.cancel();
		}
		progess.cancel();
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if (progess != null) {
			progess.cancel();
		}
		if (isPullUp && pagenum > 1 && !TaskName.FOLLOW_OR_CANCEL.equals(task_name)
				&& !TaskName.SHARE_NUM.equals(task_name)) {
			pagenum -= 1;
		}
		personNexusListView.onRefreshComplete();
		personFunListView.onRefreshComplete();		
	}

	@Override
	public void onClick(View v) {
		if (v == personAllow) {
			// Opens the title popup, which was registered with this activity as its callback in
			// initView.
			titlePopup.show(v);
		} else if (v == follBtn) {
			if (session.isLogin()) {
				// Relies on personInfo loaded by PERSON_INFO; until it has loaded the tap does
				// nothing. The current follow state decides whether the tap cancels or adds.
				if (personInfo == null) {
					return;
				}
				boolean isFollow = personInfo.isHasFollowed();
				if (isFollow) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("personId", String.valueOf(personId));
					MobclickAgent.onEvent(mActivity, "personFoll", map);
					fowTag = "cancel";
				}else{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("personId", String.valueOf(personId));
					MobclickAgent.onEvent(mActivity, "personUnFoll", map);
					fowTag = "add";
				}
				// A user who is not logged in is sent to the login page instead of the follow
				// request.
				followOrCancel(fowTag,personId);
			}else{
				jumpTo(LoginActivity.class);
			}
		} else if (v == personNotesBtn) {
			MobclickAgent.onEvent(mActivity, "personNoteClick");
			itemNoteTv.setTextColor(getResources().getColor(R.color.black_754c24));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(true);
			itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint evatp = itemEvaTv.getPaint();
			evatp.setFakeBoldText(false);
			itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemThemeTv.getPaint().setFakeBoldText(false);

			itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint specialTp = itemSpecialTv.getPaint();
			specialTp.setFakeBoldText(false);
			itemSpecialLine.setVisibility(View.GONE);

			itemNoteLine.setVisibility(View.VISIBLE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.GONE);
			// A tab switch resets paging, clears that tab's data for the current mode, attaches
			// the matching adapter and requests page 1; the collected variant sends type 4.
			listTag = "note";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if ("push".equals(showTag)) {
				personNotes.clear();
				personNoteList.clear();
				notesAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(notesAdapter);
				getPushPersonNotes(pagenum);
			} else if ("coll".equals(showTag)) {
				personCollNotes.clear();
				personCollNoteList.clear();
				notesCollAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(notesCollAdapter);
				getCollPersonFavs(pagenum, 4);
			}
		} else if (v == personEvasBtn) {
			MobclickAgent.onEvent(mActivity, "personEvaClick");
			itemNoteTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(false);
			itemEvaTv.setTextColor(getResources().getColor(R.color.black_754c24));
			TextPaint evatp = itemEvaTv.getPaint();
			evatp.setFakeBoldText(true);
			itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemThemeTv.getPaint().setFakeBoldText(false);

			itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint specialTp = itemSpecialTv.getPaint();
			specialTp.setFakeBoldText(false);
			itemSpecialLine.setVisibility(View.GONE);

			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.VISIBLE);

			itemThemeLine.setVisibility(View.GONE);
			// Evaluation tab switch: resets paging, then in collected mode asks for type 3.
			listTag = "eva";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if ("push".equals(showTag)) {
				personEvas.clear();
				evasAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(evasAdapter);
				getPushPersonEvas(pagenum);
			} else if ("coll".equals(showTag)) {
				personCollEvas.clear();
				evasCollAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
				getCollPersonFavs(pagenum, 3);
			}
		} else if (v == personThemesBtn) {
			MobclickAgent.onEvent(mActivity, "personThemeClick");
			itemNoteTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(false);
			itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint evatp = itemEvaTv.getPaint();
			evatp.setFakeBoldText(false);
			itemThemeTv.setTextColor(getResources().getColor(R.color.black_754c24));
			itemThemeTv.getPaint().setFakeBoldText(true);

			itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint specialTp = itemSpecialTv.getPaint();
			specialTp.setFakeBoldText(false);
			itemSpecialLine.setVisibility(View.GONE);

			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.VISIBLE);
			// Topic tab switch: resets paging, then in collected mode asks for type 2.
			listTag = "theme";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if ("push".equals(showTag)) {
				personThemes.clear();
				themesAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(themesAdapter);
				getPushPersonThemes(pagenum);
			} else if ("coll".equals(showTag)) {
				personCollThemes.clear();
				themesCollAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(themesCollAdapter);
				getCollPersonFavs(pagenum, 2);
			}
		}else if (v == personSpecialsBtn) {
			itemNoteTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint notetp = itemNoteTv.getPaint();
			notetp.setFakeBoldText(false);
			
			itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
			TextPaint evatp = itemEvaTv.getPaint(); 
			evatp.setFakeBoldText(false);
			
			itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemThemeTv.getPaint().setFakeBoldText(false);

			itemSpecialTv.setTextColor(getResources().getColor(R.color.black_754c24));
			TextPaint specialTp = itemSpecialTv.getPaint();
			specialTp.setFakeBoldText(true);
			itemSpecialLine.setVisibility(View.VISIBLE);

			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.GONE);
			// The special tab loads only in collected mode (type 8); in published mode only the
			// styling and paging state change.
			listTag = "special";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			if ("push".equals(showTag)) {
				
			}else if ("coll".equals(showTag)) {
				personCollSpecials.clear();
				specialListAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(specialListAdapter);
				getCollPersonFavs(pagenum, 8);
			}
		}
		else if(v == shareBtn){
			if (personInfo == null) {
				return;
			}
			// The share counter is sent even when the profile carries no share info; the dialog
			// opens only if share is present.
			ShareInfo share = personInfo.getShareInfo();
			int itemId = personInfo.getUserId();
			// 友盟统计
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "personShare", map);
			shareNum(4, 2, personInfo.getUserId());
			if (share != null) {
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
		else if (v == goBack) {
			if ("person".equals(showView)) {
				// Back from a person view that was reached from a list row pops the nexus stack.
				// Example: on A's fans list, tapping B's head pushes A at index 1; back pops A,
				// leaves index 0 and reloads A's list. When the page was opened from a nexus list
				// and both stacks are at 0, the launch person and type are restored instead.
				if (session.getNexusIndex() >= 1) {
					String nId = session.getNexusId(String.valueOf(session.getNexusIndex()));
					nexusType = session.getNexType(String.valueOf(session.getNexusIndex()));
					session.removeNexusId(String.valueOf(session.getNexusIndex()), nId);
					session.removeNexusType(String.valueOf(session.getNexusIndex()));
					session.setNexusIndex(session.getNexusIndex() - 1);
					if ("nexus".equals(startType) && session.getNexusIndex() == 0
							&& session.getPersonIndex() == 0) {
						personId = startId;
						nexusType = startNexus;
					}else{
						personId = Integer.parseInt(nId);
					}
					isPullUp = false;
					notContinue = false;
					pagenum = 1;
					showView = "nexus";
					nexusView.setVisibility(View.VISIBLE);
					personView.setVisibility(View.GONE);
					shareBtn.setVisibility(View.INVISIBLE);
					if ("fans".equals(nexusType)) {
						if (userId == personId) {
							personTitleTv.setText("我的粉丝");
						}else{
							personTitleTv.setText("他的粉丝");
						}
					}else if ("follows".equals(nexusType)) {
						if (userId == personId) {
							personTitleTv.setText("我关注的");
						}else{
							personTitleTv.setText("他关注的");
						}
					}
					getNexusList(pagenum);
				} else {
					// With the stack empty, the session stacks are cleared and the page finishes.
					// A page started from a person returns its followed flag and position under
					// personCode, and a page started from a nexus list returns count under
					// nexusCode.
					session.setNexusIndex(0);
					session.setPersonIndex(0);
					session.clearNexId();
					session.clearPersonId();
					if ("person".equals(startType)) {
						Intent i = new Intent();
						if (personInfo != null) {
							i.putExtra("isFollow", personInfo.isHasFollowed());
						}else{
							i.putExtra("isFollow",false);
						}
						i.putExtra("position", pos);
						setResult(personCode,i);
						mActivity.finish();
					}else if("nexus".equals(startType)){
						Intent i = new Intent();
						i.putExtra("count",count);
						setResult(nexusCode,i);
						mActivity.finish();
					}
					else {
						
						mActivity.finish();
					}
				}
			} else if ("nexus".equals(showView)) {
				// 点击这类视图的返回按钮的时候就返回前面的人
				if(session.getPersonIndex()>=1){
					String pId = session.getPersonId(String.valueOf(session.getPersonIndex()));
					session.removePersonId(String.valueOf(session.getPersonIndex()), pId);
					session.setPersonIndex(session.getPersonIndex()-1);
					// 清空原来人的视图
					personNotes.clear();
					personNoteList.clear();
					notesAdapter.clear();
					personEvas.clear();
					evasAdapter.clear();
					personThemes.clear();
					themesAdapter.clear();

					personCollNotes.clear();
					personCollNoteList.clear();
					notesCollAdapter.clear();
					personCollEvas.clear();
					evasCollAdapter.clear();
					personCollThemes.clear();
					themesCollAdapter.clear();

					// Resets the tabs to notes, drawn with the yellow selected colour and bold
					// text.
					itemNoteTv.setTextColor(getResources().getColor(R.color.yell_c37c1c));
					TextPaint notetp = itemNoteTv.getPaint();
					notetp.setFakeBoldText(true);
					itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
					TextPaint evatp = itemEvaTv.getPaint();
					evatp.setFakeBoldText(false);
					itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
					itemThemeTv.getPaint().setFakeBoldText(false);

					itemNoteLine.setVisibility(View.VISIBLE);
					itemEvaLine.setVisibility(View.GONE);
					itemThemeLine.setVisibility(View.GONE);
					personId = Integer.parseInt(pId);
					isPullUp = false;
					notContinue = false;
					pagenum = 1;
					showView = "person";
					listTag = "note";
					showTag = "push";
					personFunListView.getRefreshableView().setAdapter(notesAdapter);
					personShowTv.setText("TA发布的");
					personView.setVisibility(View.VISIBLE);
					nexusView.setVisibility(View.GONE);
					shareBtn.setVisibility(View.VISIBLE);
					getPersonInfo();
				}else{
					session.setNexusIndex(0);
					session.setPersonIndex(0);
					session.clearNexId();
					session.clearPersonId();
					if ("person".equals(startType)) {
						Intent i = new Intent();
						if (personInfo != null) {
							i.putExtra("isFollow", personInfo.isHasFollowed());
						}else{
							i.putExtra("isFollow",false);
						}
						i.putExtra("position", pos);
						setResult(personCode,i);
						mActivity.finish();
					}else if("nexus".equals(startType)){
						Intent i = new Intent();
						i.putExtra("count",count);
						setResult(nexusCode,i);
						mActivity.finish();
					}
					else {
						mActivity.finish();
					}
				}
			}
		}
		else if (v == personFollsTv) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId", String.valueOf(personId));
			MobclickAgent.onEvent(mActivity, "personGoFolls", map);

			// Pushes the current person and "follows" under the same index key, then switches to
			// the nexus view. The old rows stay until the first-page reply replaces or clears
			// them.
			int index = session.getPersonIndex();
			session.setPersonIndex(index + 1);
			String indexKey = String.valueOf(index+1);
			session.setPersonId(indexKey, String.valueOf(personId));
			nexusType = "follows";
			session.setNexType(indexKey, nexusType);

			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			showView = "nexus";
			nexusView.setVisibility(View.VISIBLE);
			personView.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			if ("fans".equals(nexusType)) {
				if (userId == personId) {
					personTitleTv.setText("我的粉丝");
				}else{
					personTitleTv.setText("他的粉丝");
				}
			}else if ("follows".equals(nexusType)) {
				if (userId == personId) {
					personTitleTv.setText("我关注的");
				}else{
					personTitleTv.setText("他关注的");
				}
			}
			getNexusList(pagenum);
		} else if (v == personFansTv) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("personId",String.valueOf(personId));
			MobclickAgent.onEvent(mActivity, "personGoFans",map);

			// Same push as for follows, with "fans" stored as the type.
			int index = session.getPersonIndex();
			session.setPersonIndex(index+1);
			session.setPersonId(String.valueOf(index+1), String.valueOf(personId));
			nexusType = "fans";
			session.setNexType(String.valueOf(index+1), nexusType);

			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			showView = "nexus";
			nexusView.setVisibility(View.VISIBLE);
			personView.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			if ("fans".equals(nexusType)) {
				if (userId == personId) {
					personTitleTv.setText("我的粉丝");
				}else{
					personTitleTv.setText("他的粉丝");
				}
			}else if ("follows".equals(nexusType)) {
				if (userId == personId) {
					personTitleTv.setText("我关注的");
				}else{
					personTitleTv.setText("他关注的");
				}
			}
			getNexusList(pagenum);
		}
	}

	@Override
	public void delNoteBtn(PersonNote item) {

	}

	@Override
	public void ImageClick(PersonNote item) {
		int itemId = item.getId();
        // 友盟统计
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("diaryId", String.valueOf(itemId));
		MobclickAgent.onEvent(mActivity, "personNoteItemClick", map);

		Intent intent = new Intent(mActivity, DiaryInfoPageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("diaryId", itemId);
		bundle.putString("he", "yes");
		intent.putExtras(bundle);
		startActivityForResult(intent, comCode);
	}

	@Override
	public void showBtnCall() {
		MobclickAgent.onEvent(mActivity, "personPushClick");
		// Acts only when the mode actually changes. With no profile loaded yet, the mode and label
		// flip but nothing is hidden or reloaded.
		if (!"push".equals(showTag)) {
			showTag = "push";
			personShowTv.setText("TA发布的");
			if (personInfo == null) {
				return;
			}
			// Hides published tabs that have a count of 0, then re-attaches the adapter for the
			// current tab and reloads page 1.
			int puhEvaNum = personInfo.getPublishEvaluationNum();
			int puhThemeNum = personInfo.getPublishTopicNum();
			if ("push".equals(showTag)) {
				if (puhEvaNum == 0) {
					personEvasBtn.setVisibility(View.INVISIBLE);
				}
				if (puhThemeNum == 0) {
					personThemesBtn.setVisibility(View.INVISIBLE);
				}
				if (puhEvaNum == 0 && puhThemeNum ==0) {
					moreLine.setVisibility(View.INVISIBLE);
				} else {
					moreLine.setVisibility(View.VISIBLE);
				}
				specialMoreLine.setVisibility(View.GONE);
				personSpecialsBtn.setVisibility(View.GONE);
			} else {
				personEvasBtn.setVisibility(View.VISIBLE);
				personThemesBtn.setVisibility(View.VISIBLE);
				specialMoreLine.setVisibility(View.VISIBLE);
				moreLine.setVisibility(View.VISIBLE);
				personSpecialsBtn.setVisibility(View.VISIBLE);
			}

			if ("push".equals(showTag)) {
				if ("note".equals(listTag)) {
					personFunListView.getRefreshableView()
					.setAdapter(notesAdapter);
				} else if ("eva".equals(listTag)) {
					personFunListView.getRefreshableView()
					.setAdapter(evasAdapter);
				} else if ("theme".equals(listTag)) {
					personFunListView.getRefreshableView()
					.setAdapter(themesAdapter);
				}
			}
			else if ("coll".equals(showTag)) {
				if ("note".equals(listTag)) {
					personFunListView.getRefreshableView()
					.setAdapter(notesCollAdapter);
				} else if ("eva".equals(listTag)) {
					personFunListView.getRefreshableView()
					.setAdapter(evasCollAdapter);
				} else if ("theme".equals(listTag)) {
					personFunListView.getRefreshableView()
					.setAdapter(themesCollAdapter);
				} else if ("special".equals(listTag)) {
					personFunListView.getRefreshableView()
					.setAdapter(specialListAdapter);
				}
			}
			isPullUp = false;
			pagenum = 1;
			notContinue = false;
			if ("push".equals(showTag)) {
				if ("note".equals(listTag)) {
					personNotes.clear();
					personNoteList.clear();
					notesAdapter.clear();
					getPushPersonNotes(pagenum);
				} else if ("eva".equals(listTag)) {
					personEvas.clear();
					evasAdapter.clear();
					getPushPersonEvas(pagenum);
				} else if ("theme".equals(listTag)) {
					personThemes.clear();
					themesAdapter.clear();
					getPushPersonThemes(pagenum);
				}else if ("special".equals(listTag)) {
					personCollSpecials.clear();
					specialListAdapter.clear();
					specialListAdapter.notifyDataSetChanged();	
					personFunListView.getRefreshableView();
				}
			} else if ("coll".equals(showTag)) {
				if ("note".equals(listTag)) {
					personCollNotes.clear();
					personCollNoteList.clear();
					notesCollAdapter.clear();
					getCollPersonFavs(pagenum, 4);
				} else if ("eva".equals(listTag)) {
					personCollEvas.clear();
					evasCollAdapter.clear();
					getCollPersonFavs(pagenum, 3);
				} else if ("theme".equals(listTag)) {
					personCollThemes.clear();
					themesCollAdapter.clear();
					getCollPersonFavs(pagenum, 2);
				}else if ("special".equals(listTag)) {
					personCollSpecials.clear();
					specialListAdapter.clear();
					getCollPersonFavs(pagenum, 8);
				}
			}
		}
	}

	@Override
	public void collBtnCall() {
		MobclickAgent.onEvent(mActivity, "personCollClick");
		// Switching to collected mode shows every tab, attaches the collected adapter for the
		// current tab and requests page 1 with its type code. Without a loaded profile, only the
		// mode and label change.
		if (!"coll".equals(showTag)) {
			showTag = "coll";
			personShowTv.setText("TA收藏的");
			if (personInfo != null) {
				int puhEvaNum = personInfo.getPublishEvaluationNum();
				int puhThemeNum = personInfo.getPublishTopicNum();

				if ("push".equals(showTag)) {
					if (puhEvaNum == 0) {
						personEvasBtn.setVisibility(View.INVISIBLE);
					}
					if (puhThemeNum == 0) {
						personThemesBtn.setVisibility(View.INVISIBLE);
					} 
				} else {
					personEvasBtn.setVisibility(View.VISIBLE);
					personThemesBtn.setVisibility(View.VISIBLE);
					specialMoreLine.setVisibility(View.VISIBLE);
					moreLine.setVisibility(View.VISIBLE);
					personSpecialsBtn.setVisibility(View.VISIBLE);
				}
				if ("push".equals(showTag)) {
					if ("note".equals(listTag)) {
						personFunListView.getRefreshableView().setAdapter(
								notesAdapter);
					} else if ("eva".equals(listTag)) {
						personFunListView.getRefreshableView().setAdapter(
								evasAdapter);
					} else if ("theme".equals(listTag)) {
						personFunListView.getRefreshableView().setAdapter(
								themesAdapter);
					} 
				} else if ("coll".equals(showTag)) {
					if ("note".equals(listTag)) {
						personFunListView.getRefreshableView().setAdapter(
								notesCollAdapter);
					} else if ("eva".equals(listTag)) {
						personFunListView.getRefreshableView().setAdapter(
								evasCollAdapter);
					} else if ("theme".equals(listTag)) {
						personFunListView.getRefreshableView().setAdapter(
								themesCollAdapter);
					}else if ("special".equals(listTag)) {
						personFunListView.getRefreshableView()
						.setAdapter(specialListAdapter);
					}
				}
				isPullUp = false;
				pagenum = 1;
				notContinue = false;
				if ("push".equals(showTag)) {
					if ("note".equals(listTag)) {
						personNotes.clear();
						personNoteList.clear();
						notesAdapter.clear();
						getPushPersonNotes(pagenum);
					} else if ("eva".equals(listTag)) {
						personEvas.clear();
						evasAdapter.clear();
						getPushPersonEvas(pagenum);
					} else if ("theme".equals(listTag)) {
						personThemes.clear();
						themesAdapter.clear();
						getPushPersonThemes(pagenum);
					} 
				} else if ("coll".equals(showTag)) {
					if ("note".equals(listTag)) {
						personCollNotes.clear();
						personCollNoteList.clear();
						notesCollAdapter.clear();
						getCollPersonFavs(pagenum, 4);
					} else if ("eva".equals(listTag)) {
						personCollEvas.clear();
						evasCollAdapter.clear();
						getCollPersonFavs(pagenum, 3);
					} else if ("theme".equals(listTag)) {
						personCollThemes.clear();
						themesCollAdapter.clear();
						getCollPersonFavs(pagenum, 2);
					}else if ("special".equals(listTag)) {
						personCollSpecials.clear();
						specialListAdapter.clear();
						getCollPersonFavs(pagenum, 8);
					}
				}
			}
		}
	}

	@Override
	public void delCollNoteBtn(PersonCollNote item) {

	}

	@Override
	public void imageCollNoteBtn(PersonCollNote item) {
		// Only a collected note whose status is 1 opens the diary detail; other statuses ignore
		// the tap.
		if (item.getNote().getStatus() == 1) {
			int itemId = item.getNote().getId();
			// 友盟统计
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("diaryId", String.valueOf(itemId));
			MobclickAgent.onEvent(mActivity, "personNoteItemClick", map);
			Intent intent = new Intent(mActivity, DiaryInfoPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("diaryId", itemId);
			bundle.putString("he", "yes");
			intent.putExtras(bundle);
			startActivityForResult(intent, comCode);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row index is position minus 2, so position 5 maps to index 3 and positions 0 and
			// 1 are ignored. Collected evaluations, topics and albums open only when the wrapped
			// item's status is 1.
			if ("eva".equals(listTag)) {
				if ("push".equals(showTag)) {
					if (personEvas.size() > 0 && position - 2 >= 0) {
						int itemId = personEvas.get(position - 2).getId();
						// 友盟统计
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("evaId", String.valueOf(itemId));
						MobclickAgent.onEvent(mActivity, "personPushEvaItemClick", map);
						Intent intent = new Intent(mActivity, EvaInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("evaId", itemId);
						bundle.putInt("position", position - 2);
						bundle.putString("he", "yes");
						intent.putExtras(bundle);
						startActivityForResult(intent, comCode);
					}
				}else if ("coll".equals(showTag)) {
					if (personCollEvas.size() > 0 && position - 2 >= 0 ) {
						if (personCollEvas.get(position - 2).getEvaluation().getStatus() == 1
								) {
							int itemId = personCollEvas.get(position - 2).getEvaluation().getId();
							// 友盟统计
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("evaId", String.valueOf(itemId));
							MobclickAgent.onEvent(mActivity, "personCollEvaItemClick", map);
							Intent intent = new Intent(mActivity, EvaInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("evaId", itemId);
							bundle.putInt("position", position - 2);
							bundle.putString("he", "yes");
							intent.putExtras(bundle);
							startActivityForResult(intent, comCode);
						}
					}
				}
			} else if ("theme".equals(listTag)) {
				if ("push".equals(showTag)) {
					if (personThemes.size() > 0 && position - 2 >= 0) {
						int itemId = personThemes.get(position - 2).getId();
						// 友盟统计
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("themeId", String.valueOf(itemId));
						MobclickAgent.onEvent(mActivity, "personPushThemeItemClick", map);
						Intent intent = new Intent(mActivity, ThemeInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("themeId", itemId);
						bundle.putInt("position", position - 2);
						bundle.putString("he", "yes");
						intent.putExtras(bundle);
						startActivityForResult(intent, comCode);
					}
				}else if ("coll".equals(showTag)) {
					if (personCollThemes.size() > 0 && position - 2 >= 0) {
						if (personCollThemes.get(position - 2).getTopic().getStatus() == 1
								) {
							int itemId = personCollThemes.get(position - 2).getTopic().getId();
							// 友盟统计
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("themeId", String.valueOf(itemId));
							MobclickAgent.onEvent(mActivity, "personCollThemeItemClick", map);
							Intent intent = new Intent(mActivity, ThemeInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("themeId", itemId);
							bundle.putInt("position", position - 2);
							bundle.putString("he", "yes");
							intent.putExtras(bundle);
							startActivityForResult(intent, comCode);
						}
					}
				}
			}else if ("special".equals(listTag)) {
				if ("push".equals(showTag)) {

				}else if ("coll".equals(showTag)) {
					if (personCollSpecials.size() > 0 && position - 2 >= 0) {
						if (personCollSpecials.get(position - 2).getAlbum().getStatus() == 1
								) {
							int itemId = personCollSpecials.get(position - 2).getAlbum().getId();
							// A collected album row opens its detail through
							// AlbumDetailActivity.start with the album id.
							AlbumDetailActivity.start(mActivity, itemId);
						}
					}
				}
			}
		}
	};
	
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Load-more fires only when paging has not ended and the current list already holds at
			// least 10 rows. Example: 10 rows load page 2; a first page of 7 rows never pages,
			// because 7 < 10.
			if ("push".equals(showTag)) {
				if ("note".equals(listTag)) {
					if (notContinue == false && personNotes.size() >= 10) {
						isPullUp = true;
						pagenum += 1;
						getPushPersonNotes(pagenum);
					}
				}else if ("eva".equals(listTag)) {
					if (notContinue == false && personEvas.size() >= 10) {
						isPullUp = true;
						pagenum += 1;
						getPushPersonEvas(pagenum);
					}
				}else if ("theme".equals(listTag)) {
					if (notContinue == false && personThemes.size() >= 10) {
						isPullUp = true;
						pagenum += 1;
						getPushPersonThemes(pagenum);
					}
				} 
			}else if ("coll".equals(showTag)) {
				if ("note".equals(listTag)) {
					if (notContinue == false && personCollNotes.size() >= 10) {
						isPullUp = true;
						pagenum += 1;
						getCollPersonFavs(pagenum, 4);
					}
				}else if ("eva".equals(listTag)) {
					if (notContinue == false && personCollEvas.size() >= 10) {
						isPullUp = true;
						pagenum += 1;
						getCollPersonFavs(pagenum, 3);
					}
				}else if ("theme".equals(listTag)) {
					if (notContinue == false && personCollThemes.size() >= 10) {
						isPullUp = true;
						pagenum += 1;
						getCollPersonFavs(pagenum, 2);
					}
				}else if ("special".equals(listTag)) {
					if (notContinue == false && personCollSpecials.size() >= 10) {
						isPullUp = true;
						pagenum += 1;
						getCollPersonFavs(pagenum, 8);
					}
				}
			}
		}
	};

	private PullToRefreshBase.OnLastItemVisibleListener lastNexusItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {

			// The nexus list uses the same rule: not ended and at least 10 users, after which
			// pagenum is bumped and the next page is requested.
			if (notContinue == false && personNexuses.size() >= 10) {
				isPullUp = true;
				pagenum += 1;
				getNexusList(pagenum);
			}
		}
	};
	
	// 处理系统后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key performs the same stack pops and finish paths as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("person".equals(showView)) {
				if (session.getNexusIndex() >= 1) {
					String nId = session.getNexusId(String.valueOf(session.getNexusIndex()));
					nexusType = session.getNexType(String.valueOf(session.getNexusIndex()));
					session.removeNexusId(String.valueOf(session.getNexusIndex()), nId);
					session.removeNexusType(String.valueOf(session.getNexusIndex()));
					session.setNexusIndex(session.getNexusIndex() - 1);
					if ("nexus".equals(startType) && session.getNexusIndex() == 0
							&& session.getPersonIndex() == 0) {
						personId = startId;
						nexusType = startNexus;
					}else{
						personId = Integer.parseInt(nId);
					}
					isPullUp = false;
					notContinue = false;
					pagenum = 1;
					showView = "nexus";
					nexusView.setVisibility(View.VISIBLE);
					personView.setVisibility(View.GONE);
					shareBtn.setVisibility(View.INVISIBLE);
					if ("fans".equals(nexusType)) {
						if (userId == personId) {
							personTitleTv.setText("我的粉丝");
						}else{
							personTitleTv.setText("他的粉丝");
						}
					}else if ("follows".equals(nexusType)) {
						if (userId == personId) {
							personTitleTv.setText("我关注的");
						}else{
							personTitleTv.setText("他关注的");
						}
					}
					getNexusList(pagenum);
				} else {
					session.setNexusIndex(0);
					session.setPersonIndex(0);
					session.clearNexId();
					session.clearPersonId();
					if ("person".equals(startType)) {
						Intent i = new Intent();
						if (personInfo != null) {
							i.putExtra("isFollow", personInfo.isHasFollowed());
						}else{
							i.putExtra("isFollow",false);
						}
						i.putExtra("position", pos);
						setResult(personCode,i);
						mActivity.finish();
					}else if ("nexus".equals(startType)) {
						Intent i = new Intent();
						i.putExtra("count",count);
						setResult(nexusCode,i);
						mActivity.finish();
					}
					else {
						mActivity.finish();
					}
				}
			}else if ("nexus".equals(showView)) {
				// 点击这类视图的返回按钮的时候就返回前面的人
				if(session.getPersonIndex()>=1){
					String pId = session.getPersonId(String.valueOf(session.getPersonIndex()));
					session.removePersonId(String.valueOf(session.getPersonIndex()), pId);
					session.setPersonIndex(session.getPersonIndex()-1);
					// 清空原来人的视图
					personNotes.clear();
					personNoteList.clear();
					notesAdapter.clear();
					personEvas.clear();
					evasAdapter.clear();
					personThemes.clear();
					themesAdapter.clear();

					personCollNotes.clear();
					personCollNoteList.clear();
					notesCollAdapter.clear();
					personCollEvas.clear();
					evasCollAdapter.clear();
					personCollThemes.clear();
					themesCollAdapter.clear();

					itemNoteTv.setTextColor(getResources().getColor(R.color.yell_c37c1c));
					TextPaint notetp = itemNoteTv.getPaint();
					notetp.setFakeBoldText(true);
					itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
					TextPaint evatp = itemEvaTv.getPaint();
					evatp.setFakeBoldText(false);
					itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
					TextPaint themetp = itemThemeTv.getPaint();
					themetp.setFakeBoldText(false);

					itemNoteLine.setVisibility(View.VISIBLE);
					itemEvaLine.setVisibility(View.GONE);
					itemThemeLine.setVisibility(View.GONE);
					personId = Integer.parseInt(pId);
					isPullUp = false;
					notContinue = false;
					pagenum = 1;
					showView = "person";
					listTag = "note";
					showTag = "push";
					personFunListView.getRefreshableView().setAdapter(notesAdapter);
					personShowTv.setText("TA发布的");
					personView.setVisibility(View.VISIBLE);
					nexusView.setVisibility(View.GONE);
					shareBtn.setVisibility(View.VISIBLE);
					getPersonInfo();
				}else{
					session.setNexusIndex(0);
					session.setPersonIndex(0);
					session.clearNexId();
					session.clearPersonId();
					if ("person".equals(startType)) {
						Intent i = new Intent();
						if (personInfo != null) {
							i.putExtra("isFollow", personInfo.isHasFollowed());
						}else{
							i.putExtra("isFollow",false);
						}
						i.putExtra("position", pos);
						setResult(personCode,i);
						mActivity.finish();
					}else if("nexus".equals(startType)){
						Intent i = new Intent();
						i.putExtra("count",count);
						setResult(nexusCode,i);
						mActivity.finish();
					}
					else {
						mActivity.finish();
					}
				}
			}
			// The event is consumed when a person or nexus view handled it, so the default back
			// handling does not finish the activity a second time.
			if ("person".equals(showView) || "nexus".equals(showView)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void deEvalCollBtn(PersonCollEva item) {

	}

	@Override
	public void deThemeCollBtn(PersonCollTheme item) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this instance's own queue; requests still waiting on it are not dispatched
		// afterwards.
		ownRequestQueue.stop();
	}

	@Override
	public void followBtn(int position) {
		// The position is stored before the request so the reply updates this row. A tap on the
		// user's own row does nothing.
		follNowPos = position;
		int itemId = personNexuses.get(position).getUserId();
		if (userId != itemId) {
			if (session.isLogin()) {
				boolean isFollow = personNexuses.get(position).isHasFollowed();
				if (isFollow) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("personId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "nexFoll", map);
					fowTag = "cancel";
				}else{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("personId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "nexUnFoll", map);
					fowTag = "add";
				}
				followOrCancel(fowTag,itemId);
			}else{
				jumpTo(LoginActivity.class);
			}
		}
	}

	@Override
	public void headBtn(final int position) {
		// The tapped user becomes the shown person. The pushed id is the current personId, the
		// owner of the list being left, so back can return to it.
		final int itemId = personNexuses.get(position).getUserId();
		session.getUserId();
		// 友盟统计
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("personId", String.valueOf(itemId));
		MobclickAgent.onEvent(mActivity, "nexGoPerson", map);
		
		int index = session.getNexusIndex();
		session.setNexusIndex(index+1);
		session.setNexusId(String.valueOf(index+1), String.valueOf(personId));

		// 清空原来人的视图
		personNotes.clear();
		// Clears every tab's data, collected albums included, so nothing from the list owner's
		// previous profile shows while the new profile loads.
		personNoteList.clear();
		notesAdapter.clear();
		personEvas.clear();
		evasAdapter.clear();
		personThemes.clear();
		themesAdapter.clear();

		personCollNotes.clear();
		personCollNoteList.clear();
		notesCollAdapter.clear();
		personCollEvas.clear();
		evasCollAdapter.clear();
		personCollThemes.clear();
		themesCollAdapter.clear();

		personCollSpecials.clear();
		specialListAdapter.clear();

		itemNoteTv.setTextColor(getResources().getColor(R.color.yell_c37c1c));
		itemNoteTv.getPaint().setFakeBoldText(true);
		itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
		itemEvaTv.getPaint().setFakeBoldText(false);
		itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
		itemThemeTv.getPaint().setFakeBoldText(false);

		itemSpecialTv.setTextColor(getResources().getColor(R.color.grey_666666));
		itemSpecialTv.getPaint().setFakeBoldText(false);
		itemSpecialLine.setVisibility(View.GONE);

		itemNoteLine.setVisibility(View.VISIBLE);
		itemEvaLine.setVisibility(View.GONE);
		itemThemeLine.setVisibility(View.GONE);
		personId = itemId;
		isPullUp = false;
		notContinue = false;
		pagenum = 1;
		showView = "person";
		listTag = "note";
		showTag = "push";
		personFunListView.getRefreshableView().setAdapter(notesAdapter);
		personShowTv.setText("TA发布的");
		personView.setVisibility(View.VISIBLE);
		nexusView.setVisibility(View.GONE);
		shareBtn.setVisibility(View.VISIBLE);
		// getPersonInfo loads the new profile, and its reply requests the published notes page.
		getPersonInfo();
	}

	@Override
	public void delSpecialCollBtn(PersonCollSpecial item) {
		
	}
}
