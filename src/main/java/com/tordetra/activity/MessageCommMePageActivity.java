/*
 * Lists messages of type 1 from the user's message endpoint, ten per page, with pull-to-refresh,
 * paging when the last row is reached and a footer view marking the end. Each request goes through
 * the static Volley queue, and its reply comes back to requestCompleted or requestEndedWithError,
 * which update commMeList, copy it into the adapter and switch ErrorLoadLayout between its
 * loading, no-network and no-content states. The flags isPullUp, notContinue, isLoading and isAdd
 * share the paging state with pagenum. The adapter's callbacks headBtn, callBackBtn and contentBtn
 * open the author's page, the comment screen or the commented item.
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

public class MessageCommMePageActivity extends BaseActivity implements
		View.OnClickListener, ISupportVolley, CommMeMsgListAdapter.CommMeCallBack, ErrorClickIntaface {

	/** 状态栏 */
	private ImageView goBack;

	/** 加载 */
	private ErrorLoadLayout errorLoadLayout;
	private ProgressDialog progess;
	/** 最底部提示语 */
	private View foot;

	/** 列表 */
	private PullToRefreshListView commMeListView;
	private CommMeMsgListAdapter adapter;

	/** 网络请求 */
	private MessageCommMePageActivity mActivity;
	/**
	 * Created in onCreate and stopped in onDestroy; being static, it holds the queue of whichever
	 * instance was created last.
	 */
	public static RequestQueue mRequestQueue;

	/** 评论我的消息列表 */
	private ArrayList<Message> commMeList;
	/** 特殊操作 */
	private boolean isPullUp = false;
	/**
	 * Set when a non-empty page returns fewer than ten messages or an appended page returns none;
	 * after that, reaching the end only shows the no-more notice.
	 */
	private boolean notContinue = false;
	/**
	 * Stops a second page request from starting while one is pending; both reply handlers clear
	 * it.
	 */
	private boolean isLoading = false;
	private int pagenum = 1;
	/**
	 * Tracks whether foot is attached to the list, so it is added only once and removed on
	 * refresh.
	 */
	private boolean isAdd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_comm_me_page_activity);
		mActivity = this;
		initView();

		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();
		mRequestQueue = Volley.newRequestQueue(this);
		if (SystemUtil.isNetworkConnected(this)) {// 有网络
			errorLoadLayout.isLoadBg();
			/** 获取列表 */
			getCommMeList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		commMeList = new ArrayList<Message>();
		errorLoadLayout = (ErrorLoadLayout) findViewById(R.id.error_layout);
		errorLoadLayout.setErrorCallBack(this);
		foot = getLayoutInflater().inflate(R.layout.foot_layout, null);
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		adapter = new CommMeMsgListAdapter(this, this);
		commMeListView = (PullToRefreshListView) findViewById(R.id.comm_me_list_view);
		commMeListView.setFocusable(false);
		commMeListView.getRefreshableView().setAdapter(adapter);
		commMeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh restarts at page one and detaches the end footer; the reply
						// decides whether to add it back.
						pagenum = 1;
						isPullUp = false;
						if (isAdd) {
							isAdd = false;
							commMeListView.getRefreshableView().removeFooterView(
									foot);
						}
						getCommMeList(pagenum);
					}
				});
		commMeListView.setOnLastItemVisibleListener(lastItemVisibleListener);
	}

	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Example: with 10 rows shown and notContinue false, pagenum goes to 2, and isLoading
			// blocks repeat triggers until the reply. Otherwise the notice toasts each time the
			// end is reached, but the footer is attached only once.
			if (notContinue == false && commMeList.size() >= 10) {
				if (isLoading) {
					return;
				}
				isLoading = true;
				isPullUp = true;
				pagenum++;
				getCommMeList(pagenum);
			} else {
				Toast.makeText(mActivity, "没有更多了", Toast.LENGTH_SHORT).show();
				if (isAdd) {
					return;
				}
				isAdd = true;
				commMeListView.getRefreshableView().addFooterView(foot);

			}
		}
	};

	// 获取我的消息--评论我的
	private void getCommMeList(int page) {
		// Without a login, userId and token go out as empty strings; all parameters travel in the
		// query string and the body comes from an empty map.
		String userId = "";
		String token = "";
		TreeMap<String, String> map = new TreeMap<String, String>();
		if (session.isLogin()) {
			userId = String.valueOf(session.getUserId());
			token = session.getToken();
		}
		VolleyRequest.JSONRequestPost(TaskName.MY_MESSAGE_LIST, mRequestQueue,
				"https://api.backend.example/message/my_message_list.html?type=1"
						+ "&userId=" + userId
						+ "&limit=10&page=" + page
						+ "&token=" + token, ChangeUtil.Map2Json(map), this);

	}

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.MY_MESSAGE_LIST.equals(task_name)) {
			isLoading = false;
			JSONObject result = JSON.parseObject(params.toString());
			String code = result.getString("code");
			String message = result.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				errorLoadLayout.setVisibility(View.GONE);
				commMeListView.onRefreshComplete();
				// A rejected appended page gives back its page number, so the next scroll asks for
				// the same page again.
				if (isPullUp) {
					pagenum--;
				}
				return;
			}
			String commListString = result.getString("model");
			MessageData messageData = JSON.parseObject(commListString,
					MessageData.class);
			// An empty first page switches the layout to its no-content state; an empty next page ends paging.
			if (messageData.getMessages().size() == 0) {
				progess.cancel();
				commMeListView.onRefreshComplete();
				if (isPullUp) {
					notContinue = true;
					if (!isAdd) {
						isAdd = true;
						commMeListView.getRefreshableView().addFooterView(foot);
					}
				} else {
					errorLoadLayout.isNoContent();
				}
			} else {
				errorLoadLayout.setVisibility(View.GONE);
				ArrayList<Message> dateItems = new ArrayList<Message>();
				dateItems.addAll(messageData.getMessages());
				// A page of either kind shorter than ten ends paging and attaches the footer; a
				// first page also replaces the old rows. Example: pages of 10 then 3 leave 13
				// rows, with notContinue set and the footer shown.
				if (isPullUp == false) {
					notContinue = false;
					commMeList.clear();
					adapter.clear();
					if (dateItems != null && dateItems.size() < 10) {
						notContinue = true;
						if (!isAdd) {
							isAdd = true;
							commMeListView.getRefreshableView().addFooterView(foot);
						}

					}
				} else {
					if (dateItems != null && dateItems.size() < 10) {
						notContinue = true;
						if (!isAdd) {
							isAdd = true;
							commMeListView.getRefreshableView().addFooterView(foot);
						}

					}
				}
				if (dateItems != null && dateItems.size() > 0) {
					commMeList.addAll(dateItems);
				}
				// Rebuilt from the whole list, so the adapter always matches commMeList.
				adapter.clear();
				adapter.addAll(commMeList);
				adapter.notifyDataSetChanged();
				commMeListView.onRefreshComplete();
			}// messages不为0

			progess.cancel();
		}
		// Runs after every reply, including task names this screen does not handle.
		if (progess != null) {
			this.progess.cancel();
		}
	}

	@Override
	public void requestEndedWithError(String task_name, final VolleyError error) {
		if (progess != null) {
			this.progess.cancel();
		}
		isLoading = false;
		commMeListView.onRefreshComplete();
		// Undoes the increment of a failed appended page; isPullUp keeps its value until the next
		// refresh.
		if (isPullUp) {
			pagenum--;
		}
		// Loaded rows stay visible on a failed request; with none loaded, the no-content state shows.
		if (commMeList.size() > 0) {
			return;
		}
		errorLoadLayout.setVisibility(View.VISIBLE);
		errorLoadLayout.isNoContent();
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	@Override
	public void headBtn(int position) {
		// The position indexes commMeList directly, counting from 0. Tapping one's own avatar does
		// nothing.
		if (commMeList != null && commMeList.size() > 0) {
			/** 0~length */
			int itemId = commMeList.get(position).getUserInfo().getUserId();
			int userId = session.getUserId();
			if (userId != itemId) {
				Bundle bundle = new Bundle();
				bundle.putInt("personId", itemId);
				bundle.putString("showView", "person");
				bundle.putString("startType", "person");
				jumpTo(PersonMorePageActivity.class, bundle);
			}
		}
	}

	@Override
	public void callBackBtn(int position) {
		if (commMeList != null && commMeList.size() > 0) {
			/** 0~length */
			int itemId = commMeList.get(position).getExtras().getDataId();
			int type = commMeList.get(position).getExtras().getType();
			String commRepName = commMeList.get(position).getUserInfo()
					.getUserName();
			String commRepId = String.valueOf(commMeList.get(position)
					.getUserInfo().getUserId());
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putInt("itemId", itemId);
			bundle.putString("commRepName", commRepName);
			bundle.putString("commRepId", commRepId);
			jumpTo(CommentPageActivity.class, bundle);
		}
	}

	@Override
	public void contentBtn(int position) {
		if (commMeList != null && commMeList.size() > 0) {
			/** 0~length */
			int itemId = commMeList.get(position).getExtras().getDataId();
			int type = commMeList.get(position).getExtras().getType();
			// Types 2, 3, 4 and 8 open ThemeInfoActivity, EvaInfoActivity, DiaryInfoPageActivity
			// and the album page; type 1 and any other type stay on this screen.
			if (type == 1) {
				/** 类型1不跳转 */
			} else if (type == 2) {
				Bundle bundle = new Bundle();
				bundle.putInt("themeId", itemId);
				jumpTo(ThemeInfoActivity.class, bundle);
			} else if (type == 3) {
				Bundle bundle = new Bundle();
				bundle.putInt("evaId", itemId);
				jumpTo(EvaInfoActivity.class, bundle);
			} else if (type == 4) {
				Bundle bundle = new Bundle();
				bundle.putInt("diaryId", itemId);
				jumpTo(DiaryInfoPageActivity.class, bundle);
			} else if (type == 8) {
				AlbumDetailActivity.start(mActivity, itemId);
			}
		}
	}

	@Override
	public void chanceAgain() {
		// Retry callback from the error layout; it reloads the current pagenum, or shows the
		// no-network state again if still offline.
		progess.show();
		if (SystemUtil.isNetworkConnected(this)) {// 有网络
			errorLoadLayout.isLoadBg();
			/** 获取列表 */
			getCommMeList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

}
