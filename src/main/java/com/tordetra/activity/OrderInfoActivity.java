/*
 * Shows the details of one order and lets the user act on it. onCreate reads a ParentOrder from
 * the launching intent, shows a loading dialog and posts a detail request. requestCompleted picks
 * its branch by task name: it fills the views, switches the button groups by order status, and
 * then asks for an IM token, which connect uses. Cancel, delete, confirm-receipt and extend
 * actions post signed requests, and each reply either reloads the detail, shows a toast, or
 * finishes with a result. Each successful detail reply replaces orderInfo, which the click
 * handlers, the refund callback and the back handling all read.
 */
package com.tordetra.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.talbetra.util.UiUtil;
import com.talbetra.view.MyListView;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.OrderInfoListAdapter;
import com.tordetra.application.MyApplication;
import com.tordetra.bean.OrderItem;
import com.tordetra.bean.OrdersInfo;
import com.tordetra.bean.ParentOrder;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tordetra.fragment.PayDialogFragment;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Gets network replies through ISupportVolley and refund taps from the list adapter through
 * OrderInfoListCallBack; every click listener set in initView points to onClick here.
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley, OrderInfoListAdapter.OrderInfoListCallBack {
	/**
	 * Static, so the first instance creates one Volley queue lazily and later instances of this
	 * activity reuse it.
	 */
	public static RequestQueue mRequestQueue;
	private OrderInfoActivity mActivity;

	/**
	 * The order passed in by the caller; only its order number is used, to build the detail
	 * request.
	 */
	private ParentOrder order;
	/**
	 * Parsed from the last successful detail reply and null until one arrives; the back handling
	 * treats null as nothing to report.
	 */
	private OrdersInfo orderInfo;

	private ProgressDialog progess;
	private ImageView goback;
	private MyTextView emsTv;
	private RelativeLayout orderStyleLayout;
	private ImageView orderStyleImg;
	private RelativeLayout emsLayout;
	private MyTextView orderStyleTv, emsBtn;

	private RelativeLayout addLayout;
	private MyTextView takeUserNameTv;
	private MyTextView takeUserPhoneTv;
	private MyTextView takeUserAdds;

	private MyListView myOrdersList;
	private OrderInfoListAdapter adapter;

	private MyTextView orderFreightTv;
	private MyTextView orderFavTv;
	private MyTextView orderTotalPrice;

	private MyTextView orderLineHelpBtn;
	private MyTextView orderPhoneHelpBtn;
	
	private RelativeLayout orderNumLayout;
	private RelativeLayout orderPayCodeLayout;
	private RelativeLayout orderStartTimeLayout;
	private RelativeLayout orderPayTimeLayout;
	private RelativeLayout orderDeliveryLayout;
	
	private MyTextView orderPayCodeNameTv;
	private MyTextView orderNumTv;
	private MyTextView orderPayCodeTv;
	private MyTextView orderStartTimeTv;
	private MyTextView orderPayTimeTv;
	private MyTextView orderDeliveryTimeTv;
	
	private MyTextView copyBtn;

	private RelativeLayout unPayLayout;
	private RelativeLayout finishLayout;
	private RelativeLayout unTakeLayout;
	private RelativeLayout finishOkLayout;

	private MyTextView payBtn, cancelBtn;
	private MyTextView delBtn, takeBtn;
	private MyTextView extendBtn;
	private MyTextView finishCloseBtn;

	private MyTextView lookMoreBtn;

	/**
	 * Result code for every setResult call here; the launching screen reads it together with the
	 * orderTag extra.
	 */
	public final int infoCode = 10010;
	/**
	 * Request code for the refund application screen; onActivityResult reloads the detail only for
	 * this code.
	 */
	public final int infoRefund = 10011;

	/**
	 * Holds the last confirmed dialog action ("del" or "rush") and is sent back as orderTag; it
	 * stays empty if no action was confirmed.
	 */
	private String opTag = "";

	/**
	 * The last IM token received; connect is called with it at once.
	 */
	private String imToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_activity);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mActivity = this;
		// The dialog is shown before any request. The detail reply or requestEndedWithError
		// cancels it later.
		progess = SystemUtil.createLoadingDialog(mActivity, "");
		progess.show();
		// Registered before the first request so that a "payRush" broadcast arriving while this
		// screen exists reloads the detail; onDestroy unregisters it.
		registerBoradcastReceiver();
		// The intent extras must hold a serializable ParentOrder under "order"; if the intent has
		// no extras, getExtras returns null and this chain throws.
		order = (ParentOrder) getIntent().getExtras().getSerializable(
				"order");
		order.getId();
		initView();
		// initView must run first because the reply handler writes into the views it looks up.
		getOrderInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderInfoActivity");
		MobclickAgent.onEvent(this, "orderInfo");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderInfoActivity");
	}

	private void initView() {
		copyBtn = (MyTextView) findViewById(R.id.copy_order_num_btn);
		copyBtn.setOnClickListener(this);
		
		goback = (ImageView) findViewById(R.id.go_back);
		goback.setOnClickListener(this);

		// The activity itself is the adapter's callback, so refund taps come back to refundBtn.
		adapter = new OrderInfoListAdapter(mActivity, this,
				R.layout.order_info_list_item);

		orderStyleLayout = (RelativeLayout) findViewById(R.id.order_style_layout);
		orderStyleImg = (ImageView) findViewById(R.id.order_style_image);
		orderStyleTv = (MyTextView) findViewById(R.id.order_style_tv);

		emsLayout = (RelativeLayout) findViewById(R.id.order_ems_layout);
		// The whole logistics row is clickable, and so are the look-logistics and look-more
		// buttons; all three open the same logistics screen with the order number.
		emsLayout.setOnClickListener(this);
		emsTv = (MyTextView) findViewById(R.id.ems_message);

		addLayout = (RelativeLayout) findViewById(R.id.adds_view);
		addLayout.setOnClickListener(this);
		takeUserNameTv = (MyTextView) findViewById(R.id.take_user_name);
		takeUserPhoneTv = (MyTextView) findViewById(R.id.take_user_phone);
		takeUserAdds = (MyTextView) findViewById(R.id.take_user_adds);

		myOrdersList = (MyListView) findViewById(R.id.my_order_list);

		myOrdersList.setAdapter(adapter);

		orderFreightTv = (MyTextView) findViewById(R.id.order_freight);
		orderFavTv = (MyTextView) findViewById(R.id.order_fav);
		orderTotalPrice = (MyTextView) findViewById(R.id.order_total_price);

		orderLineHelpBtn = (MyTextView) findViewById(R.id.order_line_help);
		orderLineHelpBtn.setOnClickListener(this);
		orderPhoneHelpBtn = (MyTextView) findViewById(R.id.order_phone_help);
		orderPhoneHelpBtn.setOnClickListener(this);
		
		orderNumLayout = (RelativeLayout) findViewById(R.id.order_num_layout);
		orderPayCodeLayout = (RelativeLayout) findViewById(R.id.order_pay_code_layout);
		orderStartTimeLayout = (RelativeLayout) findViewById(R.id.order_start_time_layout);
		orderPayTimeLayout = (RelativeLayout) findViewById(R.id.order_pay_time_layout);
		orderDeliveryLayout = (RelativeLayout) findViewById(R.id.order_delivery_layout);
		
		orderPayCodeNameTv = (MyTextView) findViewById(R.id.order_pay_code_tv);
		orderNumTv = (MyTextView) findViewById(R.id.order_num);
		orderPayCodeTv = (MyTextView) findViewById(R.id.order_pay_code);
		orderStartTimeTv = (MyTextView) findViewById(R.id.order_start_time);
		orderPayTimeTv = (MyTextView) findViewById(R.id.order_pay_time);
		orderDeliveryTimeTv = (MyTextView) findViewById(R.id.order_delivery_time);
		

		// The four action button groups; requestCompleted shows at most one of them for each known
		// order status.
		unPayLayout = (RelativeLayout) findViewById(R.id.unpaid_btns_view);
		finishLayout = (RelativeLayout) findViewById(R.id.finish_btns_view);
		unTakeLayout = (RelativeLayout) findViewById(R.id.untake_btns_view);
		finishOkLayout = (RelativeLayout) findViewById(R.id.finish_ok_layout);

		payBtn = (MyTextView) findViewById(R.id.order_pay_btn);
		payBtn.setOnClickListener(this);
		cancelBtn = (MyTextView) findViewById(R.id.cancel_order_btn);
		cancelBtn.setOnClickListener(this);

		delBtn = (MyTextView) findViewById(R.id.order_del_btn);
		delBtn.setOnClickListener(this);
		takeBtn = (MyTextView) findViewById(R.id.order_take_btn);
		takeBtn.setOnClickListener(this);
		extendBtn = (MyTextView) findViewById(R.id.order_extend_btn);
		extendBtn.setOnClickListener(this);

		emsBtn = (MyTextView) findViewById(R.id.look_ems_btn);
		emsBtn.setOnClickListener(this);

		lookMoreBtn = (MyTextView) findViewById(R.id.look_more_btn);
		lookMoreBtn.setOnClickListener(this);

		finishCloseBtn = (MyTextView) findViewById(R.id.finish_del_btn);
		finishCloseBtn.setOnClickListener(this);

	}

	IntentFilter myIntentFilter;

	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("payRush");
		// 注册广播
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Any intent with the action "payRush" reloads the order detail; the action check ignores
	 * other actions.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("payRush")) {
				getOrderInfo();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver方法来取消广播
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Posts userId, orderNum and token. The TreeMap keeps the keys sorted as orderNum, token,
	 * userId before the map goes through ChangeUtil.Map2Json. The reply comes back to
	 * requestCompleted under TaskName.ORDER_INFO.
	 */
	private void getOrderInfo() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String orderNum = order.getOrderNum();
		String token = session.getToken();

		map.put("userId", userId);
		map.put("orderNum", orderNum);
		map.put("token", token);

		String loadUrl = "https://api.shop.example/order/order_detail.html";
		VolleyRequest.StringRequestPost(TaskName.ORDER_INFO, mRequestQueue,
				loadUrl, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Unlike the other requests, userId and token travel in the URL query string and the body is
	 * built from an empty map; the reply arrives under TaskName.RONG_IM_TOKEN.
	 */
	private void getRongToken() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		int userId = session.getUserId();
		String token = session.getToken();

		String loadUrl = "https://api.shop.example/im/get_token.html" + "?userId=" + userId + "&token="
				+ token;
		VolleyRequest.JSONRequestPost(TaskName.RONG_IM_TOKEN, mRequestQueue,
				loadUrl, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the detail loads there is nothing to report, so the screen finishes without
		// setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderInfo == null) {
				mActivity.finish();
				return true;
			}
			// Reports the order id, the parent status, and the first sub-order's status and refund
			// status, all as strings. This needs at least one sub-order, because get(0) throws on
			// an empty list.
			Intent backIntent = new Intent();
			backIntent.putExtra("orderTag", opTag);
			backIntent.putExtra("orderId", String.valueOf(orderInfo.getId()));
			backIntent.putExtra("parentOrderStatus",
					String.valueOf(orderInfo.getOrderStatus()));
			backIntent.putExtra("subOrderStatus", String.valueOf(orderInfo
					.getSubOrders().get(0).getSubOrderStatus()));
			backIntent.putExtra("refundStatus", String.valueOf(orderInfo
					.getSubOrders().get(0).getRefundStatus()));
			setResult(infoCode, backIntent);
			mActivity.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the same result-building path as the hardware back key in onKeyDown, so both exits
		// report the same extras.
		if (v == goback) {
			if (orderInfo == null) {
				mActivity.finish();
				return;
			}
			Intent backIntent = new Intent();
			backIntent.putExtra("orderTag", opTag);
			backIntent.putExtra("orderId", String.valueOf(orderInfo.getId()));
			backIntent.putExtra("parentOrderStatus",
					String.valueOf(orderInfo.getOrderStatus()));
			backIntent.putExtra("subOrderStatus", String.valueOf(orderInfo
					.getSubOrders().get(0).getSubOrderStatus()));
			backIntent.putExtra("refundStatus", String.valueOf(orderInfo
					.getSubOrders().get(0).getRefundStatus()));
			setResult(infoCode, backIntent);
			mActivity.finish();
		} else if (v == emsLayout) {
			String orderNum = orderInfo.getOrderNum();
			Intent intent = new Intent(mActivity, OrderEmsInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderNum", orderNum);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		} else if (v == orderLineHelpBtn) {
			// Opens the customer service chat through RongIM with a fixed service id and the title
			// "在线客服" (online customer service).
			RongIM.getInstance().startCustomerServiceChat(OrderInfoActivity.this, "YOUR_CUSTOMER_SERVICE_ID", "在线客服");  
		} else if (v == orderPhoneHelpBtn) {
			// ACTION_DIAL only fills in the number in the dialer; the user still places the call,
			// so no call permission is needed.
			Intent dialIntent =  new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:01234567890");
			dialIntent.setData(data);
			startActivity(dialIntent);
		} else if (v == payBtn) {
			orderInfo.getId();
			String payOrderNum = orderInfo.getOrderNum();
			if (orderInfo != null) {
				PayDialogFragment payFragment = new PayDialogFragment();
				if (!payFragment.isAdded()) {
					Bundle bu = new Bundle();
					bu.putString("orderNum", payOrderNum);
					bu.putString("orderFee", orderInfo.getOrderFee());
					payFragment.setArguments(bu);
					FragmentManager fm = mActivity
							.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					payFragment.show(ft, "payDialogFragment");
				}
			}
		} else if (v == cancelBtn) {
			// Cancel, delete and receive go through the confirmation dialog. The tag chooses the
			// request, and "comment" maps to commentOrder, which sends the receipt confirmation.
			String orderNum = orderInfo.getOrderNum();
			showMessageDialog("确认取消？", "cancel", orderNum);
		} else if (v == delBtn) {
			String orderNum = orderInfo.getOrderNum();
			showMessageDialog("确认删除？", "del", orderNum);
		} else if (v == takeBtn) {
			String orderNum = orderInfo.getOrderNum();
			showMessageDialog("确认收货？", "comment", orderNum);
		} else if (v == extendBtn) {
			// The delivery-time extension is sent at once, with no confirmation dialog.
			String orderNum = orderInfo.getOrderNum();
			extendOrder(orderNum);
		} else if (v == emsBtn) {
			String orderNum = orderInfo.getOrderNum();
			Intent intent = new Intent(mActivity, OrderEmsInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderNum", orderNum);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		} else if (v == lookMoreBtn) {
			String orderNum = orderInfo.getOrderNum();
			Intent intent = new Intent(mActivity, OrderEmsInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderNum", orderNum);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		} else if (v == finishCloseBtn) {
			// The delete button on a closed order uses the same confirmed "del" path as delBtn.
			String orderNum = orderInfo.getOrderNum();
			showMessageDialog("确认删除？", "del", orderNum);
		} else if (v == copyBtn) {
			// Copies the trimmed text that orderNumTv currently shows, not orderInfo directly;
			// that text is set for every status from -1 to 3.
			ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
			cmb.setText(orderNumTv.getText().toString().trim()); 
			Toast.makeText(mActivity, "订单号已复制到粘贴板", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the signed request that all four order actions share. userId, token and orderNum go
	 * into the map, plus a "sign" made by DesBase64Util.encrypt over
	 * "userId=…,orderNum=…,token=…". For userId 42, order A100 and token t, the source is
	 * "userId=42,orderNum=A100,token=t". Its field order is fixed here and differs from the
	 * TreeMap's sorted key order.
	 */
	private void delOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();

		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signSource = "userId=" + userId + "," + "orderNum=" + orderNum
				+ "," + "token=" + token;
		String sign = "";
		// If encryption throws, the stack trace is printed and the request still goes out with the
		// initial empty sign.
		try {
			sign = DesBase64Util.encrypt(signSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);
		String loadUrl = "https://api.shop.example/order/order_delete.html";
		VolleyRequest.StringRequestPost(TaskName.DEL_ORDER, mRequestQueue,
				loadUrl, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Same signed body as delOrder; only the endpoint and the task name CANCEL_ORDER differ, and a
	 * success reply reloads the detail.
	 */
	private void cancelOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();

		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signSource = "userId=" + userId + "," + "orderNum=" + orderNum
				+ "," + "token=" + token;
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signSource);
		} catch (Exception e) {
			e.printStackTrace();
		}

		map.put("sign", sign);
		String loadUrl = "https://api.shop.example/order/order_cancel.html";
		VolleyRequest.StringRequestPost(TaskName.CANCEL_ORDER, mRequestQueue,
				loadUrl, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Same signed body; the reply's model value chooses the toast in requestCompleted.
	 */
	private void extendOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();

		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signSource = "userId=" + userId + "," + "orderNum=" + orderNum
				+ "," + "token=" + token;
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signSource);
		} catch (Exception e) {
			e.printStackTrace();
		}

		map.put("sign", sign);
		String loadUrl = "https://api.shop.example/order/order_extend_deliver_time.html";
		VolleyRequest.StringRequestPost(TaskName.EXTEND_ORDER, mRequestQueue,
				loadUrl, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Same signed body, sent after the receipt confirmation dialog; a model value of "1" reloads
	 * the detail.
	 */
	private void commentOrder(String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();

		map.put("userId", userId);
		map.put("token", token);
		map.put("orderNum", orderNum);

		String signSource = "userId=" + userId + "," + "orderNum=" + orderNum
				+ "," + "token=" + token;
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signSource);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);
		String loadUrl = "https://api.shop.example/order/order_finish_confirm.html";
		VolleyRequest.StringRequestPost(TaskName.COMMENT_ORDER, mRequestQueue,
				loadUrl, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Left empty; the loading dialog is shown only once, in onCreate.
	 */
	@Override
	public void requestStarted(String task_name) {

	}

	/**
	 * Each block below tests the task name in turn instead of forming an else-if chain. A failure
	 * reply returns early and skips the progress cancel at the end.
	 */
	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.ORDER_INFO.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A failed detail reply cancels the dialog here because the early return skips the
			// cancel at the end; orderInfo keeps its earlier value.
			if (!"success".equals(code)) {
				progess.cancel();
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String orderString = json.getString("model");
				// The "model" field holds the order as a JSON string. If it parses to null, the
				// views stay unchanged and control falls through to the final cancel.
				orderInfo = JSON.parseObject(orderString, OrdersInfo.class);
				if (null != orderInfo) {
					int orderStatus = orderInfo.getOrderStatus();
					// The logistics row shows only for status 2 (shipped) and status 3 (done); the
					// status chain below overwrites the icon and status text set here.
					if (orderStatus == 2 || orderStatus == 3) {
						emsLayout.setVisibility(View.VISIBLE);
						if (orderStatus == 2) {
							orderStyleImg.setImageDrawable(getResources()
									.getDrawable(R.mipmap.order_ems_icon));
							orderStyleTv.setText("订单状态:已发货");
							emsTv.setText("物流信息:" + orderInfo.getLogisticsMessage());
						} else if (orderStatus == 3) {
							orderStyleImg.setImageDrawable(getResources()
									.getDrawable(R.mipmap.take_ok_icon));
							orderStyleTv.setText("订单状态:交易完成");
							emsTv.setText("物流信息:" + orderInfo.getLogisticsMessage());
						}
					} else {
						emsLayout.setVisibility(View.GONE);
					}
					// The label and value are set first, then read back and trimmed to build the
					// span.
					takeUserNameTv.setText("收货人: " + orderInfo.getAddressName());
					String userName = takeUserNameTv.getText().toString().trim();
					SpannableStringBuilder builder = new SpannableStringBuilder(
							userName);

					ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.black_333333));
					
					// "收货人: " is five characters, so a span from index 4 starts at the space and
					// runs to the end. It colours the name with the black_333333 resource, while
					// the label keeps the view's own colour.
					builder.setSpan(yellowSpan, 4, userName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					takeUserNameTv.setText(builder);
					takeUserPhoneTv.setText(orderInfo.getAddressPhone());
					takeUserAdds.setText("收货地址: " + orderInfo.getAddressDetail());
					String takeAdd = takeUserAdds.getText().toString().trim();
					SpannableStringBuilder takebuilder = new SpannableStringBuilder(
							takeAdd);

					ForegroundColorSpan takeyellowSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.black_333333));
					
					// "收货地址: " is six characters, so start index 5 again begins at the space
					// before the address value.
					takebuilder.setSpan(takeyellowSpan, 5, takeAdd.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					takeUserAdds.setText(takebuilder);

					// Freight, coupon and total are shown as returned, each with a yuan sign in
					// front; no number formatting is applied.
					orderFreightTv.setText("￥" + orderInfo.getLogisticsFee());
					orderFavTv.setText("￥" + orderInfo.getCoupon());
					orderTotalPrice.setText("￥" + orderInfo.getOrderFee());
					
					// The status picks the visible info rows, the icon, the status text and one
					// button group: -1 (closed) shows finishLayout, 0 (unpaid) shows unPayLayout,
					// 1 (paid, not shipped) shows no group, 2 (shipped) shows unTakeLayout, and 3
					// (done) shows finishOkLayout. Any other value leaves all of these as they
					// were.
					if (orderStatus == -1) {
						orderNumLayout.setVisibility(View.VISIBLE);
						orderPayCodeLayout.setVisibility(View.GONE);
						orderStartTimeLayout.setVisibility(View.VISIBLE);
						orderPayTimeLayout.setVisibility(View.GONE);
						orderDeliveryLayout.setVisibility(View.GONE);

						orderNumTv.setText(orderInfo.getOrderNum());
						orderStartTimeTv.setText(orderInfo.getCreateDate());
						
						orderStyleImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.order_close_icon));
						orderStyleTv.setText("订单状态: 订单已关闭");
						unPayLayout.setVisibility(View.GONE);
						finishLayout.setVisibility(View.VISIBLE);
						unTakeLayout.setVisibility(View.GONE);
						finishOkLayout.setVisibility(View.GONE);
					} else if (orderStatus == 0) {
						orderNumLayout.setVisibility(View.VISIBLE);
						orderPayCodeLayout.setVisibility(View.GONE);
						orderStartTimeLayout.setVisibility(View.VISIBLE);
						orderPayTimeLayout.setVisibility(View.GONE);
						orderDeliveryLayout.setVisibility(View.GONE);

						orderNumTv.setText(orderInfo.getOrderNum());
						orderStartTimeTv.setText(orderInfo.getCreateDate());
						
						orderStyleImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.order_unpay_icon));
						orderStyleTv.setText("订单状态: 等待买家付款");
						unPayLayout.setVisibility(View.VISIBLE);
						finishLayout.setVisibility(View.GONE);
						unTakeLayout.setVisibility(View.GONE);
						finishOkLayout.setVisibility(View.GONE);
					} else if (orderStatus == 1) {
						orderNumLayout.setVisibility(View.VISIBLE);
						orderPayCodeLayout.setVisibility(View.VISIBLE);
						orderStartTimeLayout.setVisibility(View.VISIBLE);
						orderPayTimeLayout.setVisibility(View.VISIBLE);
						orderDeliveryLayout.setVisibility(View.GONE);

						orderNumTv.setText(orderInfo.getOrderNum());
						orderStartTimeTv.setText(orderInfo.getCreateDate());
						
						// Pay types 1 and 2 select different trade-number labels; any other value
						// keeps the label already there.
						if (orderInfo.getPayType() == 1) {
							orderPayCodeNameTv.setText("支付宝交易号:");
						} else if (orderInfo.getPayType() == 2) {
							orderPayCodeNameTv.setText("微信交易号:");
						}
						orderPayCodeTv.setText(orderInfo.getTradeId());
						orderPayTimeTv.setText(orderInfo.getPayConfirmTime());
						
						orderStyleImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.order_ems_icon));
						orderStyleTv.setText("订单状态: 未发货");
						unPayLayout.setVisibility(View.GONE);
						finishLayout.setVisibility(View.GONE);
						unTakeLayout.setVisibility(View.GONE);
						finishOkLayout.setVisibility(View.GONE);
					} else if (orderStatus == 2) {
						orderNumLayout.setVisibility(View.VISIBLE);
						orderPayCodeLayout.setVisibility(View.VISIBLE);
						orderStartTimeLayout.setVisibility(View.VISIBLE);
						orderPayTimeLayout.setVisibility(View.VISIBLE);
						orderDeliveryLayout.setVisibility(View.VISIBLE);

						orderNumTv.setText(orderInfo.getOrderNum());
						orderStartTimeTv.setText(orderInfo.getCreateDate());
						
						if (orderInfo.getPayType() == 1) {
							orderPayCodeNameTv.setText("支付宝交易号:");
						} else if (orderInfo.getPayType() == 2) {
							orderPayCodeNameTv.setText("微信交易号:");
						}
						orderPayCodeTv.setText(orderInfo.getTradeId());
						orderPayTimeTv.setText(orderInfo.getPayConfirmTime());
						// The shipment time row appears only for statuses 2 and 3.
						orderDeliveryTimeTv.setText(orderInfo.getShipmentStartTime());
						
						orderStyleImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.order_ems_icon));
						orderStyleTv.setText("订单状态: 卖家已发货");
						unPayLayout.setVisibility(View.GONE);
						finishLayout.setVisibility(View.GONE);
						unTakeLayout.setVisibility(View.VISIBLE);
						finishOkLayout.setVisibility(View.GONE);
					} else if (orderStatus == 3) {
						orderNumLayout.setVisibility(View.VISIBLE);
						orderPayCodeLayout.setVisibility(View.VISIBLE);
						orderStartTimeLayout.setVisibility(View.VISIBLE);
						orderPayTimeLayout.setVisibility(View.VISIBLE);
						orderDeliveryLayout.setVisibility(View.VISIBLE);

						orderNumTv.setText(orderInfo.getOrderNum());
						orderStartTimeTv.setText(orderInfo.getCreateDate());
						
						if (orderInfo.getPayType() == 1) {
							orderPayCodeNameTv.setText("支付宝交易号:");
						} else if (orderInfo.getPayType() == 2) {
							orderPayCodeNameTv.setText("微信交易号:");
						}
						orderPayCodeTv.setText(orderInfo.getTradeId());
						orderPayTimeTv.setText(orderInfo.getPayConfirmTime());
						orderDeliveryTimeTv.setText(orderInfo.getShipmentStartTime());
						
						orderStyleImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.take_ok_icon));
						orderStyleTv.setText("订单状态: 交易完成");
						unPayLayout.setVisibility(View.GONE);
						finishLayout.setVisibility(View.GONE);
						unTakeLayout.setVisibility(View.GONE);
						finishOkLayout.setVisibility(View.VISIBLE);
					}

					// The sub-order list is handed to the adapter, and the list height is set
					// through UiUtil with 95 before the adapter is notified.
					ArrayList<OrderItem> list = orderInfo.getSubOrders();
					adapter.setItems(list);
					UiUtil.setListViewHeightBasedOnChildrenMore(mActivity,
							myOrdersList, 95);
					adapter.notifyDataSetChanged();
					progess.cancel();
					// Runs after every successful detail load, reloads included, so each reload
					// also fetches a new IM token.
					if(session.isLogin()) {
						getRongToken();				//登录状态下 连接融云服务器
					}
				}
			}
		} 
		
		if (TaskName.RONG_IM_TOKEN.equals(task_name)) {
			JSONObject jsonObject = JSON.parseObject(params.toString());
			String code = jsonObject.getString("code");
			String message = jsonObject.getString("message");
			if ("success".equals(code)) {
				// The token is the reply's "model" field.
				imToken = jsonObject.getString("model");
				connect(imToken);			//获得融云token后连接服务器
			} else {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (TaskName.CANCEL_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				json.getString("model");
				Toast.makeText(mActivity, "取消成功", Toast.LENGTH_SHORT).show();
				getOrderInfo();
			}
		}

		if (TaskName.DEL_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				json.getString("model");
				Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				// The screen reports opTag and the order id, then closes; unlike the back path, it
				// sends no statuses.
				Intent backIntent = new Intent();
				backIntent.putExtra("orderTag", opTag);
				backIntent.putExtra("orderId", String.valueOf(orderInfo.getId()));
				setResult(infoCode, backIntent);
				mActivity.finish();
			}
		}

		if (TaskName.EXTEND_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String result = json.getString("model");
				// "1" shows "延长成功" (extended) and "2" shows that the time was already extended;
				// any other value shows nothing.
				if("1".equals(result)){
					Toast.makeText(mActivity, "延长成功", Toast.LENGTH_SHORT).show();
				} else if("2".equals(result)) {
					Toast.makeText(mActivity, "您已经延长过收货时间", Toast.LENGTH_SHORT).show();
				}
			}
		}

		if (TaskName.COMMENT_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String result = json.getString("model");
				if("1".equals(result)){
					getOrderInfo();
				}
			}
		}
		// Reached by every reply that did not return early, including token, extend and
		// confirm-receipt replies.
		progess.cancel();
	}
	
	/**
	 * Connects only in the app's main process, found by comparing the package name with
	 * MyApplication.getCurProcessName; in any other process the call is skipped. The callbacks
	 * only log, under the tag "LoginActivity".
	 */
	private void connect(String token) {
		if (getApplicationInfo().packageName.equals(MyApplication
				.getCurProcessName(getApplicationContext()))) {

			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + userid);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		if(progess!=null){
			progess.cancel();
		}
	}
	
	/**
	 * Builds a yes/no dialog from the a_dialog_view layout, with the content view set on the
	 * window after show(). The order number is stored in the yes button's tag and read back on
	 * click.
	 */
	private void showMessageDialog(String msg, String tag, String orderNum) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.a_dialog_view);

		TextView versionMsg = (TextView) window.findViewById(R.id.dialog_msg);
		versionMsg.setText(msg);

		TextView ok = (TextView) window.findViewById(R.id.agree_btn);
		ok.setText("是");
		ok.setTag(orderNum);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sets opTag before sending: "del" for delete, "rush" for cancel and confirm
				// receipt. The value goes back to the caller as orderTag on exit.
				if ("del".equals(tag)) {
					opTag = "del";
					delOrder(String.valueOf(v.getTag()));
				} else if ("cancel".equals(tag)) {
					opTag = "rush";
					cancelOrder(String.valueOf(v.getTag()));
				} else if ("comment".equals(tag)) {
					opTag = "rush";
					commentOrder(String.valueOf(v.getTag()));
				}
				// The dialog closes right after sending; the outcome appears later as a toast or a
				// reload.
				dlg.dismiss();
			}
		});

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
	public void refundBtn(int position) {

		OrderItem orderItem = orderInfo.getSubOrders().get(position);
		// Despite the variable name, this holds the sub-order status.
		int refundStatus = orderInfo.getSubOrders().get(position)
				.getSubOrderStatus();

		// Statuses -1 and 5 open the refund detail screen by sub-order number. Any other status
		// opens the refund application for a result, passing the sub-order number under "orderNum"
		// plus its item fee and status.
		if (refundStatus == -1 || refundStatus == 5) {
			Bundle bundle = new Bundle();
			bundle.putString("subOrderNum", orderItem.getSubOrderNum());
			jumpTo(RefundOrderInfoActivity.class, bundle);
		} else {
			Intent intent = new Intent(mActivity, ApplyOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderNum", orderItem.getSubOrderNum());
			bundle.putString("orderFee", orderItem.getItemFee());
			bundle.putString("orderStatus",
					String.valueOf(orderItem.getSubOrderStatus()));
			intent.putExtras(bundle);
			startActivityForResult(intent, infoRefund);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only infoRefund is handled. A result whose "refundCode" extra is "ok" reloads the
        // detail; a null intent or any other code changes nothing.
        switch (requestCode) {
            case infoRefund:
               if(data!=null){
            	   String refundCode = data.getStringExtra("refundCode");
                   if("ok".equals(refundCode)){
                 	  getOrderInfo();
                  }
               }
               break;
        }
    }
	
	@Override
	public void onBackPressed() {
		// Looks up a ConversationFragment by R.id.conversation and calls its onBackPressed when it
		// is present; finish() follows in either case.
		ConversationFragment fragment = (ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation);
		if (fragment==null || !fragment.onBackPressed()) {
			finish();
		} else {
			finish();
		}
	}
}
