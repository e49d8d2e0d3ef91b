/*
 * Shows a paged, pull-to-refresh list of messages fetched ten at a time with type 2, and routes
 * taps on a row's avatar, reply button or content to other screens. onCreate creates the static
 * request queue, shows a loading dialog and requests page 1. A pull-down resets to page 1, and
 * reaching the last item asks for the next page. requestCompleted and requestEndedWithError share
 * pagenum, isPullUp, notContinue, isLoading and isAdd with the listeners, and use them to choose
 * between replacing and appending rows, ending paging and attaching the footer view. Each row
 * callback indexes mentMeList by adapter position.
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
import com.tordetra.adapter.CommMeMsgListAdapter;
import com.tordetra.bean.Message;
import com.tordetra.bean.MessageData;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;

import java.util.ArrayList;
import java.util.TreeMap;

public class MessageMentMePageActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley, CommMeMsgListAdapter.CommMeCallBack, ErrorClickIntaface {
	/**
	 * This static queue is the screen's only queue; onCreate creates it, getCommMeList posts
	 * through it, and onDestroy cancels and stops it.
	 */
	public static RequestQueue mRequestQueue;
	private MessageMentMePageActivity mActivity;
	private ImageView goBack;
	private PullToRefreshListView mentMeListView;
	private CommMeMsgListAdapter adapter;
	private ArrayList<Message> mentMeList;
	/**
	 * Marks the in-flight request as a next-page load, so a success appends rows and a failure
	 * undoes the pagenum increment.
	 */
	private boolean isPullUp = false;
	/**
	 * Becomes true when a page returns fewer than 10 rows or none; a first-page reply with 10 rows
	 * resets it.
	 */
	private boolean notContinue = false;
	private boolean isLoading = false;
	private int pagenum = 1;
	private ProgressDialog progess;
	/**
	 * Records whether foot is attached, so addFooterView and removeFooterView each run at most
	 * once per state change.
	 */
	private boolean isAdd = false;
	private View foot;
	private ErrorLoadLayout errorLoadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_ment_me_page_activity);

		mActivity = this;

		initView();

		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();

		// 加载队列
		mRequestQueue = Volley.newRequestQueue(this);

		if (SystemUtil.isNetworkConnected(this)) {
			errorLoadLayout.isLoadBg();
			getCommMeList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	private void initView() {
		mentMeList = new ArrayList<Message>();
		foot = getLayoutInflater().inflate(R.layout.foot_layout, null);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		adapter = new CommMeMsgListAdapter(this, this);
		mentMeListView = (PullToRefreshListView) findViewById(R.id.ment_me_list_view);
		mentMeListView.setFocusable(false);
		mentMeListView.getRefreshableView().setAdapter(adapter);

		mentMeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to page 1 and clearing isPullUp makes the reply replace the
						// whole list instead of appending.
						pagenum = 1;
						isPullUp = false;

						if (isAdd) {
							isAdd = false;
							mentMeListView.getRefreshableView().removeFooterView(foot);
						}
						// 获取我的消息列表
						getCommMeList(pagenum);
					}
				});

		mentMeListView.setOnLastItemVisibleListener(lastItemVisibleListener);
	}

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Next-page loads need at least 10 rows and paging not yet ended; isLoading then drops
			// repeated last-item events until a reply arrives.
			if (!notContinue && mentMeList.size() >= 10) {
				if (isLoading) {
					return;
				}
				isLoading = true;
				isPullUp = true;
				// Raised before the request; the failure paths lower it again, so page 3 that
				// fails leaves pagenum at 2.
				pagenum++;
				getCommMeList(pagenum);
			} else {
				Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
				if (isAdd) {
					return;
				} else {
					isAdd = true;
					mentMeListView.getRefreshableView().addFooterView(foot);
				}
			}
		}
	};

	/**
	 * 获取提到我的消息列表
	 */
	private void getCommMeList(int pagenum) {
		// The posted body is always an empty map; the page, page size 10, user id and token are
		// all sent as query parameters, with empty id and token when not logged in.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();

		String token = "";
		String userId = "";
		if (session.isLogin()) {
			userId = String.valueOf(session.getUserId());
			token = session.getToken();
		}
		VolleyRequest.JSONRequestPost(TaskName.MY_MESSAGE_LIST, mRequestQueue,
				"https://api.service.example/message/my_message_list.html" + "?type=2&userId=" + userId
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

			// A non-success code shows the server message, keeps the loaded rows and rolls back a
			// next-page increment.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				errorLoadLayout.setVisibility(View.GONE);
				mentMeListView.onRefreshComplete();
				if (isPullUp) {
					pagenum--;
				}
				return;
			}

			String commListString = json.getString("model");
			MessageData extraInfo = JSON.parseObject(commListString,
					MessageData.class);

			// An empty first page switches to the no-content view; an empty later page ends paging.
			if (extraInfo.getMessages().size() == 0) {
				progess.cancel();
				mentMeListView.onRefreshComplete();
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

				// First-page replies clear both the list and the adapter; any reply under 10 rows
				// sets notContinue and attaches the footer, for example 3 rows on page 2.
				if (!isPullUp) {
					notContinue = false;
					mentMeList.clear();
					adapter.clear();
					if (dateItems != null && dateItems.size() < 10) {
						notContinue = true;
						if (!isAdd) {
							isAdd = true;
							mentMeListView.getRefreshableView().addFooterView(foot);
						}
					}

				} else {
					if (dateItems != null && dateItems.size() < 10) {
						notContinue = true;
						if (!isAdd) {
							isAdd = true;
							mentMeListView.getRefreshableView().addFooterView(foot);
						}
					}
				}

				if (dateItems != null && dateItems.size() > 0) {
					mentMeList.addAll(dateItems);
				}

				// mentMeList keeps every loaded row, and the adapter is rebuilt from it on each
				// success rather than appended to.
				adapter.clear();
				adapter.addAll(mentMeList);
				adapter.notifyDataSetChanged();

				// 结束刷新
				mentMeListView.onRefreshComplete();
			}

			progess.cancel();
		}

		// Closes the dialog for any task name, including ones this screen ignores.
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
		mentMeListView.onRefreshComplete();
		// A failed next-page request rolls pagenum back whether or not rows are shown, so the next
		// scroll asks for the same page.
		if (isPullUp) {
			pagenum--;
		}
		// Loaded rows stay visible on a request error; with none loaded, the error layout stays
		// visible so its retry can call chanceAgain.
		if (mentMeList.size() > 0) {
			return;
		}
		errorLoadLayout.setVisibility(View.VISIBLE);
		errorLoadLayout.isNoContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every pending request on the static queue and stops it after super.onDestroy has
		// run.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		mRequestQueue.stop();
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
		// Does nothing when the tapped row belongs to the logged-in user; otherwise it opens
		// PersonMorePageActivity with that user's id.
		if (mentMeList != null && mentMeList.size() > 0) {
			int itemId = mentMeList.get(position).getUserInfo().getUserId();
			int userId = session.getUserId();
			if (userId != itemId) {// 当前用户不是自己
				Bundle bundle = new Bundle();
				bundle.putInt("personId", itemId);
				bundle.putString("showView", "person");
				bundle.putString("startType", "person");
				jumpTo(PersonMorePageActivity.class, bundle);
			}
		}
	}

	/**
	 * 回复按钮
	 * 
	 * @param position
	 */
	@Override
	public void callBackBtn(int position) {
		// Opens CommentPageActivity for the row's content, identified by its extras dataId and
		// type, and passes the row author's name and id as commRepName and commRepId.
		if (mentMeList != null && mentMeList.size() > 0) {
			int itemId = mentMeList.get(position).getExtras().getDataId();
			int type = mentMeList.get(position).getExtras().getType();
			String commRepName = mentMeList.get(position).getUserInfo().getUserName();
			String commRepId = String.valueOf(mentMeList.get(position).getUserInfo().getUserId());
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putInt("itemId", itemId);
			bundle.putString("commRepName", commRepName);
			bundle.putString("commRepId", commRepId);
			jumpTo(CommentPageActivity.class, bundle);
		}
	}

	/**
	 * 内容按钮
	 * 
	 * @param position
	 */
	@Override
	public void contentBtn(int position) {
		// Routes by the extras type. 2, 3 and 4 each open a detail activity with dataId under its
		// own key, 8 opens AlbumDetailActivity, and any other type opens nothing.
		if (mentMeList != null && mentMeList.size() > 0) {
			int itemId = mentMeList.get(position).getExtras().getDataId();
			int type = mentMeList.get(position).getExtras().getType();
			if (type == 1) {
			} else if (type == 2) { // 主题
				Bundle bundle = new Bundle();
				bundle.putInt("themeId", itemId);
				jumpTo(ThemeInfoActivity.class, bundle);
			} else if (type == 3) { // 测评
				Bundle bundle = new Bundle();
				bundle.putInt("evaId", itemId);
				jumpTo(EvaInfoActivity.class, bundle);
			} else if (type == 4) { // 日记
				Bundle bundle = new Bundle();
				bundle.putInt("diaryId", itemId);
				jumpTo(DiaryInfoPageActivity.class, bundle);
			} else if (type == 8) { // 专辑
				AlbumDetailActivity.start(mActivity, itemId);
			}
		}
	}

	@Override
	public void chanceAgain() {
		// Repeats the request for the current pagenum; when offline it closes the dialog and shows
		// the no-network state.
		if (SystemUtil.isNetworkConnected(this)) {
			errorLoadLayout.isLoadBg();
			getCommMeList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

}
