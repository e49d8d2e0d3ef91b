/*
 * Shows a paged list of one person's fans or followed users, chosen by the personId and nexusType
 * extras, and lets the viewer follow, unfollow or open any listed user. onCreate gives this
 * activity its own Volley queue, publishes it through the static mRequestQueue, builds the list,
 * then requests page 1. Every reply, whether for the list or for a follow, comes back through
 * requestCompleted because this activity is the listener. personNexuses holds the rows; the
 * adapter is cleared and refilled from it after each list reply, and adapter positions index
 * straight into it. A follow toggle stores the row and op in follNowPos and fowTag, which
 * requestCompleted reads to flip that row's flag.
 */
package com.tordetra.activity;

import android.os.Bundle;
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
import com.talbetra.util.RestoreBeforeReply;
import com.talbetra.view.MyTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.PersonNexusListAdapter;
import com.tordetra.bean.PersonNexus;
import com.tordetra.bean.PersonNexusData;
import com.tordetra.contents.TaskName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 更多的粉丝与关注
 *
 */
public class PersonMoreNexusPageActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley, PersonNexusListAdapter.NexusCallBack {
	/**
	 * Static, so every instance shares it; each onCreate points it at that instance's own queue,
	 * so the most recently created activity's queue is the one in use.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * Kept apart from the static field so onDestroy stops only the queue this instance created,
	 * even after a later instance has replaced mRequestQueue.
	 */
	private RequestQueue mOwnRequestQueue;
	private PersonMoreNexusPageActivity mActivity;
	/**
	 * Positions passed to followBtn and headBtn index into this list, so it must stay in the same
	 * order as the adapter's items.
	 */
	private ArrayList<PersonNexus> personNexuses;
	private PersonNexusListAdapter adapter;
	private ImageView goBack;
	private int personId;
	private String nexusType;
	private MyTextView titleTv;
	private int userId;
	/**
	 * False means a list reply replaces the rows; true means the reply is appended to them.
	 */
	private boolean isPullUp = false;
	/**
	 * Set when an appended page returns fewer than 10 users, which is the request's limit, marking
	 * it as the last page.
	 */
	private boolean notContinue = false;
	private int pagenum = 1;
	public final int personCode = 2000;
	/**
	 * Follow count taken from the extras; it goes up or down by one on each successful follow or
	 * cancel.
	 */
	private int count;
	/**
	 * Row whose follow state the pending follow request will change.
	 */
	private int follNowPos = 0;
	private int personNowPos = 0;
	/**
	 * Either "add" or "cancel", the inverse of the tapped row's current follow flag.
	 */
	private String fowTag;
	private int followCode = 1000,fansCode=3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_nexus_page_activity);
		mActivity = this;
		// The application context keeps the queue from holding a reference to this activity.
		mOwnRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mRequestQueue = mOwnRequestQueue;
		// Compared with personId in initView to choose between the "my" and "his" titles.
		userId = session.getUserId();
		Bundle data = getIntent().getExtras();
		// Without extras, personId and count stay 0 and nexusType stays null, so no title is set
		// and getNexusList sends no request.
		if (data != null) {
			personId = data.getInt("personId");
			nexusType = data.getString("nexusType");
			count = data.getInt("count");
		}
		initView();
		// initView must run first, because the reply handler uses adapter, personNexuses and the
		// list view.
		getNexusList(pagenum);
	}

	private void initView() {
		personNexuses = new ArrayList<PersonNexus>();
		adapter = new PersonNexusListAdapter(this, this);
		titleTv = (MyTextView) findViewById(R.id.persion_nexus_tv);
		if ("fans".equals(nexusType)) {
			if (userId == personId) {
				titleTv.setText("我的粉丝");
			} else {
				titleTv.setText("他的粉丝");
			}
		} else if ("follows".equals(nexusType)) {
			if (userId == personId) {
				titleTv.setText("我关注的");
			} else {
				titleTv.setText("他关注的");
			}

		}
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		personNexusListView = (PullToRefreshListView) findViewById(R.id.person_nexus_list_view);
		personNexusListView.setFocusable(false);
		// The adapter is set on the inner ListView, not on the pull-to-refresh wrapper.
		personNexusListView.getRefreshableView().setAdapter(adapter);
		personNexusListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets paging state back to page 1 and requests that page again.
						isPullUp = false;
						pagenum = 1;
						getNexusList(pagenum);
					}
				});
		personNexusListView.setOnLastItemVisibleListener(lastItemVisibleListener);
	}

	private PullToRefreshListView personNexusListView;

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// no further pages are loaded when the last item shows
		}
	};

	private void getNexusList(int page) {
		// The map is empty, so the POST body is the JSON of an empty map and every parameter
		// travels in the query string.
		TreeMap<String, String> map = new TreeMap<String, String>();
		// Re-reading the session here means a login or logout after onCreate is reflected in the
		// request.
		int userId = session.getUserId();
		if ("fans".equals(nexusType)) {
			VolleyRequest.JSONRequestPost(
					TaskName.PERSON_FANS,
					mRequestQueue,
					"https://api.service.example/user/fan_user_list.html?limit=10&page=" + page
							+ "&userId=" + userId + "&personId=" + personId,
					ChangeUtil.Map2Json(map), this);

		} else if ("follows".equals(nexusType)) {
			VolleyRequest.JSONRequestPost(
					TaskName.PERSON_FOLLOWS,
					mRequestQueue,
					"https://api.service.example/user/follow_user_list.html?limit=10&page=" + page
							+ "&userId=" + userId + "&personId=" + personId,
					ChangeUtil.Map2Json(map), this);
		}
	}

	/**
	 * op is the fowTag value, "add" or "cancel". The reply is matched back through fowTag and
	 * follNowPos, restored to the values they held when this request was sent.
	 */
	private void followOrCancel(String op, int personId) {
		// Captured as finals so that a second tap before this reply arrives cannot change which
		// row and op the reply updates.
		final int pos = follNowPos;
		final String tag = fowTag;
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest.JSONRequestPost(
				TaskName.FOLLOW_OR_CANCEL, 
				mRequestQueue,
				"https://api.service.example/user/follow_user.html?op=" + op + "&personId=" + personId + "&userId=" + userId, 
				ChangeUtil.Map2Json(map), 
				new RestoreBeforeReply(this, new Runnable() {
					@Override
					public void run() {
						follNowPos = pos;
						fowTag = tag;
					}
				}));
	}

	@Override
	public void onClick(View v) {
		// Going back reopens the previous profile page: it reads the person id stored at the
		// current person index, steps that index down by one, and passes the id on.
		if (v == goBack) {
			String pId = session.getPersonId(String.valueOf(session.getPersonIndex()));
			session.setPersonIndex(session.getPersonIndex() - 1);
			Bundle bundle = new Bundle();
			// If the value stored at that index is not numeric, parseInt throws.
			bundle.putInt("personId", Integer.parseInt(pId));
			jumpTo(PersonMorePageActivity.class,bundle);
			mActivity.finish();
		}
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Both list tasks share one handler; the task name only tells which endpoint answered.
		if (TaskName.PERSON_FOLLOWS.equals(task_name)
				|| TaskName.PERSON_FANS.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A failure code shows the server's message and leaves the current rows as they were.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			String personNexusString = json.getString("model");
			PersonNexusData personNexusData = JSON.parseObject(
					personNexusString, PersonNexusData.class);
			List<PersonNexus> TemPersonNexus = new ArrayList<PersonNexus>();
			// The new empty list is replaced at once; getUsers may return null, and the check
			// below handles that.
			TemPersonNexus = personNexusData.getUsers();
			// A null or empty users list clears the current rows unless this is a pull-up reply.
			if (TemPersonNexus != null && TemPersonNexus.size() > 0) {
				if (!isPullUp) {
					notContinue = false;
					personNexuses.clear();
					adapter.clear();
				} else {
					// For example, an appended page of 7 users sets notContinue, while a page of
					// exactly 10 does not, so the end is only known once a shorter page arrives.
					if (TemPersonNexus != null && TemPersonNexus.size() < 10) {
						notContinue = true;
					}
				}
				if (TemPersonNexus != null && TemPersonNexus.size() > 0) {
					personNexuses.addAll(TemPersonNexus);
				}
				// The adapter is rebuilt from the whole list each time, so its contents match
				// personNexuses exactly.
				adapter.clear();
				adapter.addAll(personNexuses);
				adapter.notifyDataSetChanged();
			} else if (!isPullUp) {
				personNexuses.clear();
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			personNexusListView.onRefreshComplete();
		}
		// This is a separate check rather than an else, and it runs for follow replies only.
		if(TaskName.FOLLOW_OR_CANCEL.equals(task_name)){
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}else {
				// Example: tapping row 3 whose flag is false sends op=add; on success count rises
				// by one and row 3 is marked as followed.
				if("add".equals(fowTag)){
					Toast.makeText(mActivity, "关注成功", Toast.LENGTH_SHORT).show();
					count ++;
					personNexuses.get(follNowPos).setHasFollowed(true);
					adapter.notifyDataSetChanged();
				}else if("cancel".equals(fowTag)){
					Toast.makeText(mActivity, "取消关注成功", Toast.LENGTH_SHORT).show();
					count--;
					personNexuses.get(follNowPos).setHasFollowed(false);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Runs for any failed task, including follow requests, so a refresh indicator is stopped
		// either way.
		personNexusListView.onRefreshComplete();
		Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void followBtn(int position) {
		// A logged-out user is sent to the login screen and no request is sent.
		if (session.isLogin()) {
			int personId = personNexuses.get(position).getUserId();
			boolean isfollow = personNexuses.get(position).isHasFollowed();
			follNowPos = position;
			if (isfollow) {
				fowTag = "cancel";
			} else {
				fowTag = "add";
			}
			followOrCancel(fowTag, personId);
		} else {
			jumpTo(LoginActivity.class);
		}
	}

	@Override
	public void headBtn(int position) {
		int itemId = personNexuses.get(position).getUserId();
		int userId = session.getUserId();
		// Tapping your own row does nothing; otherwise the nexus index is advanced and the tapped
		// id is stored under the new index before this page opens that profile and closes.
		if (userId != itemId) {
			Bundle bundle = new Bundle();
			bundle.putInt("personId", itemId);
			int index = session.getNexusIndex();
			session.setNexusIndex(index + 1);
			session.setNexusId(String.valueOf(index + 1), String.valueOf(itemId));
			jumpTo(PersonMorePageActivity.class, bundle);
			mActivity.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops only this instance's queue; requests still queued on it are dropped.
		if (mOwnRequestQueue != null) {
			mOwnRequestQueue.stop();
		}
		Toast.makeText(mActivity, "nexClose", Toast.LENGTH_SHORT).show();
	}
}
