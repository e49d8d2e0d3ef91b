/*
 * A fragment that shows the session user's orders requested with orderStatus "1", ten per page, in
 * a pull-to-refresh list. There are three ways to load the first page: creation when the network
 * is up, a pull-down refresh, and a "rushUndeliveryOrders" broadcast. Reaching the last visible
 * row requests the next page. Every response comes back through requestCompleted or
 * requestEndedWithError, which replace or extend the shared orders list according to isPullUp and
 * pagenum. The broadcast receiver is registered in onAttach and unregistered in onDestroy. The
 * list views exist only after onActivityCreated.
 */
package com.tordetra.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.activity.MyOrdersActivity;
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
 * 用户待发货订单列表
 */
public class UndeliveryOrdersFragment extends Fragment implements ISupportVolley, OrderListAdapter.OrderListCallBack,
		View.OnClickListener, ErrorClickIntaface{

	/****************************** 类数据变量定义 start **********************************/
	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";
	
	private static final int SDK_PAY_FLAG = 1;

	/****************************** 类数据变量定义 end **********************************/

	private BaseActivity mActivity;

	/**
	 * Created in onActivityCreated only when the host's fragment view is found; its refreshable
	 * ListView carries the adapter and the item-click listener.
	 */
	private PullToRefreshListView orderListView;

	private OrderListAdapter adapter;

	/**
	 * One list accumulated across pages: cleared when page 1 arrives with results, extended on
	 * pull-up, and handed whole to adapter.add after each response.
	 */
	private List<ParentOrder> orders;

	private String orderStatus = "";
	
	/**
	 * Page sent with each request. It is reset to 1 on refresh and incremented before a pull-up
	 * request. finishFailedLoad takes it back after a failed pull-up, so if page 3 fails it
	 * returns to 2 and the next scroll asks for 3 again.
	 */
	private int pagenum = 1;

	/**
	 * True while the pending request is a next-page load; it decides append versus replace in
	 * requestCompleted and whether a failure rolls back pagenum.
	 */
	private boolean isPullUp = false;

	/**
	 * Checked with notContinue before a next-page load; while true, scrolling to the end requests
	 * nothing.
	 */
	private boolean notLoadNext = false;

	/**
	 * Marks that no further pages exist: set on an empty page or a short pull-up page, and cleared
	 * when page 1 arrives with results.
	 */
	private boolean notContinue = false;

	private String mMsgName;

	private TextView mMsgTv;
	
	private ErrorLoadLayout errorLoadLayout;

	public static RequestQueue mRequestQueue;
	
	private int flag ;
	
	private int clickBtnOrderId;
	
	View foot;
	
	IntentFilter myIntentFilter;
	
	/**
	 * Request code for OrderInfoActivity; onActivityResult acts only on results carrying it.
	 */
	public final int infoCode = 10010;

	private String payType = "aliPay";

	private String payOrderNum = "";
	
	/**
	 * Registering here means broadcasts reach this fragment from attach until onDestroy; the cast
	 * requires the host activity to be a BaseActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
		//注册BoradcastReceiver
		registerBoradcastReceiver();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_a, container, false);		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the host to be MyOrdersActivity and takes the view of the fragment at index 2
		// of its list; if that view is null nothing below is initialised.
		MyOrdersActivity myOrdersActivity = (MyOrdersActivity) getActivity();
		View view = myOrdersActivity.fragments.get(2).getView();
		if(view != null){
			// mRequestQueue is static, so it is created once and shared by every instance
			// of this class.
			if(mRequestQueue == null){
				mRequestQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
			}
			orders = new ArrayList<ParentOrder>();
			
			adapter = new OrderListAdapter(mActivity, this, R.layout.order_list_item);		
			orderListView = (PullToRefreshListView) view.findViewById(R.id.all_order_list_view);
			orderListView.getRefreshableView().setAdapter(adapter);
			orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
			orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
			
			errorLoadLayout = (ErrorLoadLayout) view.findViewById(R.id.error_layout);
			errorLoadLayout.setErrorCallBack(this);
			//初始化显示
			initDisplay();
		}		
	}
	
	/**
	 * Installs the pull-down listener, then either starts the first load behind the loading
	 * background or shows the no-network state, which chanceAgain can retry.
	 */
	private void initDisplay(){
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				pagenum = 1;
				isPullUp = false;
				getOrderList(pagenum);
			}
		});
		
		if(SystemUtil.isNetworkConnected(mActivity)){
			errorLoadLayout.isLoadBg();
			getOrderList(pagenum);
		}else{
			errorLoadLayout.isNoNet();
		}
	}
	
	/**
	 * The page size of 10 sent here matches the size checks in requestCompleted and
	 * lastItemVisibleListener; the reply arrives under the MY_ORDERS task name.
	 */
	private void getOrderList(int page){
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());		
		map.put("userId", userId);
		map.put("orderStatus", "1");
		map.put("limit", String.valueOf(10));
		map.put("page", String.valueOf(page));
		VolleyRequest.StringRequestPost(TaskName.MY_ORDERS, mRequestQueue, "https://api.mall.example/order/my_order_list.html", ChangeUtil.Map2Json(map), this);		
	}
	
	
	/************************* 适配器回调接口 start **********************************/
	@Override
	public void orderPay(int position) {
	}

	@Override
	public void orderCancel(int position) {
	}

	@Override
	public void orderDel(int position) {
	}

	@Override 
	public void orderExtend(int position) {
	}

	@Override
	public void orderTake(int position) {
	}

	@Override
	public void orderEms(int position) {
	}	

	@Override
	public void orderLookMore(int position) {
	}
	
	@Override
	public void orderFinishDel(int position) {
	}
	
	/************************* 适配器回调接口 end **********************************/

	@Override
	public void requestStarted(String task_name) {
	}
	
	@Override
	public void requestCompleted(String task_name, Object params) {
		// Only the list request is handled; replies under other task names fall through unchanged.
		if(TaskName.MY_ORDERS.equals(task_name)){
			JSONObject jsonObject = JSON.parseObject(params.toString());
			String code = jsonObject.getString("code");
			String message = jsonObject.getString("message");
			// A reply whose code is not "success" shows the server message and is treated like a
			// network failure.
			if("success".equals(code) == false){
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				finishFailedLoad();
			}else{
				String orderString = jsonObject.getString("model");
				OrderModel orderData = JSON.parseObject(orderString, OrderModel.class);
				ArrayList<ParentOrder> parentOrders = orderData.getListPOrders();
				// An empty page marks the end of the list and changes the screen only on a
				// first-page load (isPullUp false). An empty page during pull-up leaves the list and the
				// refresh indicator as they are.
				if(parentOrders.size() == 0){
					notContinue = true;
					if(isPullUp == false){
						errorLoadLayout.setVisibility(View.VISIBLE);
						orders.clear();
						adapter.add(orders);
						adapter.notifyDataSetChanged();
						orderListView.onRefreshComplete();
						Intent mIntent = new Intent("ordersDeliveryNum");
						mIntent.putExtra("ordersNum", orderData.getNoDeliverCount());
						mActivity.sendBroadcast(mIntent);
						errorLoadLayout.isNoContent();
					}					
				}else{
					// A non-empty page hides the error layout. Page 1 replaces the list, while a
					// pull-up page shorter than 10 marks the end.
					errorLoadLayout.setVisibility(View.GONE);
					if(isPullUp == false){
						notContinue = false;					
						orders.clear();
					}else{
						// Example: a pull-up page of 7 orders sets notContinue, so no third
						// request follows. A first page of 7 leaves notContinue false, but
						// orders.size() >= 10 fails in lastItemVisibleListener, so no next page is
						// asked for either.
						if(parentOrders != null && parentOrders.size() < 10){
							notContinue = true;
						}
					}				
					if(parentOrders != null && parentOrders.size()>0){
						orders.addAll(parentOrders);
					}				
					// The adapter gets the full list, the indicator stops, and the total from
					// getNoDeliverCount is broadcast as "ordersDeliveryNum" to any receiver of
					// that action.
					adapter.add(orders);
					adapter.notifyDataSetChanged();
					orderListView.onRefreshComplete();
					Intent mIntent = new Intent("ordersDeliveryNum");
					mIntent.putExtra("ordersNum", orderData.getNoDeliverCount());
					mActivity.sendBroadcast(mIntent);
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if(TaskName.MY_ORDERS.equals(task_name)){
			finishFailedLoad();
		}
	}

	/**
	 * Shared failure path. It undoes the page step of a pull-up and stops the indicator. The
	 * no-network layout is shown only when there are no rows to show.
	 */
	private void finishFailedLoad(){
		if(isPullUp){
			pagenum--;
		}
		orderListView.onRefreshComplete();
		if(orders.size() == 0){
			errorLoadLayout.setVisibility(View.VISIBLE);
			errorLoadLayout.isNoNet();
		}else{
			errorLoadLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 自定义的BoradcastReceiver，收到刷新广播后重新加载第一页
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 exactly as a pull-down refresh does.
			if(intent.getAction().equals("rushUndeliveryOrders")){
				pagenum = 1;
				isPullUp = false;
				getOrderList(pagenum);
			}
		}
	};
	
	/**
	 * 注册Boradcast Receiver
	 * Action是：rushUndeliveryOrders
	 */
	public void registerBoradcastReceiver(){
		// Built on each call; onAttach is the caller, so each attach registers the receiver once.
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("rushUndeliveryOrders");
		//注册广播
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);		
	}
	
	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in onAttach.
		super.onDestroy();
		//取消注册的广播
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 这里position需要减去1，因为列表带有一个头布局
			orders.get(position-1).getId();
			ParentOrder order = orders.get(position-1);
			Intent mIntent = new Intent(mActivity, OrderInfoActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("order", order);
			mIntent.putExtras(mBundle);
			// The result comes back to onActivityResult under infoCode, where the matching row is
			// updated in place without a reload.
			startActivityForResult(mIntent,infoCode);
		}
	};
	
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// A next page is requested only when not blocked, not at the end, and at least one
			// full page (10 rows) is already loaded.
			if(notLoadNext == false && notContinue == false && orders.size() >= 10){
				isPullUp = true;
				pagenum++;
				getOrderList(pagenum);
			}
		}
	};
	/**
	 * 删除订单
	 */
	private void delOrder(String orderNum){
		// Builds userId, token and orderNum parameters and posts under DEL_ORDER; requestCompleted
		// does nothing for that task name.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);
		VolleyRequest.StringRequestPost(TaskName.DEL_ORDER, mRequestQueue, "https://api.mall.example/order/order_delete.html", ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * 取消订单
	 */
	private void cancelOrder(String orderNum){
		// Same parameters as delOrder, posted under CANCEL_ORDER.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);
		VolleyRequest.StringRequestPost(TaskName.CANCEL_ORDER, mRequestQueue, "https://api.mall.example/order/order_cancel.html", ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * 延长发货时间
	 */
	private void extendOrder(String orderNum){
		// Same parameters as delOrder, posted under EXTEND_ORDER.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);
		VolleyRequest.StringRequestPost(TaskName.EXTEND_ORDER, mRequestQueue, "https://api.mall.example/order/order_extend_deliver_time.html", ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * 确认完成订单
	 */
	private void commentOrder(String orderNum){
		// Same parameters as delOrder, posted under COMMENT_ORDER.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);
		VolleyRequest.StringRequestPost(TaskName.COMMENT_ORDER, mRequestQueue, "https://api.mall.example/order/order_finish_confirm.html", ChangeUtil.Map2Json(map), this);
	}


	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects numeric strings in the orderId and status extras, since Integer.parseInt throws
		// on null or non-numeric text. Every order whose id matches is updated.
		switch (requestCode) {
		case infoCode:			
			if(data != null){
				data.getStringExtra("orderTag");
				String orderId = data.getStringExtra("orderId");
				String parentOrderStatus = data.getStringExtra("parentOrderStatus");
				String subOrderStatus = data.getStringExtra("subOrderStatus");
				String refundStatus = data.getStringExtra("refundStatus");
				for(int i=0;i<orders.size();i++){
					ParentOrder order = orders.get(i);
					if(order.getId() == Integer.parseInt(orderId)){
						order.setOrderStatus(Integer.parseInt(parentOrderStatus));
						// Only the first sub-order takes the returned statuses, so a matching
						// order must have at least one sub-order.
						order.getListSubOrders().get(0).setSubOrderStatus(Integer.parseInt(subOrderStatus));
						order.getListSubOrders().get(0).setRefundStatus(Integer.parseInt(refundStatus));
					}
				}
				adapter.notifyDataSetChanged();
				orderListView.onRefreshComplete();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Retry from the error layout. It reuses the current pagenum, so after a rolled-back pull-up
	 * failure it asks for the same page again.
	 */
	@Override
	public void chanceAgain() {
		if(SystemUtil.isNetworkConnected(mActivity)){
			errorLoadLayout.isLoadBg();
			getOrderList(pagenum);
		}else{
			errorLoadLayout.isNoNet();
		}
	}
}
