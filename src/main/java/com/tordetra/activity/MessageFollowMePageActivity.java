/*
 * Shows a paged, pull-to-refresh list of messages fetched ten at a time with type 3, and opens a
 * person page when a row's avatar is tapped. onCreate builds the views, shows a loading dialog and
 * requests page 1. A pull-down restarts at page 1, and reaching the last item requests the next
 * page. Each reply arrives in requestCompleted or requestEndedWithError. These handlers share
 * pagenum, isPullUp, notContinue, isLoading and isAdd with the listeners, and use them to decide
 * whether rows are replaced or appended, whether paging stops and whether the end footer is
 * attached. The error layout's retry calls chanceAgain.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.talbetra.util.SystemUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.FollMeMsgListAdapter;
import com.tordetra.bean.Message;
import com.tordetra.bean.MessageData;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;

import java.util.ArrayList;
import java.util.TreeMap;

public class MessageFollowMePageActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley, FollMeMsgListAdapter.FollowMsgCallBack,
		ErrorClickIntaface {
	/**
	 * Static handle to the same queue as the queue field, assigned in onCreate; getCommMeList
	 * posts through this field, so it must be set before any request is made.
	 */
	public static RequestQueue mRequestQueue;
	private RequestQueue queue;
	private MessageFollowMePageActivity mActivity;
	private ImageView goBack;
	private PullToRefreshListView follMeListView;
	private FollMeMsgListAdapter adapter;
	private ArrayList<Message> follMeList;
	/**
	 * True while the pending request is a next-page load; the response handlers use it to append
	 * rather than replace, and to roll pagenum back on failure.
	 */
	private boolean isPullUp = false;
	/**
	 * Set once a page returns fewer than 10 rows or none, which stops next-page loads until a
	 * pull-down reads a full first page.
	 */
	private boolean notContinue = false;
	/**
	 * Blocks a second next-page request while one is in flight; both response handlers clear it.
	 */
	private boolean isLoading = false;
	private int pagenum = 1;
	private ProgressDialog progess;
	/**
	 * Tracks whether foot is attached, so the footer is added and removed at most once.
	 */
	private boolean isAdd = false;
	private View foot;
	private ErrorLoadLayout errorLoadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_follow_me_page_activity);

		mActivity = this;

		initView();

		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();

		// 加载队列
		mRequestQueue = queue = Volley.newRequestQueue(this);

		// Without a network no request is made and the error layout shows its no-network state.
		if (SystemUtil.isNetworkConnected(this)) {
			errorLoadLayout.isLoadBg();
			getCommMeList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	private void initView() {
		follMeList = new ArrayList<Message>();
		foot = getLayoutInflater().inflate(R.layout.foot_layout, null);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		adapter = new FollMeMsgListAdapter(this, this);
		follMeListView = (PullToRefreshListView) findViewById(R.id.foll_me_list_view);
		follMeListView.setFocusable(false);
		follMeListView.getRefreshableView().setAdapter(adapter);

		follMeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts at page 1 and detaches the end footer, so a
						// refreshed list can page again.
						pagenum = 1;
						isPullUp = false;

						if (isAdd) {
							isAdd = false;
							follMeListView.getRefreshableView().removeFooterView(foot);
						}
						// 获取我的消息列表
						getCommMeList(pagenum);
					}
				});

		follMeListView.setOnLastItemVisibleListener(lastItemVisibleListener);
	}

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// With 10 rows loaded and paging not ended, page 2 is requested; with 7 rows, or with
			// notContinue set, the end toast shows and the footer is attached once.
			if (!notContinue && follMeList.size() >= 10) {
				if (isLoading) {
					return;
				}
				isLoading = true;
				isPullUp = true;
				// pagenum is raised before the request, and the failure paths decrement it so the
				// same page is asked for again.
				pagenum++;
				getCommMeList(pagenum);
			} else {
				Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
				if (isAdd) {
					return;
				} else {
					isAdd = true;
					follMeListView.getRefreshableView().addFooterView(foot);
				}
			}
		}
	};

	/**
	 * 获取关注我的列表
	 */
	private void getCommMeList(int pagenum) {
		// The map stays empty, so the posted body carries no fields; user id, token, page and page
		// size all travel in the query string.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();

		String token = "";
		String userId = "";
		// When not logged in, userId and token are sent as empty values.
		if (session.isLogin()) {
			userId = String.valueOf(session.getUserId());
			token = session.getToken();
		}
		VolleyRequest.JSONRequestPost(TaskName.MY_MESSAGE_LIST, mRequestQueue,
				"https://api.service.example/message/my_message_list.html" + "?type=3&userId=" + userId
						+ "&limit=10&page=" + pagenum + "&token=" + token,
				ChangeUtil.Map2Json(treeMap), this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.MY_MESSAGE_LIST.equals(task_name)) {
			isLoading = false;
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			// A non-success code keeps the current rows, hides the error layout and, for a
			// next-page request, undoes the pagenum increment.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				errorLoadLayout.setVisibility(View.GONE);
				follMeListView.onRefreshComplete();
				if (isPullUp) {
					pagenum--;
				}
				return;
			}

			String commListString = json.getString("model");
			MessageData extraInfo = JSON.parseObject(commListString,
					MessageData.class);

			// An empty first page shows the no-content view; an empty later page ends paging.
			if (extraInfo.getMessages().size() == 0) {
				progess.cancel();
				follMeListView.onRefreshComplete();
				if (isPullUp) {
					pagenum--;
					notContinue = true;
				} else {
					errorLoadLayout.isNoContent();
				}
			} else {
				errorLoadLayout.setVisibility(View.GONE);
				ArrayList<Message> dateItems = new ArrayList<Message>();
				dateItems.addAll(extraInfo.getMessages());

				// A first-page result replaces all rows. Any page shorter than 10 ends paging; for
				// example, 4 rows on page 1 clear the list, set notContinue and attach the footer.
				if (!isPullUp) {
					notContinue = false;
					follMeList.clear();
					adapter.clear();
					if (dateItems != null && dateItems.size() < 10) {
						notContinue = true;
						if (!isAdd) {
							isAdd = true;
							follMeListView.getRefreshableView().addFooterView(
									foot);
						}
					}

				} else {
					if (dateItems != null && dateItems.size() < 10) {
						notContinue = true;
						if (!isAdd) {
							isAdd = true;
							follMeListView.getRefreshableView().addFooterView(
									foot);
						}
					}
				}

				if (dateItems != null && dateItems.size() > 0) {
					follMeList.addAll(dateItems);
				}

				// The adapter is refilled from follMeList on every success, so follMeList is the
				// single source of rows; after page 2 it holds the 10 earlier rows plus the new
				// ones.
				adapter.clear();
				adapter.addAll(follMeList);
				adapter.notifyDataSetChanged();

				// 结束刷新
				follMeListView.onRefreshComplete();
			}

			progess.cancel();
		}

		// Runs for every task name, so the dialog is closed even for replies this screen does not
		// handle.
		if (progess != null) {
			progess.cancel();
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if (progess != null) {
			progess.cancel();
		}
		isLoading = false;
		follMeListView.onRefreshComplete();
		// When rows are already shown, a failed next-page request only rolls pagenum back and
		// leaves the error layout hidden.
		if (!follMeList.isEmpty()) {
			if (isPullUp) {
				pagenum--;
			}
			return;
		}
		// With nothing loaded, a request error shows the error layout, whose retry calls chanceAgain.
		errorLoadLayout.setVisibility(View.VISIBLE);
		errorLoadLayout.isNoContent();
	}

	@Override
	protected void onDestroy() {
		// Every request on this activity's queue is cancelled and the queue is stopped before
		// teardown, so pending replies are not delivered here.
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		}
	}

	/**
	 * 头像按钮
	 * 
	 * @param position
	 */
	@Override
	public void headBtn(int position) {
		// position indexes follMeList directly, so it must come from the adapter that was filled
		// from this list; tapping the logged-in user's own avatar does nothing.
		if (follMeList != null && follMeList.size() > 0) {
			int itemId = follMeList.get(position).getUserInfo().getUserId();
			int userId = session.getUserId();
			if (userId != itemId) {// 当前用户不是自己
				Bundle bundle = new Bundle();
				bundle.putInt("personId", itemId);
				bundle.putInt("position", position);
				bundle.putString("showView", "person");
				bundle.putString("startType", "person");
				jumpTo(PersonMorePageActivity.class, bundle);
			}
		}
	}

	@Override
	public void chanceAgain() {
		// Retries the current pagenum rather than page 1, reusing the dialog created in onCreate.
		progess.show();
		if (SystemUtil.isNetworkConnected(this)) {
			errorLoadLayout.isLoadBg();
			getCommMeList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}
}
