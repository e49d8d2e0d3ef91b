/*
 * Shows another user's profile page: a header with avatar, name, tag, follow button and follow and
 * fan counts, above a pull-to-refresh list of that user's published or favourited notes,
 * evaluations or topics. Every server call is a POST through the shared Volley queue with this
 * activity as the callback, and requestCompleted routes each reply by its task name. Two string
 * fields pick what the list shows: showTag chooses published or favourited, and listTag chooses
 * the tab; together they select one of six adapters and the loader and type code to call. Paging
 * state (pagenum, isPullUp, notContinue) is shared by all six lists and is reset on every tab
 * switch, mode switch and pull-down refresh. The profile request runs first, and only its
 * successful reply fills personInfo and starts the first list load.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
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
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.talbetra.view.MyTextView;
import com.talbetra.view.TitlePopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.adapter.PersonCollEvaListAdapter;
import com.tordetra.adapter.PersonCollNoteListAdapter;
import com.tordetra.adapter.PersonCollThemeListAdapter;
import com.tordetra.adapter.PersonEvaListAdapter;
import com.tordetra.adapter.PersonNoteListAdapter;
import com.tordetra.adapter.PersonThemeListAdapter;
import com.tordetra.bean.PersonCollEva;
import com.tordetra.bean.PersonCollEvaData;
import com.tordetra.bean.PersonCollNote;
import com.tordetra.bean.PersonCollNoteData;
import com.tordetra.bean.PersonCollTheme;
import com.tordetra.bean.PersonCollThemeData;
import com.tordetra.bean.PersonEva;
import com.tordetra.bean.PersonEvaData;
import com.tordetra.bean.PersonInfo;
import com.tordetra.bean.PersonNote;
import com.tordetra.bean.PersonNoteData;
import com.tordetra.bean.PersonTheme;
import com.tordetra.bean.PersonThemeData;
import com.tordetra.bean.ShareInfo;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.ShareDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as its own click listener, network callback, popup callback and callback target for the
 * note and favourite adapters, so all of these share the fields below.
 */
public class PersonPageActivity extends BaseActivity implements View.OnClickListener,ISupportVolley,PersonNoteListAdapter.NoteCallBack,TitlePopup.PoppCallBack,
PersonCollNoteListAdapter.NoteCollCallBack,PersonCollEvaListAdapter.EvaCollCallBack,PersonCollThemeListAdapter.ThemeCollCallBack{
	
	/**
	 * Static, so each onCreate of this activity replaces it with a new queue, and every request
	 * below uses whichever queue was created last.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * Same object as this; used as the Context for adapters, toasts, resources and the fragment
	 * manager.
	 */
	private PersonPageActivity mActivity;
	
	private ImageView goBack;
	private ImageView personAllow;
	private MyTextView personNameTv;
	private MyTextView personTitleNameTv;
	private MyTextView personLabTv;
	private MyTextView personFollTv;
	private MyTextView personFollsTv;
	private MyTextView personFansTv;
	
	private ImageView headImg;
	private RelativeLayout personNotesBtn;
	private RelativeLayout personEvasBtn;
	private RelativeLayout personThemesBtn;
	private ImageView shareBtn;
	private MyTextView personShowTv;
	
	private MyTextView itemNoteTv;
	private MyTextView itemEvaTv;
	private MyTextView itemThemeTv;
	
	private ImageView itemNoteLine;
	private ImageView itemEvaLine;
	private ImageView itemThemeLine;
	
	private PersonNoteListAdapter notesAdapter;
	private PersonEvaListAdapter evasAdapter;
	private PersonThemeListAdapter themesAdapter;
	
	/**
	 * The note adapter is given this list holding only personNoteObj, whose notes field points at
	 * personNotes, so the whole note list reaches the adapter as one element.
	 */
	private ArrayList<PersonNoteData>personNoteList;
	private PersonNoteData personNoteObj;
	/**
	 * Items gathered across pages for each published tab: cleared before a page-1 request,
	 * appended to when a later page arrives.
	 */
	private ArrayList<PersonNote>personNotes;
	private ArrayList<PersonEva>personEvas;
	private ArrayList<PersonTheme>personThemes;
	
	private PersonCollNoteListAdapter notesCollAdapter;
	private PersonCollEvaListAdapter evasCollAdapter;
	private PersonCollThemeListAdapter themesCollAdapter;
	
	/**
	 * Favourite counterpart of the published lists; personCollNoteObj wraps personCollNotes for
	 * its adapter in the same single-element way as notes.
	 */
	private ArrayList<PersonCollNoteData>personCollNoteList;
	private PersonCollNoteData personCollNoteObj;
	private ArrayList<PersonCollNote>personCollNotes;
	private ArrayList<PersonCollEva>personCollEvas;
	private ArrayList<PersonCollTheme>personCollThemes;
	
	private PullToRefreshListView personFunListView;
	
	/**
	 * True while the pending list request is a next-page load, false for page 1; the reply
	 * handlers use it to choose between replacing and appending.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a next page returns fewer than 10 items, which blocks further end-of-list loads
	 * until a tab switch, mode switch or non-empty first page clears it.
	 */
	private boolean notContinue = false;
	/**
	 * Page number sent with list requests, starting at 1; one counter serves every tab and mode,
	 * which is why each switch resets it.
	 */
	private int pagenum = 1;
	
	private DisplayImageOptions options;
	
	/**
	 * Id of the profile being shown, read from the launching Intent; stays 0 when no extras were
	 * passed.
	 */
	private int personId;
	
	private TitlePopup titlePopup;
	private String listTag = "note"; //note--笔记,eva--评测,theme--话题
	private String showTag = "push";//push--发布,coll--收藏
	private String fowTag;//add--添加关注，cancel--取消关注
	
	/**
	 * Null until the profile reply succeeds; the follow, share and back handlers check it, and the
	 * follow reply updates its follow flag in place.
	 */
	PersonInfo personInfo;
	
	private int pos;//被点击列表中第几个item，用户关注取消后更新列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_page_activity);
		mActivity = PersonPageActivity.this;
		// Created here, before initView and getPersonInfo, because both the header setup and the
		// first request depend on the queue existing.
		mRequestQueue = Volley.newRequestQueue(mActivity);
		// The default head image is shown while loading, for an empty URL and on failure; images
		// are cached in memory and on disk and decoded with integer subsampling.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.user_def_head)
		.showImageOnFail(R.mipmap.user_def_head)
		.showImageOnLoading(R.mipmap.user_def_head)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		// getInt returns 0 for a missing key, so personId and pos fall back to 0 when the extras
		// lack them.
		Bundle data = getIntent().getExtras();
		if (data!=null) {
			personId = data.getInt("personId");
			pos = data.getInt("position");
		}
		
		// initView must run before getPersonInfo so the header views and adapters exist when the
		// profile reply arrives.
		initView();
		getPersonInfo();
	}

/**
 * Builds the six adapters and their backing lists; it must run before any setAdapter call or list
 * request, since the listeners and reply handlers use these fields without null checks.
 */
private void initDataPool(){
		personNoteList = new ArrayList<PersonNoteData>();
		personNoteObj = new PersonNoteData();
		personNotes = new ArrayList<PersonNote>();
		personEvas = new ArrayList<PersonEva>();
		personThemes = new ArrayList<PersonTheme>();
		
		themesAdapter = new PersonThemeListAdapter(mActivity);
		evasAdapter = new PersonEvaListAdapter(mActivity);
		// The note adapter and the three favourite adapters take this activity as their callback,
		// which is why it implements their callback interfaces.
		notesAdapter = new PersonNoteListAdapter(mActivity,this);
		
		notesCollAdapter = new PersonCollNoteListAdapter(mActivity,this);
		
		personCollNoteList = new ArrayList<PersonCollNoteData>();
		personCollNoteObj = new PersonCollNoteData();
		personCollNotes = new ArrayList<PersonCollNote>();
		evasCollAdapter = new PersonCollEvaListAdapter(mActivity,this);
		personCollEvas = new ArrayList<PersonCollEva>();
		themesCollAdapter = new PersonCollThemeListAdapter(mActivity,this);
		personCollThemes = new ArrayList<PersonCollTheme>();
	}
	
	/**
	 * Builds the mode popup, the list header and the toolbar views, attaches the adapter for the
	 * current mode and tab, and installs the refresh and end-of-list listeners.
	 */
	private void initView(){
		initDataPool();
		
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The popup reports mode choices back through showBtnCall and collBtnCall.
		titlePopup.setPoppCallBack(this);
		
		// Inflated without a parent and then added as a list header, so it scrolls with the items;
		// the tab buttons and follow controls live inside it.
		View head = getLayoutInflater().inflate(R.layout.person_page_list_head, null);
		personAllow = (ImageView) head.findViewById(R.id.person_allow_icon);
		personAllow.setOnClickListener(this);
		headImg = (ImageView) head.findViewById(R.id.diary_item_user_head);
		personNameTv = (MyTextView) head.findViewById(R.id.diary_item_name);
		personLabTv = (MyTextView) head.findViewById(R.id.diary_item_label);
		personFollTv = (MyTextView) head.findViewById(R.id.item_follow);
		personFollTv.setOnClickListener(this);
		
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
		
		// Initial tab styling marks notes as selected (highlight colour, fake bold, underline
		// visible), matching listTag's starting value; the tab branches in onClick repeat this
		// pattern.
		itemNoteTv = (MyTextView) head.findViewById(R.id.item_note_tv);
		itemNoteTv.setTextColor(getResources().getColor(R.color.yell_c37c1c));
		TextPaint tp = itemNoteTv.getPaint(); 
		tp.setFakeBoldText(true);
		
		itemEvaTv = (MyTextView) head.findViewById(R.id.item_eva_tv);
		itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint evatp = itemEvaTv.getPaint(); 
		evatp.setFakeBoldText(false);
		
		itemThemeTv = (MyTextView) head.findViewById(R.id.item_theme_tv);
		itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
		TextPaint themetp = itemThemeTv.getPaint(); 
		themetp.setFakeBoldText(false);
		
		itemNoteLine = (ImageView) head.findViewById(R.id.item_note_line);
		itemNoteLine.setVisibility(View.VISIBLE);
		itemEvaLine = (ImageView) head.findViewById(R.id.item_eva_line);
		itemEvaLine.setVisibility(View.GONE);
		itemThemeLine = (ImageView) head.findViewById(R.id.item_theme_line);
		itemThemeLine.setVisibility(View.GONE);
		
		personShowTv = (MyTextView) head.findViewById(R.id.person_show_tv);
		personShowTv.setText("TA发布的");
		// Share and back buttons and the title are looked up in the activity layout, not in the
		// list header.
		shareBtn = (ImageView) findViewById(R.id.go_share);
		shareBtn.setOnClickListener(this);
		
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		
		personTitleNameTv = (MyTextView) findViewById(R.id.persion_name);
		
		personFunListView = (PullToRefreshListView) findViewById(R.id.person_fun_list_view);
		personFunListView.setFocusable(false);
		// The header is added before setAdapter; ListView on older platform versions rejects
		// addHeaderView once an adapter is set.
		personFunListView.getRefreshableView().addHeaderView(head);
		// With the starting values push and note, this attaches notesAdapter.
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
			}else if ("eva".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
			}else if ("theme".equals(listTag)) {
				personFunListView.getRefreshableView().setAdapter(themesCollAdapter);
			}
		}
		
		personFunListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down refresh: reset to page 1, clear the current tab's backing list and
				// adapter, and request page 1 again. notContinue is not touched here; the reply
				// handler clears it once a non-empty first page arrives.
				isPullUp = false;
				pagenum = 1;
				if ("push".equals(showTag)) {//发布
					if ("note".equals(listTag)) {
						personNotes.clear();
						personNoteList.clear();
						notesAdapter.clear();
						getPushPersonNotes(pagenum);
					}else if ("eva".equals(listTag)) {
						personEvas.clear();
						evasAdapter.clear();
						getPushPersonEvas(pagenum);
						
					}else if ("theme".equals(listTag)) {
						personThemes.clear();
						themesAdapter.clear();
						getPushPersonThemes(pagenum);
					}
				}else if ("coll".equals(showTag)) {//收藏
					if ("note".equals(listTag)) {
						personCollNotes.clear();
						personCollNoteList.clear();
						notesCollAdapter.clear();
						// Favourite type codes used throughout: 4 for notes, 3 for evaluations and
						// 2 for topics.
						getCollPersonFavs(pagenum,4);
					}else if ("eva".equals(listTag)) {
						personCollEvas.clear();
						evasCollAdapter.clear();
						getCollPersonFavs(pagenum,3);
					}else if ("theme".equals(listTag)) {
						personCollThemes.clear();
						themesCollAdapter.clear();
						getCollPersonFavs(pagenum,2);
					}
				}
			}
		});
		// End-of-list scrolling drives next-page loads through the listener defined below.
		personFunListView.setOnLastItemVisibleListener(lastItemVisibleListener);
	}
	/**
	 * Requests the next page when the list is scrolled to its end, but only if the current tab's
	 * list holds at least 10 items and no short page has been seen. Example: page 1 returns 10
	 * notes, the end is reached and pagenum becomes 2; page 2 returns 4, notContinue is set, and
	 * the 14-item list no longer grows. A list with fewer than 10 items never triggers a load.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if ("push".equals(showTag)) {//发布
				if ("note".equals(listTag)) {
					if (!notContinue&&personNotes.size()>=10) {
						isPullUp = true;
						pagenum++;
						getPushPersonNotes(pagenum);
					}
				}else if ("eva".equals(listTag)) {
					if (!notContinue&&personEvas.size()>=10) {
						isPullUp = true;
						pagenum++;
						getPushPersonEvas(pagenum);
					}
				}else if ("theme".equals(listTag)) {
					if (!notContinue&&personThemes.size()>=10) {
						isPullUp = true;
						pagenum++;
						getPushPersonThemes(pagenum);
					}
				}
			}else if ("coll".equals(showTag)) {//收藏
				if ("note".equals(listTag)) {
					if (!notContinue&&personCollNotes.size()>=10) {
						isPullUp = true;
						pagenum++;
						getCollPersonFavs(pagenum,4);
					}
				}else if ("eva".equals(listTag)) {
					if (!notContinue&&personCollEvas.size()>=10) {
						isPullUp = true;
						pagenum++;
						getCollPersonFavs(pagenum,3);
					}
				}else if ("theme".equals(listTag)) {
					if (!notContinue&&personCollThemes.size()>=10) {
						isPullUp = true;
						pagenum++;
						getCollPersonFavs(pagenum,2);
					}
				}
			}
		}
	};
	
	/**
	 *  获取个人主页基本信息,动态(日记、评测、话题)
	 *  
	 *  type:   2--话题收藏列表
	 *          3--评测收藏列表
	 *          4--日记收藏列表
	 *  limit分页--表示每页记录数,page表示第几页
	 *   
	 */
	
	public final int personCode = 2000;
	
	/**
	 * Asks for the profile of personId on behalf of the current session user. As with every
	 * request here, the POST body is an empty map converted to JSON and all parameters ride in the
	 * query string.
	 */
	private void getPersonInfo(){
		TreeMap<String,String>map = new TreeMap<String,String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.PERSON_INFO, mRequestQueue, 
				 "https://api.backend.example/user/user_space_info.html?personId="+personId+"&userId="+userId+"&option=follow|publish", 
				 ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * limit=10 here matches the size-10 thresholds in the end-of-list listener and the reply
	 * handlers; changing one without the others breaks the end-of-data detection.
	 */
	private void getPushPersonNotes(int page){
		TreeMap<String,String>map = new TreeMap<String,String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.PERSON_NOTES, mRequestQueue, 
				"https://api.backend.example/space_note_list.html?limit=10&page="+page+
				"&userId="+userId+"&personId="+personId, 
				ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * Same request shape as the note loader; its reply is handled under PERSON_EVAS.
	 */
	private void getPushPersonEvas(int page){
		TreeMap<String,String>map = new TreeMap<String,String>();
		int userId = session.getUserId();
		String url = "https://api.backend.example/evaluation/space_evaluation_list.html?limit=10&page="+page+
				"&userId="+userId+"&personId="+personId;
		VolleyRequest.JSONRequestPost(TaskName.PERSON_EVAS, mRequestQueue, 
				"https://api.backend.example/evaluation/space_evaluation_list.html?limit=10&page="+page+
				"&userId="+userId+"&personId="+personId, 
				ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * Same request shape again; its reply is handled under PERSON_THEMES.
	 */
	private void getPushPersonThemes(int page){
		TreeMap<String,String>map = new TreeMap<String,String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.PERSON_THEMES, mRequestQueue, 
				"https://api.backend.example/topic/space_topic_list.html?limit=10&page="+page+
				"&userId="+userId+"&personId="+personId, 
				ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * One task name serves all three favourite types, so the reply is decoded according to listTag
	 * when it arrives, not by the type that was sent.
	 */
	private void getCollPersonFavs(int page,int type){
		TreeMap<String,String>map = new TreeMap<String,String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(TaskName.PERSON_FAV, mRequestQueue, 
				"https://api.backend.example/favorite/space_user_favorite_list.html?type="+type+"&userId="+userId+"&limit=10&page="+page+"&personId="+personId, 
				ChangeUtil.Map2Json(map), this);
	}
	/*
	 * op:add(添加关注),cancel(取消关注)
	 * personId关注人id,userId当前用户id
	 */
	private void followOrCancel(String op,int personId){
		TreeMap<String,String>map = new TreeMap<String,String>();
		int userId = session.getUserId();
		// The reply carries no direction of its own; the handler reads fowTag, which onClick sets
		// before calling here. The personId parameter shadows the field, and onClick passes the
		// field's value.
		VolleyRequest.JSONRequestPost(TaskName.FOLLOW_OR_CANCEL, mRequestQueue,  
			"https://api.backend.example/user/follow_user.html?op="+op+"&personId="+personId+"&userId="+userId, 
			ChangeUtil.Map2Json(map), this);
	}
	
	/*
	 * 分享次数计算
	 */
	private void shareNum(int type, int action, int dateId){
		TreeMap<String,String>map = new TreeMap<String,String>();
		int userId = session.getUserId();
		// requestCompleted has no branch for SHARE_NUM, so this reply is not read.
		VolleyRequest.JSONRequestPost(TaskName.SHARE_NUM, mRequestQueue,  
				"https://api.backend.example/counter.html?type="+type+"&userId="+userId+"&action="+action+"&dataId="+dateId, 
				ChangeUtil.Map2Json(map), this);
	}
	
	@Override
	public void requestStarted(String task_name) {
		
	}

	/**
	 * Each branch parses params as JSON with code, message and model fields, shows message in a
	 * toast when code is not success, and otherwise decodes model into the matching bean.
	 */
	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.PERSON_INFO.equals(task_name)) {
			// A failed profile reply returns before any list request, so the list stays empty
			// until another path loads it.
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String personString = response.getString("model");
			// model holds the profile as a nested JSON string, decoded into PersonInfo.
			personInfo = JSON.parseObject(personString, PersonInfo.class);
			
			imageLoader.displayImage(personInfo.getUserAvatar(), headImg, options);
			
			personTitleNameTv.setText(personInfo.getUserName());
			
			personNameTv.setText(personInfo.getUserName());
			personLabTv.setText(personInfo.getUserTagValue());
			
			// Following already: cancel label with highlight styling; otherwise the add label with
			// dark styling. The FOLLOW_OR_CANCEL branch repeats this after a change.
			boolean isFollow = personInfo.isHasFollowed();
			if (isFollow) {
				personFollTv.setText("取消关注");
				personFollTv.setBackground(mActivity.getResources().getDrawable(R.drawable.yellow_line_white_content_corner_bg));
				personFollTv.setTextColor(mActivity.getResources().getColor(R.color.yell_c37c1c));
				
			}else {
				personFollTv.setText("+关注");
				personFollTv.setBackground(mActivity.getResources().getDrawable(R.drawable.black_line_white_center_corner));
				personFollTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
			}
			
			personFollsTv.setText(personInfo.getFollowNum()+"关注,");
			personFansTv.setText(personInfo.getFanNum()+"粉丝");
			
			int puhEvaNum = personInfo.getPublishEvaluationNum();
			int puhThemeNum = personInfo.getPublishTopicNum();
			
			// In published mode the evaluation and topic tabs are hidden (INVISIBLE keeps their
			// space) when the user has published none; the notes tab always stays visible.
			if ("push".equals(showTag)) {
				if (puhEvaNum==0) {
					personEvasBtn.setVisibility(View.INVISIBLE);
				}
				if (puhThemeNum==0) {
					personThemesBtn.setVisibility(View.INVISIBLE);
				}
			}else {
				personEvasBtn.setVisibility(View.VISIBLE);
				personThemesBtn.setVisibility(View.VISIBLE);
			}
			
			// First list load happens only here, after a successful profile reply, with pagenum
			// still at its initial 1.
			if ("push".equals(showTag)) {
				if ("note".equals(listTag)) {
					getPushPersonNotes(pagenum);
				}else if ("eva".equals(listTag)) {
					getPushPersonEvas(pagenum);
				}else if ("theme".equals(listTag)) {
					getPushPersonThemes(pagenum);
				}
			}else if ("coll".equals(showTag)) {
				if ("note".equals(listTag)) {
					getCollPersonFavs(pagenum,4);
				}else if ("eva".equals(listTag)) {
					getCollPersonFavs(pagenum,3);
				}else if ("theme".equals(listTag)) {
					getCollPersonFavs(pagenum,2);
				}
			}
		}
		
		if (TaskName.PERSON_NOTES.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			// Stops the refresh indicator before the code check so it also ends on failure
			// replies.
			personFunListView.onRefreshComplete();
			
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String personString = response.getString("model");
			PersonNoteData personNoteData = JSON.parseObject(personString, PersonNoteData.class);
			
			List<PersonNote> listDate = new ArrayList<PersonNote>();
			listDate = personNoteData.getNotes();
			
			// An empty page changes nothing: the lists, the adapter and notContinue keep their
			// previous values.
			if (listDate.size()>0) {
				// First page: clear the wrapper list and the adapter. personNotes itself is not
				// cleared here, so callers clear it before requesting page 1; on the very first
				// load it is still empty from initDataPool.
				if (!isPullUp) {
					notContinue = false;
					personNoteList.clear();
					notesAdapter.clear();
                } else {
                	// A next page shorter than the page size of 10 marks the end of the data.
                	if (listDate != null && listDate.size() < 10) {
    					notContinue = true;
                    }
                }
				
				if (listDate != null && listDate.size() > 0) {
					personNotes.addAll(listDate);
                }
				
				// personNoteObj is reused, so setNotes points it at the accumulated list and the
				// adapter is refilled with that one wrapper.
				personNoteObj.setNotes(personNotes);
				personNoteList.clear();
				personNoteList.add(personNoteObj);
				notesAdapter.clear();
				notesAdapter.addAll(personNoteList);
				notesAdapter.notifyDataSetChanged();
			}
		}
		
		if (TaskName.PERSON_EVAS.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			personFunListView.onRefreshComplete();
			
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String personEvaString = response.getString("model");
			PersonEvaData personEvaData = JSON.parseObject(personEvaString, PersonEvaData.class);

			List<PersonEva> listDate = new ArrayList<PersonEva>();
			listDate = personEvaData.getEvaluations();
			
			if (listDate.size()>0) {
				if (!isPullUp) {
					notContinue = false;
					// Unlike the note branch, a first page clears personEvas here as well, then
					// the new items are appended and the adapter is refilled from the whole list.
					personEvas.clear();
					evasAdapter.clear();
                } else {
                	if (listDate != null && listDate.size() < 10) {
    					notContinue = true;
                    }
                }
				
				if (listDate != null && listDate.size() > 0) {
					personEvas.addAll(listDate);
                }
				
				// The adapter is cleared and refilled from personEvas each time, so it always
				// mirrors the full accumulated list rather than only the new page.
				evasAdapter.clear();
				evasAdapter.addAll(personEvas);
				evasAdapter.notifyDataSetChanged();
			}
		}
		
		// Same flow as evaluations, reading the topics field of the model.
		if (TaskName.PERSON_THEMES.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			personFunListView.onRefreshComplete();
			
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String personThemeString = response.getString("model");
			PersonThemeData personThemeData = JSON.parseObject(personThemeString, PersonThemeData.class);
			
			List<PersonTheme> listDate = new ArrayList<PersonTheme>();
			listDate = personThemeData.getTopics();
			
			if (listDate.size()>0) {
				if (!isPullUp) {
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
			}
		}
		
		// The favourite list to decode and extend is chosen by the current listTag.
		if (TaskName.PERSON_FAV.equals(task_name)) {
			if ("note".equals(listTag)) {
				JSONObject response = JSON.parseObject(params.toString());
				String code = response.getString("code");
				String message = response.getString("message");
				personFunListView.onRefreshComplete();
				
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				
				String personCollNoteString = response.getString("model");
				PersonCollNoteData personNoteData = JSON.parseObject(personCollNoteString, PersonCollNoteData.class);
				
				List<PersonCollNote> listDate = new ArrayList<PersonCollNote>();
				listDate = personNoteData.getFavorites();
				
				// Same first-page and next-page rules as the published note branch; callers clear
				// personCollNotes before a page-1 request.
				if (listDate.size()>0) {
					if (!isPullUp) {
						notContinue = false;
						personCollNoteList.clear();
						notesCollAdapter.clear();
	                } else {
	                	if (listDate != null && listDate.size() < 10) {
	    					notContinue = true;
	                    }
	                }
					
					if (listDate != null && listDate.size() > 0) {
						personCollNotes.addAll(listDate);
	                }
					
					// personCollNoteObj is reused as the single wrapper handed to the adapter,
					// like personNoteObj for published notes.
					personCollNoteObj.setFavorites(personCollNotes);
					personCollNoteList.clear();
					personCollNoteList.add(personCollNoteObj);
					notesCollAdapter.clear();
					notesCollAdapter.addAll(personCollNoteList);
					notesCollAdapter.notifyDataSetChanged();
				}
			}else if ("eva".equals(listTag)) {
				JSONObject response = JSON.parseObject(params.toString());
				String code = response.getString("code");
				String message = response.getString("message");
				personFunListView.onRefreshComplete();
				
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				
				String personCollEvaString = response.getString("model");
				PersonCollEvaData personCollEvaData = JSON.parseObject(personCollEvaString, PersonCollEvaData.class);
				
				List<PersonCollEva> listDate = new ArrayList<PersonCollEva>();
				listDate = personCollEvaData.getFavorites();
				
				// Same rules as the published evaluation branch, applied to personCollEvas.
				if (listDate.size()>0) {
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
						personCollEvas.addAll(listDate);
	                }
					
					evasCollAdapter.clear();
					evasCollAdapter.addAll(personCollEvas);
					evasCollAdapter.notifyDataSetChanged();
				}
				
			}else if ("theme".equals(listTag)) {
				JSONObject response = JSON.parseObject(params.toString());
				String code = response.getString("code");
				String message = response.getString("message");
				personFunListView.onRefreshComplete();
				
				if (!"success".equals(code)) {
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					return;
				}
				
				String personCollThemeString = response.getString("model");
				PersonCollThemeData personCollThemeData = JSON.parseObject(personCollThemeString, PersonCollThemeData.class);
				
				List<PersonCollTheme> listDate = new ArrayList<PersonCollTheme>();
				listDate = personCollThemeData.getFavorites();
				
				// Same rules again for favourited topics, applied to personCollThemes.
				if (listDate.size()>0) {
					if (!isPullUp) {
						notContinue = false;
						personCollThemes.clear();
						themesCollAdapter.clear();
	                } else {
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
				}
				
			}
		}
		// On success the cached follow flag is set from fowTag, the direction sent by the last
		// tap, and the button is restyled; on failure the flag and button stay as they were.
		if (TaskName.FOLLOW_OR_CANCEL.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}else {
				if ("add".equals(fowTag)) {
					Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
					personInfo.setHasFollowed(true);
				}else if ("cancel".equals(fowTag)) {
					Toast.makeText(mActivity, "取消关注成功", Toast.LENGTH_SHORT).show();
					personInfo.setHasFollowed(false);
				}
				
				boolean isFollow = personInfo.isHasFollowed();
				if (isFollow) {
					personFollTv.setText("取消关注");
					personFollTv.setBackground(mActivity.getResources().getDrawable(R.drawable.yellow_line_white_content_corner_bg));
					personFollTv.setTextColor(mActivity.getResources().getColor(R.color.yell_c37c1c));
				}else {
					personFollTv.setText("+关注");
					personFollTv.setBackground(mActivity.getResources().getDrawable(R.drawable.black_line_white_center_corner));
					personFollTv.setTextColor(mActivity.getResources().getColor(R.color.black_333333));
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		
	}

	/**
	 * Routes taps by comparing the view against the stored references.
	 */
	@Override
	public void onClick(View v) {
		if (v==personAllow) {
			// Shows the popup whose choices come back through showBtnCall or collBtnCall.
			titlePopup.show(v);
		}else if (v==personFollTv) {
			// Not logged in: open the login screen instead. Logged in but profile not yet loaded:
			// ignore the tap, since the direction comes from personInfo's follow flag.
			if (session.isLogin()) {
				if (personInfo == null) {
					return;
				}
				boolean isFollow = personInfo.isHasFollowed();
				if (isFollow) {
					fowTag = "cancel";
				}else {
					fowTag = "add";
				}
				// fowTag is set before the request so the reply handler knows which direction
				// succeeded.
				followOrCancel(fowTag, personId);
			}else {
				jumpTo(LoginActivity.class);
			}
		}else if (v==personNotesBtn) {
			// Tab switch to notes: restyle the three labels and underlines, set listTag, reset
			// paging, clear the target lists, attach the matching adapter and request page 1 for
			// the current mode.
			itemNoteTv.setTextColor(getResources().getColor(R.color.yell_c37c1c));
			itemNoteTv.getPaint().setFakeBoldText(true);
			itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemEvaTv.getPaint().setFakeBoldText(false);
			itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemThemeTv.getPaint().setFakeBoldText(false);
			itemNoteLine.setVisibility(View.VISIBLE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.GONE);
			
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
			}else if ("coll".equals(showTag)) {
				personCollNotes.clear();
				personCollNoteList.clear();
				notesCollAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(notesCollAdapter);
				getCollPersonFavs(pagenum,4);
			}
			
		}else if (v==personEvasBtn) {
			// Same tab-switch steps for evaluations, with favourite type 3 in favourite mode.
			itemNoteTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemNoteTv.getPaint().setFakeBoldText(false);
			itemEvaTv.setTextColor(getResources().getColor(R.color.yell_c37c1c));
			itemEvaTv.getPaint().setFakeBoldText(true);
			itemThemeTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemThemeTv.getPaint().setFakeBoldText(false);
			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.VISIBLE);
			itemThemeLine.setVisibility(View.GONE);
			
			listTag = "eva";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			
			if ("push".equals(showTag)) {
				personEvas.clear();
				evasAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(evasAdapter);
				getPushPersonEvas(pagenum);
			}else if ("coll".equals(showTag)) {
				personCollEvas.clear();
				evasCollAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
				getCollPersonFavs(pagenum,3);
			}
			
		}else if (v==personThemesBtn) {
			// Same tab-switch steps for topics, with favourite type 2 in favourite mode.
			itemNoteTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemNoteTv.getPaint().setFakeBoldText(false);
			itemEvaTv.setTextColor(getResources().getColor(R.color.grey_666666));
			itemEvaTv.getPaint().setFakeBoldText(false);
			itemThemeTv.setTextColor(getResources().getColor(R.color.yell_c37c1c));
			itemThemeTv.getPaint().setFakeBoldText(true);
			itemNoteLine.setVisibility(View.GONE);
			itemEvaLine.setVisibility(View.GONE);
			itemThemeLine.setVisibility(View.VISIBLE);
			
			listTag = "theme";
			isPullUp = false;
			notContinue = false;
			pagenum = 1;
			
			if ("push".equals(showTag)) {
				personThemes.clear();
				themesAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(themesAdapter);
				getPushPersonThemes(pagenum);
			}else if ("coll".equals(showTag)) {
				personCollThemes.clear();
				themesCollAdapter.clear();
				personFunListView.getRefreshableView().setAdapter(themesCollAdapter);
				getCollPersonFavs(pagenum,2);
			}
			
		}else if (v==shareBtn) {
			// Until the profile has loaded the tap does nothing. After that the share counter
			// request goes out on every tap, whether or not share info is present. The dialog only
			// opens when personInfo carries share info.
			if (personInfo == null) {
				return;
			}
			final ShareInfo share = personInfo.getShareInfo();
			shareNum(4, 2, personInfo.getUserId());
			if (share != null) {
				ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
				if (!shareDialogFragment.isAdded()) {
					Bundle bundle = new Bundle();
					// Share fields are passed to the dialog as string arguments under these keys.
					bundle.putString("share_title", share.getTitle());
					bundle.putString("share_content", share.getContent());
					bundle.putString("share_url", share.getUrl());
					bundle.putString("share_image", share.getImage());
					bundle.putString("content_more", share.getContent2());
					shareDialogFragment.setArguments(bundle);
					FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					shareDialogFragment.show(ft, "shareDialogFragment");
				}
			}
		}else if (v==goBack) {
			mActivity.finish();
		}else if (v==personFollsTv) {
			// Opens the relations page for this profile; nexusType selects the follows list here
			// and the fans list below.
			Bundle bundle = new Bundle();
			bundle.putInt("personId", personId);
			bundle.putString("nexusType", "follows");
			jumpTo(PersonNexusPageActivity.class, bundle);
		}else if (v==personFansTv) {
			Bundle bundle = new Bundle();
			bundle.putInt("personId", personId);
			bundle.putString("nexusType", "fans");
			jumpTo(PersonNexusPageActivity.class, bundle);
		}
	}

	@Override
	public void delNoteBtn(PersonNote item) {
		
	}

	@Override
	public void ImageClick(PersonNote item) {
		// Only shows the note id in a toast.
		Toast.makeText(mActivity, item.getId()+"itemClick", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showBtnCall() {
		// Popup callback switching to published items; it does nothing if already in that mode. It
		// reads publish counts from personInfo, so it expects the profile to be loaded.
		if (!"push".equals(showTag)) {
			showTag = "push";
			personShowTv.setText("TA发布的");
			int puhEvaNum = personInfo.getPublishEvaluationNum();
			int puhThemeNum = personInfo.getPublishTopicNum();
			
			if ("push".equals(showTag)) {
				// A tab with a zero count is hidden; nothing on this path sets it back to visible,
				// so it stays hidden until collBtnCall shows it.
				if (puhEvaNum==0) {
					personEvasBtn.setVisibility(View.INVISIBLE);
				}
				if (puhThemeNum==0) {
					personThemesBtn.setVisibility(View.INVISIBLE);
				}
			}else {
				personEvasBtn.setVisibility(View.VISIBLE);
				personThemesBtn.setVisibility(View.VISIBLE);
			}
			
			// The adapter for the kept listTag is reattached before its lists are cleared and page
			// 1 requested, so the same tab shows in the new mode.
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
				}else if ("eva".equals(listTag)) {
					personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
				}else if ("theme".equals(listTag)) {
					personFunListView.getRefreshableView().setAdapter(themesCollAdapter);
				}
			}
			
			// Full paging reset, including notContinue, because the new mode's list starts from
			// page 1.
			isPullUp = false;
			pagenum = 1;
			notContinue = false;
			if ("push".equals(showTag)) {
				if ("note".equals(listTag)) {
					personNotes.clear();
					personNoteList.clear();
					notesAdapter.clear();
					getPushPersonNotes(pagenum);
				}else if ("eva".equals(listTag)) {
					personEvas.clear();
					evasAdapter.clear();
					getPushPersonEvas(pagenum);
				}else if ("theme".equals(listTag)) {
					personThemes.clear();
					themesAdapter.clear();
					getPushPersonThemes(pagenum);
				}
			}else if ("coll".equals(showTag)) {
				if ("note".equals(listTag)) {
					personCollNotes.clear();
					personCollNoteList.clear();
					notesCollAdapter.clear();
					getCollPersonFavs(pagenum,4);
				}else if ("eva".equals(listTag)) {
					personCollEvas.clear();
					evasCollAdapter.clear();
					getCollPersonFavs(pagenum,3);
				}else if ("theme".equals(listTag)) {
					personCollThemes.clear();
					themesCollAdapter.clear();
					getCollPersonFavs(pagenum,2);
				}
			}
			
		}
	}

	/**
	 * Popup callback that switches to favourited items. It mirrors showBtnCall, with the label
	 * "TA收藏的", evaluation and topic tabs always visible, and the favourite adapters and types.
	 * Before the profile has loaded it does nothing.
	 */
	@Override
	public void collBtnCall() {
		// Example: with listTag note, this path empties personCollNotes and its wrapper, attaches
		// notesCollAdapter and requests favourite type 4, page 1.
		if (!"coll".equals(showTag) && personInfo != null) {
			showTag = "coll";
			personShowTv.setText("TA收藏的");
			
			int puhEvaNum = personInfo.getPublishEvaluationNum();
			int puhThemeNum = personInfo.getPublishTopicNum();
			
			if ("push".equals(showTag)) {
				if (puhEvaNum==0) {
					personEvasBtn.setVisibility(View.INVISIBLE);
				}
				if (puhThemeNum==0) {
					personThemesBtn.setVisibility(View.INVISIBLE);
				}
			}else {
				personEvasBtn.setVisibility(View.VISIBLE);
				personThemesBtn.setVisibility(View.VISIBLE);
			}
			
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
				}else if ("eva".equals(listTag)) {
					personFunListView.getRefreshableView().setAdapter(evasCollAdapter);
				}else if ("theme".equals(listTag)) {
					personFunListView.getRefreshableView().setAdapter(themesCollAdapter);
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
				}else if ("eva".equals(listTag)) {
					personEvas.clear();
					evasAdapter.clear();
					getPushPersonEvas(pagenum);
				}else if ("theme".equals(listTag)) {
					personThemes.clear();
					themesAdapter.clear();
					getPushPersonThemes(pagenum);
				}
			}else if ("coll".equals(showTag)) {
				if ("note".equals(listTag)) {
					personCollNotes.clear();
					personCollNoteList.clear();
					notesCollAdapter.clear();
					getCollPersonFavs(pagenum,4);
				}else if ("eva".equals(listTag)) {
					personCollEvas.clear();
					evasCollAdapter.clear();
					getCollPersonFavs(pagenum,3);
				}else if ("theme".equals(listTag)) {
					personCollThemes.clear();
					themesCollAdapter.clear();
					getCollPersonFavs(pagenum,2);
				}
			}
			
		}
	}

	@Override
	public void delCollNoteBtn(PersonCollNote item) {
		
	}

	@Override
	public void imageCollNoteBtn(PersonCollNote item) {
		
	}

	@Override
	public void deEvalCollBtn(PersonCollEva item) {
		
	}

	@Override
	public void deThemeCollBtn(PersonCollTheme item) {
		
	}
	
	/**
	 * On back, the follow state is returned to the caller as well as finishing; before the profile
	 * has loaded it only finishes, as the back button does. super.onKeyDown still runs after finish().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 重写此方法，拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The soft keyboard is hidden first, when the window has a decor view to take a token
			// from.
			View view = mActivity.getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			if (personInfo != null) {
				Intent intent = new Intent();
				intent.putExtra("isFollow", personInfo.isHasFollowed());
				intent.putExtra("position", pos);
				// Result code 2000 equals personCode; pos lets the caller update the row it came
				// from, and isFollow carries the latest follow state, including changes made on
				// this page.
				mActivity.setResult(2000, intent);
			}
			
			mActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
