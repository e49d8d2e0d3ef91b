/*
 * Shows the signed-in user's orders in a pull-to-refresh list that loads ten orders per page from
 * a server. Each row's buttons let the user pay, cancel, delete, confirm receipt, extend the
 * delivery time or view shipping for that order. Every network call goes through one shared Volley
 * queue with this fragment as the callback. requestCompleted picks a branch by task name and
 * updates the shared `orders` list, which the adapter draws. The refresh listener, the
 * scroll-to-end listener, the broadcast receiver and the response handler all share the paging
 * state. The list is only wired up in onActivityCreated, after onAttach has cast the host and
 * registered the receiver.
 */
package com.tordetra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.talbetra.util.DesBase64Util;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.activity.MyOrdersActivity;
import com.tordetra.activity.OrderEmsInfoActivity;
import com.tordetra.activity.OrderInfoActivity;
import com.tordetra.adapter.OrderListAdapter;
import com.tordetra.bean.OrderModel;
import com.tordetra.bean.ParentOrder;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 全部订单
 */
public class AllOrdersFragment extends Fragment implements ISupportVolley, OrderListAdapter.OrderListCallBack,
		View.OnClickListener, ErrorClickIntaface {

	/**
	 * The host activity, cast in onAttach. It serves as the context for dialogs, toasts,
	 * broadcasts and receiver registration.
	 */
	private BaseActivity mActivity;
	private PullToRefreshListView orderListView;
	private ErrorLoadLayout errorLoadLayout;
	private ProgressDialog progess;
	private OrderListAdapter adapter;
	/**
	 * Static, so one queue is shared by every instance of this fragment. It is created on first
	 * need from the application context, so it does not hold on to a single activity.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * Every order currently shown, across all loaded pages. Each change hands this whole list to
	 * the adapter again.
	 */
	private List<ParentOrder> orders;
	private String orderStatus = "";
	/**
	 * Page number starting at 1. A pull-down or a reload broadcast resets it to 1, reaching the
	 * list end raises it, and a failed next-page load lowers it again.
	 */
	private int pagenum = 1;
	/**
	 * True while the pending order-list request fetches a following page to append, false while it
	 * fetches page 1 to replace the list.
	 */
	private boolean isPullUp = false;
	/**
	 * When true, reaching the end of the list loads nothing.
	 */
	private boolean notLoadNext = false;
	/**
	 * Set once a following page comes back with fewer than 10 orders or none. It stops further
	 * paging until a page-1 load with results clears it.
	 */
	private boolean notContinue = false;
	/**
	 * Id of the order whose button was pressed last. The cancel, delete and confirm response
	 * branches match list entries against it, so each button handler sets it before sending its
	 * request.
	 */
	private int clickBtnOrderId;
	private int flag;
	/**
	 * Request code for the order detail screen; onActivityResult only acts on this code.
	 */
	public final int infoCode = 10010;
	
	private String payType = "aliPay";
	private String payOrderNum = "";
	public static final String PARTNER = "";
	public static final String SELLER = "";
	public static final String RSA_PRIVATE = "";
	public static final String RSA_PUBLIC = "";

	private static final int SDK_PAY_FLAG = 1;
	
	private String mMsgName;
	
	IntentFilter myIntentFilter;
	private TextView mMsgTv ;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity or this cast throws. Registering here lets refresh and
		// payment broadcasts arrive while attached; onDestroy unregisters the receiver.
		mActivity = (BaseActivity) activity;
		registerBoradcastReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout; its widgets are looked up later in onActivityCreated.
		return inflater.inflate(R.layout.tab_a, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widgets are found in the view of the host's first fragment, so the host must be a
		// MyOrdersActivity. If that view is still null, nothing is wired up and no load starts.
		MyOrdersActivity activity = (MyOrdersActivity) getActivity();
		View fragmentView = activity.fragments.get(0).getView();
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
		}
		orders = new ArrayList<ParentOrder>();
		// The adapter gets this fragment as its OrderListCallBack, so row buttons call orderPay,
		// orderCancel and the other order handlers below.
		adapter = new OrderListAdapter(mActivity, this, R.layout.order_list_item);
		if (fragmentView != null) {
			orderListView = (PullToRefreshListView) fragmentView.findViewById(R.id.all_order_list_view);
			orderListView.getRefreshableView().setAdapter(adapter);
			orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
			orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
			
			errorLoadLayout = (ErrorLoadLayout) fragmentView.findViewById(R.id.error_layout);
			errorLoadLayout.setErrorCallBack(this);
			
			initDisplay();
		}
	}

	private void initDisplay() {
		// Pulling down reloads page 1 in replace mode, so the response clears the old rows.
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pagenum = 1;
				isPullUp = false;
				getOrderList(pagenum);
			}
		});
		// The loading dialog is cancelled by the order-list response or error branch, or right
		// away below when there is no network.
		progess = SystemUtil.createLoadingDialog(mActivity, "");//$NON-NLS-1$
		progess.show();
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();
			getOrderList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	/**
	 * Posts userId, limit and page as JSON. Keys go into a TreeMap, so they are held in
	 * alphabetical order. The answer comes back under MY_ORDERS in requestCompleted or
	 * requestEndedWithError.
	 */
	private void getOrderList(int page) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", String.valueOf(MySession.getInstance().getUserId()));
		// The page size of 10 matches the 10 checked in requestCompleted and onLastItemVisible to
		// decide whether more pages exist.
		map.put("limit", String.valueOf(10));
		map.put("page", String.valueOf(page));

		VolleyRequest.StringRequestPost(TaskName.MY_ORDERS, mRequestQueue,
				"https://api.orders.example/order/my_order_list.html", ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object result) {
		// Every branch parses the body with fastjson and reads code and message. Any code other
		// than "success" shows the message as a toast and returns.
		if (TaskName.MY_ORDERS.equals(task_name)) {
			JSONObject json = JSON.parseObject(result.toString());
			final String code = json.getString("code");
			final String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				progess.cancel();
				errorLoadLayout.setVisibility(View.GONE);
				orderListView.onRefreshComplete();
				return;
			} else {
				// The model field holds an OrderModel whose listPOrders is this page of parent
				// orders.
				String orderString = json.getString("model");
				OrderModel orderData = JSON.parseObject(orderString, OrderModel.class);
				ArrayList<ParentOrder> parentOrders = orderData.getListPOrders();
				// An empty page ends paging in append mode. In replace mode, with paging not
				// ended, it shows the no-content state; for example, a first load with zero orders
				// shows that state instead of the list.
				if (parentOrders.size() == 0) {
					progess.cancel();
					orderListView.onRefreshComplete();
					errorLoadLayout.setVisibility(View.GONE);
					if (isPullUp == true) {
						notContinue = true;
					}
					if (notContinue == false && isPullUp == false) {
						errorLoadLayout.setVisibility(View.VISIBLE);
						errorLoadLayout.isNoContent();
					}
					
				} else {
					errorLoadLayout.setVisibility(View.GONE);
					// Replace mode clears the list and re-enables paging. In append mode, a short
					// page marks the end: page 3 returning 4 orders sets notContinue, so no
					// further page is requested.
					if (isPullUp == false) {
						notContinue = false;
						orders.clear();
					} else if (parentOrders != null && parentOrders.size() < 10) {
						notContinue = true;
					}
					if (parentOrders != null && parentOrders.size() > 0) {
						orders.addAll(parentOrders);
					}
					// The adapter gets the whole accumulated list, not only the new page.
					adapter.add(orders);
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
					
					// Broadcasts an "ordersNum" count: the size of this page plus the model's
					// finish count.
					Intent mIntent = new Intent("ordersNum");
					mIntent.putExtra("ordersNum", (orderData.getListPOrders().size() + orderData.getFinishCount()));
					mActivity.sendBroadcast(mIntent);
					progess.cancel();
				}

				progess.cancel();
			}
		}
		// A successful cancel removes the matching order from the local list without reloading
		// from the server.
		if (TaskName.CANCEL_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(result.toString());
			final String code = json.getString("code");
			final String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				json.getString("model");
				Toast.makeText(mActivity, "取消成功", Toast.LENGTH_SHORT).show();
				ArrayList<ParentOrder> parentOrders = new ArrayList<ParentOrder>();
				parentOrders.addAll(orders);
				ParentOrder p;
				// The loop walks backwards so that removing an entry does not shift entries still
				// to be visited; every entry with a matching id is removed.
				for (int i = parentOrders.size() - 1; i >= 0; i--) {
					p = parentOrders.get(i);
					if (p.getId() == clickBtnOrderId) {
						parentOrders.remove(i);
					}
				}
				// The filtered copy is written back into the same `orders` list object, which the
				// fragment and the item-click lookup keep using.
				orders.clear();
				orders.addAll(parentOrders);
				adapter.add(orders);
				adapter.notifyDataSetChanged();
				orderListView.onRefreshComplete();
			}
		}
		// A successful delete updates the list the same way as a cancel: entries matching
		// clickBtnOrderId are dropped locally.
		if (TaskName.DEL_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(result.toString());
			final String code = json.getString("code");
			final String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				json.getString("model");
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				ArrayList<ParentOrder> parentOrders = new ArrayList<ParentOrder>();
				parentOrders.addAll(orders);
				ParentOrder p;
				for (int i = parentOrders.size() - 1; i >= 0; i--) {
					p = parentOrders.get(i);
					if (p.getId() == clickBtnOrderId) {
						parentOrders.remove(i);
					}
				}
				orders.clear();
				orders.addAll(parentOrders);
				adapter.add(orders);
				adapter.notifyDataSetChanged();
				orderListView.onRefreshComplete();
			}
		}
		// Model "1" means the delivery time was extended and "2" means it was extended before.
		// Other values show nothing, and the list is not changed.
		if (TaskName.EXTEND_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(result.toString());
			final String code = json.getString("code");
			final String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String statusString = json.getString("model");
				if ("1".equals(statusString)) {
					Toast.makeText(mActivity, "延长成功", Toast.LENGTH_SHORT).show();
				} else if ("2".equals(statusString)) {
					Toast.makeText(mActivity, "您已经延长过收货时间", Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Model "1" confirms receipt and sets the matching order's status to 3 locally; any other
		// value leaves the list untouched.
		if (TaskName.COMMENT_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(result.toString());
			final String code = json.getString("code");
			final String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String statusString = json.getString("model");
				ParentOrder p;
				if ("1".equals(statusString)) {
					for (int i = 0; i < orders.size(); i++) {
						p = orders.get(i);
						if (p.getId() == clickBtnOrderId) {
							p.setOrderStatus(3);
						}
					}
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// Only order-list failures get feedback here. Lowering the page undoes the increment from
		// onLastItemVisible; for example, a failed load of page 3 sets pagenum back to 2, so the
		// next scroll asks for page 3 again.
		if (TaskName.MY_ORDERS.equals(task_name)) {
			if (isPullUp) {
				pagenum--;
			}
			// Null checks allow for an error that arrives before onActivityCreated has created the
			// dialog or found the list.
			if (progess != null) {
				progess.cancel();
			}
			if (orderListView != null) {
				orderListView.onRefreshComplete();
			}
			Toast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long l) {
			orders.get(position - 1).getId();
			// Positions are offset by one for the header row that the pull-to-refresh list adds
			// before the first order.
			ParentOrder order = orders.get(position - 1);
			Intent intent = new Intent(mActivity, OrderInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			// The detail screen reports deletions or status changes back through onActivityResult
			// under infoCode.
			startActivityForResult(intent, infoCode);
		}

	};

	/* 滑动到底加载下一页 */
	PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// The next page loads only while paging has not ended and at least 10 orders are
			// shown. With 7 orders after page 1 it never loads page 2.
			if (notLoadNext) {
				return;
			} else if (notContinue == false && orders.size() >= 10) {
				isPullUp = true;
				pagenum++;
				getOrderList(pagenum);
			}
		}
	};

	/**
	 * 接收刷新订单的广播
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "rushAllOrders" reloads page 1 in replace mode. "payRush" marks the order with the
			// given order number as status 1 without a server call.
			String action = intent.getAction();
			if (action.equals("rushAllOrders")) {
				pagenum = 1;
				isPullUp = false;
				getOrderList(pagenum);
			}
			if (action.equals("payRush")) {
				String orderNum = intent.getStringExtra("orderNum");
				// A missing or empty order number leaves the list unchanged.
				if (orderNum == null || "".equals(orderNum)) {
					return;
				} else {
					ParentOrder p;
					for (int i = 0; i < orders.size(); i++) {
						p = orders.get(i);
						if(p.getOrderNum().equals(orderNum)){
							p.setOrderStatus(1);
						}
					}
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
				}
			}
		}
	};

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("rushAllOrders");
		myIntentFilter.addAction("payRush");
		// 注册广播
		if (Build.VERSION.SDK_INT >= 33) {
			mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onAttach and uses the same activity.
		mActivity.unregisterReceiver(mBroadcastReceiver);

	}

	/**
	 * Sends userId, token, orderNum and a sign. The sign is DesBase64Util's encryption of
	 * "userId=…,orderNum=…,token=…", built in that fixed order rather than the map's key order. If
	 * encryption throws, the sign stays empty and the request is still sent.
	 */
	private void delOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signString = new StringBuilder().append("userId").append("=").append(userId).append(",")
				.append("orderNum").append("=").append(orderNum).append(",").append("token").append("=")
				.append(token).toString();
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);
		VolleyRequest.StringRequestPost(TaskName.DEL_ORDER, mRequestQueue,
				"https://api.orders.example/order/order_delete.html", ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Same signed body as delOrder; the reply is handled under CANCEL_ORDER.
	 */
	private void cancelOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signString = new StringBuilder().append("userId").append("=").append(userId).append(",")
				.append("orderNum").append("=").append(orderNum).append(",").append("token").append("=")
				.append(token).toString();
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);

		VolleyRequest.StringRequestPost(TaskName.CANCEL_ORDER, mRequestQueue,
				"https://api.orders.example/order/order_cancel.html", ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Same signed body as delOrder, sent without a confirmation dialog; the reply is handled under
	 * EXTEND_ORDER.
	 */
	private void extendOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signString = new StringBuilder().append("userId").append("=").append(userId).append(",")
				.append("orderNum").append("=").append(orderNum).append(",").append("token").append("=")
				.append(token).toString();
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);

		VolleyRequest.StringRequestPost(TaskName.EXTEND_ORDER, mRequestQueue,
				"https://api.orders.example/order/order_extend_deliver_time.html", ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Same signed body as delOrder; a reply handled under COMMENT_ORDER with model "1" sets the
	 * order's status to 3.
	 */
	private void commentOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signString = new StringBuilder().append("userId").append("=").append(userId).append(",")
				.append("orderNum").append("=").append(orderNum).append(",").append("token").append("=")
				.append(token).toString();
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);

		VolleyRequest.StringRequestPost(TaskName.COMMENT_ORDER, mRequestQueue,
				"https://api.orders.example/order/order_finish_confirm.html", ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Records the order, reads the item id of its first sub-order, then shows PayDialogFragment
	 * with the order number, fee and item id as string arguments.
	 */
	@Override
	public void orderPay(int position) {
		ParentOrder payOrder = orders.get(position);
		clickBtnOrderId = payOrder.getId();
		payOrderNum = payOrder.getOrderNum();
		// The order must have at least one sub-order, or this lookup throws.
		int itemId = payOrder.getListSubOrders().get(0).getItemId();
		if (orders.get(position) != null) {
			PayDialogFragment payDialogFragment = new PayDialogFragment();
			if (!payDialogFragment.isAdded()) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNum", payOrderNum);
				bundle.putString("orderFee", payOrder.getOrderFee());
				bundle.putString("itemId", String.valueOf(itemId));
				payDialogFragment.setArguments(bundle);
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				payDialogFragment.show(ft, "payDialogFragment");
			}
		}
	}

	@Override
	public void orderCancel(int position) {
		clickBtnOrderId = orders.get(position).getId();
		String orderNum = orders.get(position).getOrderNum();
		showMessageDialog("确认取消？", "cancel", orderNum);
	}

	@Override
	public void orderDel(int position) {
		clickBtnOrderId = orders.get(position).getId();
		String orderNum = orders.get(position).getOrderNum();
		showMessageDialog("确认删除？", "del", orderNum);

	}

	@Override
	public void orderTake(int position) {
		clickBtnOrderId = orders.get(position).getId();
		String orderNum = orders.get(position).getOrderNum();
		showMessageDialog("确认收货？", "comment", orderNum);
	}

	@Override
	public void orderExtend(int position) {
		clickBtnOrderId = orders.get(position).getId();
		String orderNum = orders.get(position).getOrderNum();
		extendOrder(orderNum);
	}

	@Override
	public void orderEms(int position) {
		clickBtnOrderId = orders.get(position).getId();
		String orderNum = orders.get(position).getOrderNum();
		Intent intent = new Intent(mActivity, OrderEmsInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderNum", orderNum);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	@Override
	public void orderLookMore(int position) {
		clickBtnOrderId = orders.get(position).getId();
		String orderNum = orders.get(position).getOrderNum();
		Intent intent = new Intent(mActivity, OrderEmsInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderNum", orderNum);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	@Override
	public void orderFinishDel(int position) {
		clickBtnOrderId = orders.get(position).getId();
		String orderNum = orders.get(position).getOrderNum();
		showMessageDialog("确认删除？", "del", orderNum);
	}

	/**
	 * Builds a yes/no dialog. Its content view is set after show(), once the dialog window exists.
	 * The order number rides on the yes button's tag; "del", "cancel" or "comment" picks the
	 * request, and any other tag sends nothing.
	 */
	private void showMessageDialog(final String msg, final String tag, String orderNum) {

		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);
		TextView versionMsg = (TextView) window.findViewById(R.id.dialog_msg);
		/* 显示信息 */
		versionMsg.setText(msg);

		/* 点击 是 */
		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("是");
		ok.setTag(orderNum);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("del".equals(tag)) {
					delOrder(String.valueOf(v.getTag()));
				} else if ("cancel".equals(tag)) {
					cancelOrder(String.valueOf(v.getTag()));
				} else if ("comment".equals(tag)) {
					commentOrder(String.valueOf(v.getTag()));
				}
				dlg.dismiss();
			}
		});
		/* 点击 否 */
		TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
		cancel.setText("否");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				dlg.dismiss();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies results from the detail screen. "del" removes the order with the returned id;
		// "rush" copies the returned parent status, and the first sub-order's status and refund
		// status, into the matching order.
		switch (requestCode) {
		case infoCode:
			if (data != null) {
				String opTag = data.getStringExtra("orderTag");
				if ("del".equals(opTag)) {
					String orderId = data.getStringExtra("orderId");
					ArrayList<ParentOrder> parentOrders = new ArrayList<ParentOrder>();
					parentOrders.addAll(orders);
					ParentOrder p;
					for (int i = parentOrders.size() - 1; i >= 0; i--) {
						p = parentOrders.get(i);
						// The id and status extras are parsed with Integer.parseInt, so a missing
						// or non-numeric value throws NumberFormatException.
						if (p.getId() == Integer.parseInt(orderId)) {
							parentOrders.remove(i);
						}
					}
					orders.clear();
					orders.addAll(parentOrders);
					adapter.add(orders);
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
				} else if ("rush".equals(opTag)) {
					String orderId = data.getStringExtra("orderId");
					String proOrderStatus = data.getStringExtra("parentOrderStatus");
					String subOrderStatus = data.getStringExtra("subOrderStatus");
					String refundStatus = data.getStringExtra("refundStatus");
					ParentOrder p;
					for (int i = 0; i < orders.size(); i++) {
						p = orders.get(i);
						if (p.getId() == Integer.parseInt(orderId)) {
							p.setOrderStatus(Integer.parseInt(proOrderStatus));
							p.getListSubOrders().get(0).setSubOrderStatus(Integer.parseInt(subOrderStatus));
							p.getListSubOrders().get(0).setRefundStatus(Integer.parseInt(refundStatus));
						}
					}
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void chanceAgain() {
		progess.show();
		if (SystemUtil.isNetworkConnected(mActivity)) {
			errorLoadLayout.isLoadBg();
			getOrderList(pagenum);
		} else {
			progess.cancel();
			errorLoadLayout.isNoNet();
		}
	}

	@Override
	public void onClick(View v) {
		
	}


	
}
