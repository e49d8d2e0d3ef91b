/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and lets the user make one
 * the default, delete one, edit one, or open the add screen. Each server call goes through the
 * shared Volley queue with this activity as listener, and requestCompleted branches on the task
 * name to update the in-memory addresses list and the adapter. The list is fetched again on each
 * resume while a network is available, so coming back from the add or edit screen reloads it. The
 * fields selectId, delId and rush carry state from a click to the response it triggers.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.talbetra.util.SystemUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.AddressListAdapter;
import com.tordetra.bean.UserAddress;
import com.tordetra.contents.TaskName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as the adapter's row callback (select, del, edit) and as the listener for its own network
 * requests.
 */
public class MyAddsActivity extends BaseActivity implements View.OnClickListener,
		AddressListAdapter.AddsListCallBack, ISupportVolley {

	private ImageView goBack;
	private RelativeLayout addView;
	private MyAddsActivity mActivity;
	/**
	 * Static, so it is shared across instances; onCreate stops the old queue before replacing it.
	 */
	public static RequestQueue mRequestQueue;
	private PullToRefreshListView addsListView;
	private ArrayList<UserAddress> addresses;
	private AddressListAdapter adapter;
	private ProgressDialog progess;
	/**
	 * Id sent as the new default; on success it is marked as the default in the local list.
	 */
	private int selectId;
	/**
	 * Id of the address being deleted; read in the DEL_ADDS response to drop it from the list.
	 */
	private int delId;
	public final int comCode = 1010;
	View foot;

	/**
	 * Paging state: isPullUp marks a load-more request, and notContinue marks that the last page
	 * has been reached.
	 */
	private boolean isPullUp = false;
	private boolean notContinue = false;
	private int pagenum = 1;
	/**
	 * True when the default change comes from the row's select button, so the list is updated in
	 * place; false when a row tap triggers it, so the screen closes on success.
	 */
	private boolean rush = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_adds_activity);
		// The queue is a static field, so every onCreate replaces it with a new queue bound to
		// this activity. The previous queue is stopped first so its threads do not linger.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(this);
		mActivity = this;
		// The loading dialog stays up until a response arrives, or until onResume finds no
		// network.
		progess = SystemUtil.createLoadingDialog(mActivity, "");
		progess.show();
		addresses = new ArrayList<UserAddress>();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SystemUtil.isNetworkConnected(this))
			getAddsList();
		else {
			progess.cancel();
		}
	}

	private void initView() {
		adapter = new AddressListAdapter(this, this, R.layout.address_list_item);
		View head = getLayoutInflater().inflate(R.layout.my_adds_list_head,
				null);

		addView = (RelativeLayout) head.findViewById(R.id.add_adds_btn);

		addView.setOnClickListener(this);

		addsListView = (PullToRefreshListView) findViewById(R.id.adds_list_view);
		addsListView.setFocusable(false);
		addsListView.getRefreshableView().setAdapter(adapter);
		// The head view holds the add-address button and sits above the address rows.
		addsListView.getRefreshableView().addHeaderView(head);
		addsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						isPullUp = false;
						getAddsList();

					}
				});

		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		addsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//选择默认地址

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts 2 to skip the rows ahead of the first address, one of which is the
				// head view added in initView.
				UserAddress adds = addresses.get(position - 2);
				int addsId = adds.getId();
				selectId = addsId;
				rush = false;
				changeDefaultAdd(String.valueOf(selectId));
			}
		});
	}

	/**
	 * Sends userId in the query string and an empty JSON body; no page number is sent.
	 */
	private void getAddsList() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		VolleyRequest
				.JSONRequestPost(
						TaskName.ADDS_LIST,
						mRequestQueue,
						"https://api.example/user_address_list.html" + "?userId=" + userId,
						ChangeUtil.Map2Json(map), this);

	}

	private void changeDefaultAdd(String addsId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String status = "1";
		String token = session.getToken();
		map.put("s", status);
		map.put("id", addsId);
		map.put("userId", userId);
		map.put("token", token);
		VolleyRequest.StringRequestPost(TaskName.CHANGE_DEFAULT_ADDS,
				mRequestQueue, "https://api.example/change_default_address.html", ChangeUtil.Map2Json(map),
				this);

	}

	private void delAdds(String addsId) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String status = "1";
		String token = session.getToken();
		map.put("s", status);
		map.put("id", addsId);
		map.put("userId", userId);
		map.put("token", token);
		VolleyRequest.StringRequestPost(TaskName.DEL_ADDS, mRequestQueue,
				"https://api.example/delete_user_address.html", ChangeUtil.Map2Json(map), this);

	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {

		// A code other than "success" shows the server message and stops the spinner. A successful
		// but empty list only ends the refresh and leaves the current rows on screen.
		if (TaskName.ADDS_LIST.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {
				progess.cancel();
				addsListView.onRefreshComplete();
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String addsString = response.getString("model");
				List<UserAddress> list = JSON.parseArray(addsString,
						UserAddress.class);
				if (list != null) {
					if (list.size() == 0) {
						progess.cancel();
						addsListView.onRefreshComplete();
					} else if (list != null) {

						ArrayList<UserAddress> dateItems = new ArrayList<UserAddress>();
						dateItems.addAll(list);
						// A normal load replaces the list: it is cleared here before the new items
						// are appended.
						if (!isPullUp) {
							notContinue = false;
							 addresses.clear();

						}else{
							// When loading more, a page of fewer than 10 items marks the end; for
							// example, 6 items sets notContinue.
							if (dateItems != null && dateItems.size() < 10) {
								notContinue = true;
							}
						}
						if (dateItems != null && dateItems.size() > 0) {
							addresses.addAll(dateItems);
						}

					
						adapter.setItems(addresses);
						adapter.notifyDataSetChanged();
						addsListView.onRefreshComplete();
					}
				}
			}
			progess.cancel();
		}

		if (TaskName.CHANGE_DEFAULT_ADDS.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// On success, the flag set by the trigger decides between marking the row locally and
			// closing the screen.
			if (rush) {
				rushItems(selectId);
			} else {
				mActivity.finish();
			}

		}

		if (TaskName.DEL_ADDS.equals(task_name)) {
			JSONObject response = JSON.parseObject(params.toString());
			String code = response.getString("code");
			String message = response.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// The model holds the id of the address that is the default after the delete. It is
			// applied after the row is removed.
			int defId = response.getIntValue("model");
			delRush(delId);
			rushItems(defId);

		}

		progess.cancel();

	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Any failure also ends the pull-to-refresh animation, so the list does not stay stuck in
		// a refreshing state.
		if (progess != null) {
			progess.cancel();
		}
		addsListView.onRefreshComplete();
	}

	/**
	 * Sets isDefault to 1 on the matching id and 0 on all others. For example, ids [5, 7, 9] with
	 * addId 7 give 0, 1, 0. If no id matches, no row is left marked.
	 */
	private void rushItems(int addId) {
		if (addresses.size() > 0) {
			for (int i = 0; i < addresses.size(); i++) {
				UserAddress add = addresses.get(i);
				if (add.getId() == addId) {
					add.setIsDefault(1);
				} else {
					add.setIsDefault(0);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works on a copy and walks backward so removals do not shift the unvisited indexes. Every
	 * entry with that id is removed.
	 */
	private void delRush(int addsId) {
		ArrayList<UserAddress> addses = new ArrayList<UserAddress>();
		addses.addAll(addresses);
		for (int i = addses.size() - 1; i >= 0; i--) {
			UserAddress add = addses.get(i);
			if (add.getId() == addsId) {
				addses.remove(add);
			}
		}
		addresses.clear();
		addresses.addAll(addses);
		adapter.setItems(addresses);
		adapter.notifyDataSetChanged();
		addsListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == addView) {
			Bundle b = new Bundle();
			b.putString("op", "add");
			jumpTo(AddAddsActivity.class, b);
		}

	}

	@Override
	public void select(int position) {
		UserAddress adds = addresses.get(position);
		int addId = adds.getId();
		selectId = addId;
		rush = true;
		changeDefaultAdd(String.valueOf(selectId));
	}

	@Override
	public void del(int position) {
		UserAddress adds = addresses.get(position);
		int addId = adds.getId();
		delId = addId;
		delAdds(String.valueOf(delId));
	}

	@Override
	public void edit(int position) {
		UserAddress adds = addresses.get(position);
		int addId = adds.getId();
		Bundle b = new Bundle();
		b.putString("op", "edit");
		b.putString("addsId", String.valueOf(addId));
		jumpTo(AddAddsActivity.class, b);
	}

	// 加载地址列表更多
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Advances the paging state only once at least 10 addresses are loaded. No request is
			// sent from here.
			if (!notContinue) {
				if (addresses.size() >= 10) {
					isPullUp = true;
					pagenum++;
				}
			} else {
				return;
			}
		}
	};

}
