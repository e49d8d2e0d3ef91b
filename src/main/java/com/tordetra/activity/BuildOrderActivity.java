/*
 * Builds a pre-order on the server from the single item passed in the intent extras, and shows its
 * sub-orders, address, ID card and prices. It then submits the order and starts Alipay or WeChat
 * payment. Every network call goes through the static Volley queue and returns to requestCompleted
 * or requestEndedWithError, which branch on the task name. The BUILD_ORDER reply fills buildOrder,
 * which later steps read and update. Returning to the screen refetches the default address, and
 * that reply chains into the default ID card request. Quantity changes from the adapter recompute
 * the total in cents through rushView, and payment results arrive on mHandler or as a local
 * broadcast.
 */
package com.tordetra.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.DesBase64Util;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.PriceUtil;
import com.talbetra.util.SystemUtil;
import com.talbetra.util.UiUtil;
import com.talbetra.view.MyEditText;
import com.talbetra.view.MyListView;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.SubOrderAdapter;
import com.tordetra.alipay.PayResult;
import com.tordetra.alipay.SignUtils;
import com.tordetra.bean.AliPayData;
import com.tordetra.bean.BuildOrder;
import com.tordetra.bean.IDCard;
import com.tordetra.bean.PayData;
import com.tordetra.bean.SubOrder;
import com.tordetra.bean.UserAddress;
import com.tordetra.bean.WXPayData;
import com.tordetra.contents.TaskName;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Implements the click listener, the Volley callback interface and the adapter's plus/minus
 * callback, so all three kinds of event land in this one object and share its fields.
 */
public class BuildOrderActivity extends BaseActivity implements View.OnClickListener, ISupportVolley,
		SubOrderAdapter.OrderBuildtCallBack {
	/**
	 * Always this activity; the inner handler, receiver and runnable refer to the activity through
	 * it.
	 */
	private BuildOrderActivity mActivity;

	// handler事件
	private static final int SDK_PAY_FLAG = 1;
	private ImageView goBack;

	// 订单基本信息
	private int orderFee;// 订单总商品金额
	private int coupon;// 优惠券额度
	private int logisticsFee;// 运费
	private int buyNum;
	private int itemId;
	private int skuId;
	private int itemFee;// 商品价格，单位分
	/**
	 * Stock count from the intent. addBtn stops raising a row's quantity once it equals this
	 * value, and the same cap applies to every sub-order.
	 */
	private int stoke;

	// 子订单信息
	private SubOrderAdapter adapter;
	/**
	 * Rows shown by the adapter. The BUILD_ORDER reply copies buildOrder's sub-orders in, and
	 * addBtn/minusBtn change their buyNum in place before rushView totals them.
	 */
	private ArrayList<SubOrder> subOrders;

	private MyListView suberOrderListView;

	// 物流信息
	private MyTextView orderFreightTv;
	private MyTextView orderFavTv;
	private MyTextView orderTotalPriceTv;

	// 订单提交
	private Button commentBtn;
	private MyEditText orderUserSayEdit;

	private String sign;
	/**
	 * Freight and coupon as decimal strings from the server. rushView parses them on every
	 * recompute, so it must not run before the BUILD_ORDER reply has set them.
	 */
	private String orderFreight;
	private String orderFav;

	// 支付
	private RelativeLayout aliPayBtn;
	private RelativeLayout wxPayBtn;

	private ImageView aliPaySelectImg;
	private ImageView wxPaySelectImg;
	private ImageView aliPayUnSelectImg;
	private ImageView wxPayUnSelectImg;

	/**
	 * Selected payment method. onClick switches it, sendOrder receives its numeric form, and the
	 * SEND_ORDER reply reads it to choose the Alipay or WeChat branch.
	 */
	private String payType = "aliPay";
	private String orderFeePrice; // 订单金额(商品总价-优惠券+运费)，单位分

	private MyTextView payPriceTv;

	// 收货人信息
	private RelativeLayout addAddsView;
	private RelativeLayout addView;

	private MyTextView takeUserName;
	private MyTextView takeUserPhone;
	private MyTextView takeAddsTv;

	/**
	 * Pre-order model from the BUILD_ORDER reply. It stays null until that reply succeeds. Later
	 * replies overwrite its address and ID card fields, and submit reads the card name and number
	 * from it.
	 */
	private BuildOrder buildOrder;

	/**
	 * Cleared only after a successful BUILD_ORDER reply, so onResume starts refreshing the default
	 * address only once buildOrder exists.
	 */
	private boolean isFristLoad = true;

	/**
	 * This and logisticsFeePrice hold whole cents as text; for example, a coupon of "3.00" becomes
	 * "300".
	 */
	private String couponPrice; // 优惠券的价格
	private String logisticsFeePrice; // 运费
	/**
	 * These three hold the on-screen text read at submit time, so the name and detail still carry
	 * their label prefixes until sendOrder strips them.
	 */
	private String addressDetail; // 详细地址
	private String addressPhone; // 收获手机号
	private String addressName; // 收货人
	private String addressPostCode; // 邮编
	private String orderDesc; // 订单备注

	// 商品信息
	private String buyNums = ""; // 购买数量，多个逗号隔开比如15,10,20
	private String itemIds = ""; // 商品id，多个逗号隔开
	private String skuIds = ""; // skuid，多个逗号隔开
	private String itemFees = ""; // 单个商品价格单位为分，多个逗号隔开,最终传服务器的是商品的价格*100

	// 身份证
	private RelativeLayout personCodeLayout;
	private MyTextView codeMsgTv;
	private RelativeLayout addCodeBtn;
	private RelativeLayout codeLayout;

	private MyTextView codeNameTv;
	private MyTextView codeNumTv;

	// 支付宝实体
	private AliPayData aliPayData;

	// 微信支付
	private IWXAPI iwxapi;
	private PayData payData;

	/**
	 * Created while the activity is being built, so it is tied to that thread's looper. Results
	 * posted from the payment thread are handled there, where toasts and activity starts run.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Status 9000 is the only one that leads to the success page. 8000 leaves the activity
			// open with a pending notice, and any other status opens the fail page.
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功
					HashMap<String, String> map = new HashMap<String, String>();
					// aliPayData is set in the SEND_ORDER reply before pay() starts, so it is
					// already filled when a result arrives.
					map.put("orderNum", aliPayData.getOrderNum());
					map.put("snapId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "payOk", map);// 统计支付成功
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					jumpTo(PaySuccessActivity.class);
					mActivity.finish();
				} else {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
						jumpTo(PayFailActivity.class);
						mActivity.finish();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	// 微信支付成功广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Registered through LocalBroadcastManager in onCreate, so it only hears broadcasts sent
		// inside this app. The sender of wxPayAction must put the result in the int extra payCode.
		// When that extra is absent it defaults to -1 and falls to the failure branch.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("wxPayAction")) {
				int code = intent.getIntExtra("payCode", -1);
				// 0 //支付成功 -2 //取消支付
				if (code == 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					// payData is parsed in the WeChat branch of the SEND_ORDER reply before the
					// payment request is sent.
					map.put("orderNum", payData.getOrderNum());
					map.put("snapId", String.valueOf(itemId));
					MobclickAgent.onEvent(mActivity, "payOk", map);// 统计支付成功

					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					Intent payIntent = new Intent(mActivity, PaySuccessActivity.class);
					mActivity.startActivity(payIntent);
					mActivity.finish();
				} else if (code == -2) {
					Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
					Intent payIntent = new Intent(mActivity, PayFailActivity.class);
					mActivity.startActivity(payIntent);
					mActivity.finish();
				} else {
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					Intent payIntent = new Intent(mActivity, PayFailActivity.class);
					mActivity.startActivity(payIntent);
					mActivity.finish();
				}
			}
		}
	};

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_order_activity);
		mActivity = this;
		// Registered at creation and removed in onDestroy, so WeChat results are delivered only
		// while this activity exists.
		registerBoradcastReceiver();

		// The queue is static and shared across instances. It is built once from the application
		// context rather than from this activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		// The loading dialog stays up until the BUILD_ORDER reply or an error cancels it.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();

		// 微信支付
		iwxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);

		// getInt yields 0 for a missing key. With no extras at all, every order value stays 0, and
		// that is what buidOrder sends.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			orderFee = data.getInt("orderFee");
			coupon = data.getInt("coupon");
			logisticsFee = data.getInt("logisticsFee");
			buyNum = data.getInt("buyNum");
			itemId = data.getInt("itemId");
			skuId = data.getInt("skuId");
			itemFee = data.getInt("itemFee");
			stoke = data.getInt("stoke");
		}

		// initView must run first, because the reply to buidOrder writes to the views and adapter
		// it creates.
		initView();
		buidOrder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enabled on every return, so a submit that left the button disabled can be tried again
		// after visiting another screen.
		commentBtn.setEnabled(true);
		// Skipped on the first resume, which follows onCreate before the BUILD_ORDER reply. After
		// that, coming back from the address or ID card screens reloads the default address.
		if (!isFristLoad) {
			loadDefaultAdds();
		}
	}

	// 获取默认地址
	private void loadDefaultAdds() {
		// User id and token go in the query string, and the body is just an empty map serialized
		// to JSON. The DEF_ADDS reply is handled in requestCompleted and chains into
		// getDefPersonCard.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();

		VolleyRequest.StringRequestPost(TaskName.DEF_ADDS, mRequestQueue,
				"https://api.shop.example/user_default_address.html?userId=" + userId + "&token=" + token,
				ChangeUtil.Map2Json(map), BuildOrderActivity.this);
	}

	/**
	 * 获取默认身份证信息
	 */
	private void getDefPersonCard() {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String token = session.getToken();
		String userId = String.valueOf(session.getUserId());

		// Same shape as the address request. Its DEF_PERSON_CARD reply writes the card into
		// buildOrder, which sendOrder later reads.
		VolleyRequest.StringRequestPost(TaskName.DEF_PERSON_CARD, mRequestQueue,
				"https://api.shop.example/idcard/user_default_idcard.html?userId=" + userId + "&token=" + token,
				ChangeUtil.Map2Json(map), BuildOrderActivity.this);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		subOrders = new ArrayList<SubOrder>();
		// The activity is passed as the adapter's callback, so the row buttons call addBtn and
		// minusBtn here.
		adapter = new SubOrderAdapter(BuildOrderActivity.this, this, R.layout.sub_order_item);

		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);

		addAddsView = (RelativeLayout) findViewById(R.id.add_adds_view);
		addAddsView.setOnClickListener(this);

		addView = (RelativeLayout) findViewById(R.id.adds_view);
		addView.setOnClickListener(this);

		takeUserName = (MyTextView) findViewById(R.id.take_user_name);
		takeUserPhone = (MyTextView) findViewById(R.id.take_user_phone);
		takeAddsTv = (MyTextView) findViewById(R.id.take_user_adds);

		// 身份证相关组建获取
		personCodeLayout = (RelativeLayout) findViewById(R.id.person_code_layout);
		codeMsgTv = (MyTextView) findViewById(R.id.code_message);

		addCodeBtn = (RelativeLayout) findViewById(R.id.add_code_view);
		addCodeBtn.setOnClickListener(this);
		codeLayout = (RelativeLayout) findViewById(R.id.codes_view);
		codeLayout.setOnClickListener(this);
		codeNumTv = (MyTextView) findViewById(R.id.code_num);
		codeNameTv = (MyTextView) findViewById(R.id.code_name);

		suberOrderListView = (MyListView) findViewById(R.id.buid_order_list);
		suberOrderListView.setAdapter(adapter);

		// 物流信息
		orderFreightTv = (MyTextView) findViewById(R.id.order_freight);
		orderFavTv = (MyTextView) findViewById(R.id.order_fav);

		orderTotalPriceTv = (MyTextView) findViewById(R.id.order_total_price);

		orderUserSayEdit = (MyEditText) findViewById(R.id.user_say_edit);

		aliPayBtn = (RelativeLayout) findViewById(R.id.alipay_view);
		aliPayBtn.setOnClickListener(this);
		aliPayUnSelectImg = (ImageView) findViewById(R.id.alipay_unselect_icon);
		aliPaySelectImg = (ImageView) findViewById(R.id.alipay_select_icon);

		wxPayBtn = (RelativeLayout) findViewById(R.id.wxpay_view);
		wxPayBtn.setOnClickListener(this);
		wxPaySelectImg = (ImageView) findViewById(R.id.wxpay_select_icon);
		wxPayUnSelectImg = (ImageView) findViewById(R.id.wxpay_unselect_icon);

		payPriceTv = (MyTextView) findViewById(R.id.user_must_pay_price);

		commentBtn = (Button) findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);

		// 输入法
		View view = getWindow().peekDecorView();// 用于获取PhoneWindow的DecorView，而getCurrentFocus()方法只有在当前窗口拥有焦点时才会返回当前聚焦的控件。
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// toggleSoftInput switches the keyboard state rather than hiding it outright, with
		// HIDE_NOT_ALWAYS as the hide flag.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 生成订单
	 */
	private void buidOrder() {
		// Sends the single item's values from the intent as whole numbers. The reply is a
		// pre-order that can hold several sub-orders, with freight and coupon as decimal strings.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();

		map.put("userId", userId);
		map.put("token", token);
		map.put("orderFee", String.valueOf(orderFee));
		map.put("coupon", String.valueOf(coupon));
		map.put("logisticsFee", String.valueOf(logisticsFee));
		map.put("buyNum", String.valueOf(buyNum));
		map.put("itemId", String.valueOf(itemId));
		map.put("skuId", String.valueOf(skuId));
		map.put("itemFee", String.valueOf(itemFee));

		VolleyRequest.StringRequestPost(TaskName.BUILD_ORDER, mRequestQueue, "https://api.shop.example/order/create_pre_order.html",
				ChangeUtil.Map2Json(map), BuildOrderActivity.this);
	}

	/**
	 * 提交订单并签名请求参数
	 * 
	 * @param op
	 * @param payType
	 */
	private void sendOrder(String op, String payType) {
		// Every amount sent here is in cents as text: orderFeePrice comes from rushView, and
		// couponPrice and logisticsFeePrice come from the BUILD_ORDER reply.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		String shareInviteCode = session.getBuyInviteCode();

		map.put("userId", userId);
		map.put("op", op);
		map.put("payType", payType);
		map.put("s", "1");
		map.put("token", token);
		// The display code put 收货地址: plus a space (6 characters) in front of the address and 收货人:
		// plus a space (5 characters) in front of the name. substring removes those labels so only
		// the values are sent.
		map.put("addressDetail", addressDetail.substring(6, addressDetail.length()));
		map.put("addressPhone", addressPhone);
		map.put("addressName", addressName.substring(5, addressName.length()));
		map.put("addressPostCode", addressPostCode);
		map.put("orderDesc", orderDesc);
		map.put("orderFee", orderFeePrice);
		map.put("coupon", couponPrice);
		map.put("logisticsFee", logisticsFeePrice);
		map.put("buyNums", buyNums);
		map.put("itemIds", itemIds);
		map.put("skuIds", skuIds);
		map.put("itemFees", itemFees);
		// Card fields come from buildOrder, as updated by the DEF_PERSON_CARD reply, not from the
		// text views.
		map.put("cardName", buildOrder.getCardName());
		map.put("cardNum", buildOrder.getCardNum());
		map.put("shareInviteCode", shareInviteCode);
		map.put("version", "4");

		// The sign input is a fixed-order comma list of key=value pairs. It includes s=1 but not
		// version, and any change in its fields or order changes the resulting sign.
		String signString = "userId=" + userId + ",op=" + op + ",payType=" + payType + ",token=" + token + ",s=1,addressDetail="
				+ addressDetail.substring(6, addressDetail.length()) + ",addressPhone=" + addressPhone + ",addressName="
				+ addressName.substring(5, addressName.length()) + ",addressPostCode=" + addressPostCode + ",orderDesc=" + orderDesc
				+ ",orderFee=" + orderFeePrice + ",coupon=" + couponPrice + ",logisticsFee=" + logisticsFeePrice + ",buyNums="
				+ buyNums + ",itemIds=" + itemIds + ",skuIds=" + skuIds + ",itemFees=" + itemFees + ",cardName="
				+ buildOrder.getCardName() + ",cardNum=" + buildOrder.getCardNum() + ",shareInviteCode=" + shareInviteCode;
		String sign = "";
		// If encryption throws, the trace is printed and the request still goes out with an empty
		// sign.
		try {
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);
		VolleyRequest.StringRequestPost(TaskName.SEND_ORDER, mRequestQueue, "https://api.shop.example/order/pay_order_pay.html",
				ChangeUtil.Map2Json(map), BuildOrderActivity.this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Each branch below parses the reply as JSON with code, message and model, and only a code
		// of success counts as success.
		if (TaskName.BUILD_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			// On failure the submit button is disabled; onResume enables it again on the next
			// return.
			if (!"success".equals(code)) {
				progess.cancel();
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				commentBtn.setEnabled(false);
				return;
			} else {
				commentBtn.setEnabled(true);
				String buildOrderString = json.getString("model");
				buildOrder = JSON.parseObject(buildOrderString, BuildOrder.class);
				// When the model is present, any one of name, detail or phone being non-empty
				// shows the address block instead of the add entry.
				if (buildOrder != null) {
					// 有默认地址就显示，没有就显示添加地址入口
					if ((buildOrder.getAddressDetail() != null && !"".equals(buildOrder.getAddressDetail()))
							|| (buildOrder.getAddressName() != null && !"".equals(buildOrder.getAddressName()))
							|| (buildOrder.getAddressPhone() != null && !"".equals(buildOrder.getAddressPhone()))) {
						addAddsView.setVisibility(View.GONE);
						addView.setVisibility(View.VISIBLE);

						takeUserName.setText("收货人: " + buildOrder.getAddressName());
						String userNameString = takeUserName.getText().toString().trim();
						SpannableStringBuilder builder = new SpannableStringBuilder(userNameString);
						ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
						// The span starts after the 收货人: label, so only the value is drawn in the
						// dark color. The offsets 5 and 6 in the address and card lines do the
						// same for their own labels.
						builder.setSpan(yellowSpan, 4, userNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						takeUserName.setText(builder);

						takeUserPhone.setText(buildOrder.getAddressPhone());

						takeAddsTv.setText("收货地址: " + buildOrder.getAddressDetail());
						String takeAddString = takeAddsTv.getText().toString().trim();
						SpannableStringBuilder takebuilder = new SpannableStringBuilder(takeAddString);
						ForegroundColorSpan takeSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
						takebuilder.setSpan(takeSpan, 5, takeAddString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						takeAddsTv.setText(takebuilder);

						// The post code is not displayed, so it is kept in a field for sendOrder.
						addressPostCode = buildOrder.getAddressPostCode();
					} else {
						addAddsView.setVisibility(View.VISIBLE);
						addView.setVisibility(View.GONE);
					}

					// 若是入境订单，就显示身份证的提示
					if (buildOrder.getDepotType() == 1) {
						// Only depotType 1 shows the ID card section, and submit checks the card
						// only for that type.
						personCodeLayout.setVisibility(View.VISIBLE);

						if ((buildOrder.getCardName() != null && !"".equals(buildOrder.getCardName()))
								|| (buildOrder.getCardNum() != null && !"".equals(buildOrder.getCardNum()))) {
							// 绑定过了，就显示绑定内容界面
							codeMsgTv.setVisibility(View.VISIBLE);
							addCodeBtn.setVisibility(View.GONE);
							codeLayout.setVisibility(View.VISIBLE);

							// 绑定过了
							codeNameTv.setText("身份证姓名: " + buildOrder.getCardName());
							String codeNameString = codeNameTv.getText().toString().trim();
							SpannableStringBuilder codeNamebuilder = new SpannableStringBuilder(codeNameString);
							ForegroundColorSpan nameSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
							codeNamebuilder.setSpan(nameSpan, 6, codeNamebuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							codeNameTv.setText(codeNamebuilder);

							codeNumTv.setText("身份证号: " + buildOrder.getCardNum());
							String takeAddString = codeNumTv.getText().toString().trim();
							SpannableStringBuilder takebuilder = new SpannableStringBuilder(takeAddString);
							ForegroundColorSpan takeSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
							takebuilder.setSpan(takeSpan, 5, takeAddString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							codeNumTv.setText(takebuilder);

						} else {
							// 没有绑定过，就显示绑定框
							codeMsgTv.setVisibility(View.VISIBLE);
							addCodeBtn.setVisibility(View.VISIBLE);
							codeLayout.setVisibility(View.GONE);

						}
					} else {
						// 国内订单时隐藏
						personCodeLayout.setVisibility(View.GONE);
					}

					// Clearing first keeps a repeated reply from doubling the rows.
					if (!subOrders.isEmpty()) {
						subOrders.clear();
					}
					ArrayList<SubOrder> subList = buildOrder.getSubOrders();
					subOrders.addAll(subList);

					orderFreight = buildOrder.getLogisticsFee();
					orderFav = buildOrder.getCoupon();

					// Decimal strings become cents by rounding. "6.00" gives 600, and 0.29*100
					// evaluates to 28.999…, which rounds to 29 where a plain cast would give 28.
					int intFreight = (int) Math.round(Double.parseDouble(orderFreight) * 100);
					int intCoupon = (int) Math.round(Double.parseDouble(orderFav) * 100);

					couponPrice = String.valueOf(intCoupon);
					logisticsFeePrice = String.valueOf(intFreight);

					orderFreightTv.setText("￥" + orderFreight);
					orderFavTv.setText("￥" + orderFav);

					isFristLoad = false;
					// Builds comma lists in row order. For example, rows with buyNum 2 and 1, item
					// ids 11 and 12, and fees "9.90" and "5.00" give "2,1,", "11,12," and
					// "990,500,". The endsWith checks then drop the trailing comma.
					for (int i = 0; i < subList.size(); i++) {
						SubOrder subOrder = subList.get(i);
						int num = subOrder.getBuyNum();
						int id = subOrder.getItemId();
						int skuId = subOrder.getSkuId();
						String fee = subOrder.getItemFee();
						int intFee = (int) Math.round(Double.parseDouble(fee) * 100);
						buyNums += num + ",";
						itemIds += id + ",";
						skuIds += skuId + ",";
						itemFees += intFee + ",";
					}
					if (buyNums.endsWith(",")) {
						buyNums = buyNums.substring(0, buyNums.length() - 1);
					}
					if (itemIds.endsWith(",")) {
						itemIds = itemIds.substring(0, itemIds.length() - 1);
					}
					if (skuIds.endsWith(",")) {
						skuIds = skuIds.substring(0, skuIds.length() - 1);
					}
					if (itemFees.endsWith(",")) {
						itemFees = itemFees.substring(0, itemFees.length() - 1);
					}
					// rushView depends on orderFreight and orderFav, set just above, and
					// recomputes the total from the rows.
					rushView();
					adapter.setItems(subOrders);
					UiUtil.setListViewHeightBasedOnChildrenMore(mActivity, suberOrderListView, 125);
					adapter.notifyDataSetChanged();
					progess.cancel();
				}
			}
		}

		if (TaskName.DEF_ADDS.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			// buildOrder is set here because this request starts only after a successful build has
			// cleared isFristLoad.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String defAddsString = json.getString("model");
				UserAddress defAdd = JSON.parseObject(defAddsString, UserAddress.class);
				if (defAdd != null) {
					// An empty user name means there is no default address. Both the views and
					// buildOrder's address are blanked, so submit stops with the address prompt.
					if ("".equals(defAdd.getUserName())) {
						addAddsView.setVisibility(View.VISIBLE);
						addView.setVisibility(View.GONE);
						takeUserName.setText("");
						takeUserPhone.setText("");
						takeAddsTv.setText("");

						buildOrder.setAddressName("");
						buildOrder.setAddressPhone("");
						buildOrder.setAddressDetail("");
						buildOrder.setAddressPostCode("");
					} else {
						addAddsView.setVisibility(View.GONE);
						addView.setVisibility(View.VISIBLE);

						// buildOrder's address is replaced as well, because submit compares its
						// address name with the card name.
						buildOrder.setAddressName(defAdd.getUserName());
						buildOrder.setAddressPhone(defAdd.getUserMobile());
						buildOrder.setAddressDetail(defAdd.getDetail());
						buildOrder.setAddressPostCode(defAdd.getPostCode());

						takeUserName.setText("收货人: " + defAdd.getUserName());
						String userNameString = takeUserName.getText().toString().trim();
						SpannableStringBuilder builder = new SpannableStringBuilder(userNameString);
						ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
						builder.setSpan(yellowSpan, 4, userNameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						takeUserName.setText(builder);

						takeUserPhone.setText(defAdd.getUserMobile());
						takeAddsTv.setText("收货地址: " + defAdd.getDetail());
						String takeAddString = takeAddsTv.getText().toString().trim();
						SpannableStringBuilder takebuilder = new SpannableStringBuilder(takeAddString);
						ForegroundColorSpan takeSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
						takebuilder.setSpan(takeSpan, 5, takeAddString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						takeAddsTv.setText(takebuilder);

						addressPostCode = defAdd.getPostCode();
					}
				}
				// The ID card request follows each successful address reply, whether or not a
				// default address was found.
				getDefPersonCard();
			}
		}

		// 默认信息
		if (TaskName.DEF_PERSON_CARD.equals(task_name)) {
			// 获取身份证信息列表
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			} else {
				String defAddsString = json.getString("model");
				IDCard pCard = JSON.parseObject(defAddsString, IDCard.class);
				// A found card is copied into buildOrder, which sendOrder reads. With no default
				// card both fields are blanked, so submit stops with the card prompt.
				if (pCard != null) {
					// 若是入境订单，就显示身份证的提示
					if (buildOrder.getDepotType() == 1) {
						personCodeLayout.setVisibility(View.VISIBLE);

						if ((pCard.getUserName() != null && !"".equals(pCard.getUserName()))
								|| (pCard.getUserCard() != null && !"".equals(pCard.getUserCard()))) {
							// 显示将默认身份证写入当前订单中
							codeMsgTv.setVisibility(View.VISIBLE);
							addCodeBtn.setVisibility(View.GONE);
							codeLayout.setVisibility(View.VISIBLE);

							buildOrder.setCardName(pCard.getUserName());
							buildOrder.setCardNum(pCard.getUserCard());

							// 绑定过了
							codeNameTv.setText("身份证姓名: " + buildOrder.getCardName());
							String codeNameString = codeNameTv.getText().toString().trim();
							SpannableStringBuilder codeNamebuilder = new SpannableStringBuilder(codeNameString);
							ForegroundColorSpan nameSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
							codeNamebuilder.setSpan(nameSpan, 6, codeNamebuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							codeNameTv.setText(codeNamebuilder);

							codeNumTv.setText("身份证号: " + buildOrder.getCardNum());
							String takeAddString = codeNumTv.getText().toString().trim();
							SpannableStringBuilder takebuilder = new SpannableStringBuilder(takeAddString);
							ForegroundColorSpan takeSpan = new ForegroundColorSpan(getResources().getColor(R.color.black_333333));
							takebuilder.setSpan(takeSpan, 5, takeAddString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							codeNumTv.setText(takebuilder);
						} else {

							// 没有绑定过，就显示绑定框
							codeMsgTv.setVisibility(View.VISIBLE);
							addCodeBtn.setVisibility(View.VISIBLE);
							codeLayout.setVisibility(View.GONE);

							buildOrder.setCardName("");
							buildOrder.setCardNum("");
						}
					} else {
						// 国内订单时隐藏
						personCodeLayout.setVisibility(View.GONE);
					}
				}
			}

		}

		// Handles the reply to the submit request sent by sendOrder.
		if (TaskName.SEND_ORDER.endsWith(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");

			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				// The button was disabled at submit; enabling it here lets the user try again.
				commentBtn.setEnabled(true);
				return;
			} else {
				String payString = json.getString("model");

				// 订单创建成功的统计
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("snapId", String.valueOf(itemId));
				MobclickAgent.onEvent(mActivity, "orderBuild", map);// 统计订单创建成功

				// payType is read when the reply arrives, so the method selected at that moment
				// decides which branch runs.
				if ("aliPay".equals(payType)) {
					aliPayData = JSON.parseObject(payString, AliPayData.class);
					String aliPayString = aliPayData.getAliPayObject();
					// An empty or missing Alipay string starts no payment.
					if (aliPayString != null && !"".equals(aliPayString)) {
						pay(aliPayString);
					}
				} else if ("wxPay".equals(payType)) {
					// 判断是否装有微信，有将其激活
					if (iwxapi.isWXAppInstalled()) {
						payData = JSON.parseObject(payString, PayData.class);
						WXPayData wxPayData = payData.getWxOrderObject();
						if (wxPayData != null) {
							// Every PayReq field is copied unchanged from the server's reply. The
							// WeChat result comes back later as the wxPayAction broadcast.
							PayReq request = new PayReq();
							request.appId = wxPayData.getAppId();
							request.partnerId = wxPayData.getPartnerId();
							request.prepayId = wxPayData.getPrepayId();
							request.packageValue = wxPayData.getPackageValue();
							request.nonceStr = wxPayData.getNonceStr();
							request.timeStamp = wxPayData.getTimeStamp();
							request.sign = wxPayData.getSign();

							iwxapi.sendReq(request);
						}
					} else {
						Toast.makeText(mActivity, "需要先安装微信客户端才能付款哦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// Runs after each branch that did not return early, closing the loading dialog.
		progess.cancel();
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// A failed build leaves no usable order, so submit stays blocked. A failed submit
		// re-enables the button for a retry.
		if (TaskName.BUILD_ORDER.equals(task_name)) {
			commentBtn.setEnabled(false);
		}
		if (TaskName.SEND_ORDER.equals(task_name)) {
			commentBtn.setEnabled(true);
		}
		
		if (progess != null) {
			progess.cancel();
		}

	}

	/**
	 * 视图刷新
	 */
	private void rushView() {
		// Totals the rows in cents. For example, 2 × "9.90" gives 2 × 990 = 1980, and adding 1 ×
		// "5.00" (500) gives 2480. With coupon "3.00" (300) and freight "6.00" (600), the total is
		// 2480 − 300 + 600 = 2780, stored as "2780".
		int orderTotelPrice = 0;
		StringBuilder nums = new StringBuilder();
		for (int i = 0; i < subOrders.size(); i++) {
			SubOrder subOrder = subOrders.get(i);
			int buyNum = subOrder.getBuyNum();
			if (nums.length() > 0) {
				nums.append(",");
			}
			nums.append(buyNum);
			String feePrice = subOrder.getItemFee();
			double price = Double.parseDouble(feePrice) * 100;
			int intPrice = (int) Math.round(price);
			int itemTotelPrice = buyNum * intPrice;
			orderTotelPrice += itemTotelPrice;
		}
		// buyNums is rebuilt from the current quantities so plus/minus changes reach sendOrder.
		// With no rows, the previous value is kept.
		if (!subOrders.isEmpty()) {
			buyNums = nums.toString();
		}

		int intFreight = (int) Math.round(Double.parseDouble(orderFreight) * 100);
		int intCoupon = (int) Math.round(Double.parseDouble(orderFav) * 100);

		int intTotelPrice = orderTotelPrice - intCoupon + intFreight;
		orderFeePrice = String.valueOf(intTotelPrice);
		// PriceUtil.formatToPrice turns the cent total into the text shown in both total views.
		Long lTotelPrice = (long) intTotelPrice;
		String totelPrice = PriceUtil.formatToPrice(lTotelPrice);

		orderTotalPriceTv.setText("￥" + totelPrice);
		payPriceTv.setText("￥" + totelPrice);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == addAddsView) {
			Bundle bundle = new Bundle();
			bundle.putString("op", "add");
			jumpTo(AddAddsActivity.class, bundle);
		} else if (v == addView) {
			jumpTo(MyAddsActivity.class);
		} else if (v == aliPayBtn) {
			// Choosing a method only flips payType and the four icons; nothing is sent until
			// submit.
			payType = "aliPay";
			aliPaySelectImg.setVisibility(View.VISIBLE);
			aliPayUnSelectImg.setVisibility(View.GONE);
			wxPaySelectImg.setVisibility(View.GONE);
			wxPayUnSelectImg.setVisibility(View.VISIBLE);
		} else if (v == wxPayBtn) {
			payType = "wxPay";
			aliPaySelectImg.setVisibility(View.GONE);
			aliPayUnSelectImg.setVisibility(View.VISIBLE);
			wxPaySelectImg.setVisibility(View.VISIBLE);
			wxPayUnSelectImg.setVisibility(View.GONE);
		}

		if (v == commentBtn) {// 提交订单
			// The address values are read back from the views, so they still include the label
			// prefixes that sendOrder removes.
			addressDetail = takeAddsTv.getText().toString().trim();
			addressPhone = takeUserPhone.getText().toString().trim();
			addressName = takeUserName.getText().toString().trim();
			orderDesc = orderUserSayEdit.getText().toString().trim();

			if ("".equals(addressDetail) || "".equals(addressPhone) || "".equals(addressName)) {
				Toast.makeText(mActivity, "请填写完整的收货地址", Toast.LENGTH_SHORT).show();
				return;
			}

			// For depotType 1, both card fields must be set and the card name must equal the
			// address name.
			if (buildOrder.getDepotType() == 1) {
				// 国际订单检测身份证
				if (TextUtils.isEmpty(buildOrder.getCardNum()) || TextUtils.isEmpty(buildOrder.getCardName())) {
					Toast.makeText(mActivity, "请填写完整的身份证号码", Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (buildOrder.getCardName() != null && buildOrder.getAddressName() != null) {
						if (!buildOrder.getCardName().equals(buildOrder.getAddressName())) {
							Toast.makeText(mActivity, "请确保身份证号码和收货人一致", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}

			// Alipay maps to 1 and WeChat to 2, and 1 is the default.
			String payTypeValue = "1";

			if ("aliPay".equals(payType)) {
				payTypeValue = "1";
			} else if ("wxPay".equals(payType)) {
				payTypeValue = "2";
			}

			// 输入法
			View view = getWindow().peekDecorView();// 用于获取PhoneWindow的DecorView，而getCurrentFocus()方法只有在当前窗口拥有焦点时才会返回当前聚焦的控件。
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Disabled before sending so a second tap cannot submit twice. It is re-enabled on a
			// failed reply, on a network error, or in onResume.
			commentBtn.setEnabled(false);
			sendOrder("1", payTypeValue);
		} else if (v == addCodeBtn) {
			// 添加身份证
			AddIdentityCardActivity.start(mActivity, 0, true, 0, false);
		} else if (v == codeLayout) {
			// 进入身份证列表
			IdentityCardManager.start(mActivity);
		}
	}

	// 购物车增加
	@Override
	public void addBtn(int position) {
		// Raises the row's quantity by one unless it already equals stoke, then rushView
		// recomputes the total. The position comes from the adapter row.
		int num = subOrders.get(position).getBuyNum();
		if (num != stoke) {
			num += 1;
			subOrders.get(position).setBuyNum(num);
			rushView();
		}

	}

	@Override
	public void minusBtn(int position) {
		// Lowers the quantity by one but never below 1, then recomputes.
		int num = subOrders.get(position).getBuyNum();
		if (num != 1) {
			num -= 1;
			subOrders.get(position).setBuyNum(num);
			rushView();
		}

	}

	IntentFilter myIntentFilter;

	// 注册广播
	public void registerBoradcastReceiver() {
		// Listens only for the wxPayAction action, through the app-local broadcast manager.
		myIntentFilter = new IntentFilter();

		myIntentFilter.addAction("wxPayAction");

		// 注册广播
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no broadcast reaches a destroyed activity.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
	}

	private ProgressDialog progess;

	/**
	 * Static, so it outlives this activity and is reused by later instances.
	 */
	public static RequestQueue mRequestQueue;

	public static final String PARTNER = "";
	// 收款账号
	public static final String SELLER = "";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";

	/**
	 * PayTask.pay returns only when the Alipay flow ends, so it runs on a new thread. The result
	 * string is posted to mHandler, which handles it on the thread that created it.
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Delegates RSA signing of the content to SignUtils with the RSA_PRIVATE constant.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Returns a fixed sign_type fragment in key="value" form naming RSA.
		return "sign_type=\"RSA\"";
	}

}
