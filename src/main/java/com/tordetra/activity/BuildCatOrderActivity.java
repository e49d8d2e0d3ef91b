/*
 * Runs a checkout screen for cart entries. It asks the server to build a pre-order from the cart
 * ids and quantities passed in the launching Intent, then shows the returned address, ID card,
 * sub-orders and total. The user can change quantities and pick a payment method; the screen then
 * submits a signed order and passes the server's payment data to the Alipay or WeChat SDK. Every
 * network call goes through VolleyRequest with a task name, and requestCompleted and
 * requestEndedWithError branch on that name. The catOrderData model is the shared state: the build
 * response creates it, the onResume reloads and quantity callbacks change it, and sendOrder reads
 * it. Payment results arrive through mHandler for Alipay or a local broadcast for WeChat, and each
 * path opens a result screen.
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
import com.talbetra.view.MyEditText;
import com.talbetra.view.MyListView;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.CatOrderListAdapter;
import com.tordetra.alipay.PayResult;
import com.tordetra.alipay.SignUtils;
import com.tordetra.bean.AliPayData;
import com.tordetra.bean.CatOrder;
import com.tordetra.bean.CatOrderData;
import com.tordetra.bean.CatSubOrder;
import com.tordetra.bean.IDCard;
import com.tordetra.bean.PayData;
import com.tordetra.bean.UserAddress;
import com.tordetra.bean.WXPayData;
import com.tordetra.contents.TaskName;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.TreeMap;

public class BuildCatOrderActivity extends BaseActivity implements
		ISupportVolley, CatOrderListAdapter.CatOrderCallBack {
	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥
	public static final String RSA_PRIVATE = "";

	// RSA公钥
	public static final String RSA_PUBLIC = "";

	/**
	 * Message code that pay() uses to tag the Alipay result string it posts to mHandler;
	 * handleMessage ignores any other code.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Static, so every instance of this activity shares one Volley queue; onCreate builds it only
	 * once, with the application context so it does not hold on to a single activity.
	 */
	public static RequestQueue mRequestQueue;

	/**
	 * Self reference used inside anonymous classes (handler, receiver, pay runnable) where "this"
	 * would name the inner object.
	 */
	private BuildCatOrderActivity mActivity;

	// 返回
	private ImageView goBack;

	// 购物车不同订单的列表
	private MyListView subListView;

	/**
	 * Pre-order model from the BUILD_CAT_ORDER response. It stays null until that request
	 * succeeds, which is why onClick returns early on null. Address and ID card reloads overwrite
	 * its address and card fields, and the quantity callbacks rewrite its fees, so sendOrder sends
	 * whatever the screen currently shows.
	 */
	private CatOrderData catOrderData;

	// 添加地址布局
	private RelativeLayout addAddsView;

	// 地址布局
	private RelativeLayout addView;

	// 地址姓名
	private MyTextView takeUserName;

	// 地址联系方式
	private MyTextView takeUserPhone;

	// 地址
	private MyTextView takeAddsTv;

	// 添加身份证提示信息
	private MyTextView codeMsgTv;

	// 添加身份证布局
	private RelativeLayout addCodeBtn;

	// 身份证布局
	private RelativeLayout codeLayout;

	// 身份证号
	private MyTextView codeNumTv;

	// 身份证姓名
	private MyTextView codeNameTv;

	// 提交订单按钮
	private Button commentBtn;

	// 备注信息
	private MyEditText orderUserSayEdit;

	// 支付宝支付
	private RelativeLayout aliPayBtn;

	// 微信支付
	private RelativeLayout wxPayBtn;

	// 选择支付宝
	private ImageView aliPaySelectImg;

	// 未选择支付宝
	private ImageView aliPayUnSelectImg;

	// 选择微信支付
	private ImageView wxPaySelectImg;

	// 未选择微信支付
	private ImageView wxPayUnSelectImg;

	/**
	 * Adapter for the sub-order list; it calls back into addGoodsBtn and minusGoodsBtn when
	 * quantities change, and it shares the CatOrder objects held in catOrders.
	 */
	private CatOrderListAdapter adapter;

	// 总金额
	private MyTextView payPriceTv;

	// 订单列表
	private ArrayList<CatOrder> catOrders;

	// 地址
	private String addressDetail;

	// 地址联系方式
	private String addressPhone;

	// 地址姓名
	private String addressName;

	// 备注信息
	private String orderDesc;

	// 购物车的id
	private String ids;

	// 购物车中商品的数量
	private String catBuyNums;

	// 选择支付类型 支付宝 微信 aliPay wxPay
	private String payType = "aliPay";

	// 是否为第一次加载 不是第一次加载时在onResume中重新加载默认地址
	private boolean isFristLoad = true;

	// 微信支付数据
	private PayData payData;

	// 支付宝的json格式对象
	private AliPayData aliPayData;

	// 身份证布局
	private RelativeLayout personCodeLayout;

	// 加载进度框
	private ProgressDialog progess;

	/**
	 * Filter for the WeChat result action, kept as a field only so registerBoradcastReceiver can
	 * build it.
	 */
	IntentFilter myIntentFilter;

	/**
	 * Created as a field while the activity is constructed on the main thread, so it posts to the
	 * main looper; this lets the pay thread hand its result back to code that may touch views and
	 * start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw result string returned by PayTask.pay; PayResult splits it
				// into the status and result parts read below.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				// Only the status code drives the branch below; resultInfo is read but not used
				// for the decision.
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					// Success and failure both open a result screen and finish, so the user cannot
					// come back to a paid or failed checkout.
					jumpTo(PaySuccessActivity.class);
					mActivity.finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// In the pending case the activity stays open and no result screen is
						// started.
						Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就判断为支付失败
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
						jumpTo(PayFailActivity.class);
						mActivity.finish();
					}
				}
				// Ends the SDK_PAY_FLAG case so control does not fall into default.
				break;
			}

			default:
				break;
			}
		}
	};

	// 微信app注册类
	private IWXAPI iwxapi;

	/**
	 * Setup order matters here. The receiver and queue must exist before any request or payment
	 * can finish, and the views must be bound by initView before buidCatOrder, because its
	 * response writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_cat_order_activity);
		mActivity = this;
		// mBroadcastReceiver is a field initializer, so it is already non-null when this runs
		// during onCreate.
		registerBoradcastReceiver();
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		iwxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);
		// The loading dialog stays up until the BUILD_CAT_ORDER response or an error cancels it.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.show();
		// ids and buyNums come from the caller as strings and go into the build URL unchanged;
		// without extras both stay null.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			ids = b.getString("ids");
			catBuyNums = b.getString("buyNums");
		}
		initView();
		buidCatOrder(ids, catBuyNums);
	}

	/**
	 * Runs each time the screen returns, for example after the address or ID card screens opened
	 * from onClick, so changes made there show up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables submit, which onClick disables while an order request is in flight, so
		// returning from another screen always allows a new attempt.
		commentBtn.setEnabled(true);
		// isFristLoad turns false only after a successful build response, so this reload never
		// runs before catOrderData exists; that is required because the DEF_ADDS handler writes
		// into catOrderData.
		if (!isFristLoad) {
			loadDefaultAdds();
		}
	}

	private void initView() {
		// catOrders starts empty and is filled from the build response; the quantity callbacks
		// iterate it, so it must exist before the adapter can call them.
		catOrders = new ArrayList<CatOrder>();
		subListView = (MyListView) findViewById(R.id.buid_order_list);
		adapter = new CatOrderListAdapter(mActivity, this);
		subListView.setAdapter(adapter);
		addAddsView = (RelativeLayout) findViewById(R.id.add_adds_view);
		addAddsView.setOnClickListener(this);
		addView = (RelativeLayout) findViewById(R.id.adds_view);
		addView.setOnClickListener(this);
		takeUserName = (MyTextView) findViewById(R.id.take_user_name);
		takeUserPhone = (MyTextView) findViewById(R.id.take_user_phone);
		takeAddsTv = (MyTextView) findViewById(R.id.take_user_adds);
		codeMsgTv = (MyTextView) findViewById(R.id.code_message);
		addCodeBtn = (RelativeLayout) findViewById(R.id.add_code_view);
		addCodeBtn.setOnClickListener(this);
		codeLayout = (RelativeLayout) findViewById(R.id.codes_view);
		codeLayout.setOnClickListener(this);
		codeNumTv = (MyTextView) findViewById(R.id.code_num);
		codeNameTv = (MyTextView) findViewById(R.id.code_name);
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
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		personCodeLayout = (RelativeLayout) findViewById(R.id.person_code_layout);
		// Hides any open soft keyboard when the screen is set up; peekDecorView may return null
		// before the window is laid out, hence the check.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Second call toggles the input method with HIDE_NOT_ALWAYS, which the framework applies
		// only when the keyboard was not shown explicitly.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 生成购物车订单
	 * 
	 * @param ids
	 */
	private void buidCatOrder(String ids, String buyNums) {
		// All parameters travel in the query string; the body is the JSON of this empty map. The
		// response comes back to requestCompleted under TaskName.BUILD_CAT_ORDER.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		VolleyRequest.StringRequestPost(TaskName.BUILD_CAT_ORDER,
				mRequestQueue, "https://api.mall.example/cart/cart_pre_order.html?userId=" + userId
						+ "&token=" + token + "&cartIds=" + ids + "&buyNums="
						+ buyNums, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 加载默认地址
	 */
	private void loadDefaultAdds() {
		// Sends only the user id; the result is handled under TaskName.DEF_ADDS, which then calls
		// getDefPersonCard.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		VolleyRequest.StringRequestPost(TaskName.DEF_ADDS, mRequestQueue,
				"https://api.mall.example/user_default_address.html?userId=" + userId, ChangeUtil
						.Map2Json(map), this);
	}

	/**
	 * 获取默认身份证
	 */
	private void getDefPersonCard() {
		// The result goes to the DEF_PERSON_CARD branch of requestCompleted, which copies the card
		// into catOrderData when depotType is 1.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String token = session.getToken();
		String userId = String.valueOf(session.getUserId());
		VolleyRequest.StringRequestPost(TaskName.DEF_PERSON_CARD, mRequestQueue,
				"https://api.mall.example/idcard/user_default_idcard.html?userId=" + userId + "&token=" + token,
				ChangeUtil.Map2Json(map), this);
	}

	/**
	 * 发送订单
	 * 
	 * @param op
	 * @param payType
	 */
	private void sendOrder(String op, String payType) {
		// The payType parameter hides the field: here it is the numeric code "1" or "2" from
		// onClick, while the field keeps "aliPay" or "wxPay" for the response branch. The op
		// argument is not read.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String orderFees = "";
		String coupons = "";
		String logisticsFees = "";
		String buyNumses = "";
		String itemIdses = "";
		String skuIdses = "";
		String itemFeeses = "";
		// Per-order values are joined with ";" and per-item values within one order with ",". For
		// example, two orders with item counts 1 and 2 in the first and 4 in the second give
		// buyNumses "1,2;4".
		String cartIds = catOrderData.getCartIds();
		ArrayList<CatOrder> catOrders = catOrderData.getOrders();
		if (catOrders != null && catOrders.size() > 0) {
			for (int i = 0; i < catOrders.size(); i++) {
				CatOrder catOrder = catOrders.get(i);
				// Each amount is parsed from its decimal string and multiplied by 100 through
				// PriceUtil.mul, so a fee of 12.5 becomes 1250 in value, in hundredths of the
				// currency unit.
				String catOrderFee = String.valueOf(PriceUtil.mul(Double
						.parseDouble(catOrder.getOrderFee()), 100L));
				String catOrderCoupon = String.valueOf(PriceUtil.mul(Double
						.parseDouble(catOrder.getCoupon()), 100L));
				String catLogisticsFee = String.valueOf(PriceUtil.mul(Double
						.parseDouble(catOrder.getLogisticsFee()), 100L));
				orderFees += catOrderFee + ";";
				coupons += catOrderCoupon + ";";
				logisticsFees += catLogisticsFee + ";";
				ArrayList<CatSubOrder> catSubOrders = catOrder.getSubOrders();
				if (catSubOrders != null && catSubOrders.size() > 0) {
					for (int j = 0; j < catSubOrders.size(); j++) {
						CatSubOrder catSubOrder = catSubOrders.get(j);
						int buyNum = catSubOrder.getBuyNum();
						int itemId = catSubOrder.getItemId();
						int skuId = catSubOrder.getSkuId();
						String itemFee = String.valueOf(PriceUtil.mul(Double
								.parseDouble(catSubOrder.getItemFee()), 100L));
						buyNumses += buyNum + ",";
						itemIdses += itemId + ",";
						skuIdses += skuId + ",";
						itemFeeses += itemFee + ",";
					}
					// Removes the trailing "," of this order's items before closing the group with
					// ";". For example, "1,2," becomes "1,2" and then "1,2;".
					buyNumses = buyNumses
							.substring(0, buyNumses.length() - 1);
					itemIdses = itemIdses
							.substring(0, itemIdses.length() - 1);
					skuIdses = skuIdses.substring(0, skuIdses.length() - 1);
					itemFeeses = itemFeeses.substring(0,
							itemFeeses.length() - 1);
					buyNumses += ";";
					itemIdses += ";";
					skuIdses += ";";
					itemFeeses += ";";
				}
			}
			// Removes the final ";" from every joined field. For example, "1,2;4;" becomes
			// "1,2;4".
			orderFees = orderFees.substring(0, orderFees.length() - 1);
			coupons = coupons.substring(0, coupons.length() - 1);
			logisticsFees = logisticsFees.substring(0, logisticsFees.length() - 1);
			buyNumses = buyNumses.substring(0, buyNumses.length() - 1);
			itemIdses = itemIdses.substring(0, itemIdses.length() - 1);
			skuIdses = skuIdses.substring(0, skuIdses.length() - 1);
			itemFeeses = itemFeeses.substring(0, itemFeeses.length() - 1);
		}
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		String shareInviteCode = session.getBuyInviteCode();
		// The values put into this map must match signString below, key for key and in the same
		// order, because the sign is computed over that string.
		map.put("userId", userId);
		map.put("shareInviteCode", shareInviteCode);
		map.put("payType", payType);
		map.put("token", token);
		map.put("s", "1");
		map.put("addressDetail", catOrderData.getAddressDetail());
		map.put("addressPhone", catOrderData.getAddressPhone());
		map.put("addressName", catOrderData.getAddressName());
		map.put("addressPostCode", catOrderData.getAddressPostCode());
		// Card fields hold whatever the build response or the DEF_PERSON_CARD reload last wrote;
		// onClick has already checked them when depotType is 1.
		map.put("cardName", catOrderData.getCardName()); // 身份证姓名
		map.put("cardNum", catOrderData.getCardNum()); // 身份证号
		map.put("cartOrderDesc", orderDesc); // 留言
		
		// Cart totals use the same multiply-by-100 conversion as the per-order fees, applied to
		// the values last written by the build response or the quantity callbacks.
		map.put("cartOrderFee", String.valueOf(PriceUtil.mul(Double
				.parseDouble(catOrderData.getCartOrderFee()), 100L))); // 总金额
		map.put("cartCoupon", String.valueOf(PriceUtil.mul(Double
				.parseDouble(catOrderData.getCartCoupon()), 100L))); // 总优惠券
		map.put("cartLogisticsFee", String.valueOf(PriceUtil.mul(Double
				.parseDouble(catOrderData.getCartLogisticsFee()), 100L))); // 总快递
		map.put("orderFees", orderFees);
		map.put("coupons", coupons);
		map.put("logisticsFees", logisticsFees);
		map.put("buyNumses", buyNumses);
		map.put("itemIdses", itemIdses);
		map.put("skuIdses", skuIdses);
		map.put("itemFeeses", itemFeeses);
		map.put("cartIds", cartIds);
		// Comma-separated key=value list mirroring the map above. Any change to a map entry must
		// be made here as well, or the sign will not match the sent values.
		String signString = "userId="
				+ userId
				+ ",shareInviteCode="
				+ shareInviteCode
				+ ",payType="
				+ payType
				+ ",token="
				+ token
				+ ",s=1"
				+ ",addressDetail="
				+ catOrderData.getAddressDetail()
				+ ",addressPhone="
				+ catOrderData.getAddressPhone()
				+ ",addressName="
				+ catOrderData.getAddressName()
				+ ",addressPostCode="
				+ catOrderData.getAddressPostCode()
				+ ",cardName="
				+ catOrderData.getCardName()
				+ ",cardNum="
				+ catOrderData.getCardNum()
				+ ",cartOrderDesc="
				+ orderDesc
				+ ",cartOrderFee="
				+ String.valueOf(PriceUtil.mul(Double
						.parseDouble(catOrderData.getCartOrderFee()), 100L))
				+ ",cartCoupon="
				+ String.valueOf(PriceUtil.mul(Double
						.parseDouble(catOrderData.getCartCoupon()), 100L))
				+ ",cartLogisticsFee="
				+ String.valueOf(PriceUtil.mul(Double
						.parseDouble(catOrderData.getCartLogisticsFee()), 100L))
				+ ",orderFees=" + orderFees + ",coupons=" + coupons
				+ ",logisticsFees=" + logisticsFees + ",buyNumses=" + buyNumses
				+ ",itemIdses=" + itemIdses + ",skuIdses=" + skuIdses
				+ ",itemFeeses=" + itemFeeses + ",cartIds=" + cartIds;

		String sign = "";

		try {
			// If encryption throws, the stack trace is printed and the request is still sent, with
			// sign left at its initial value.
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);
		VolleyRequest.StringRequestPost(TaskName.CART_ORDER_SEND,
				mRequestQueue, "https://api.mall.example/cart/cart_order_pay.html", ChangeUtil
						.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	/**
	 * Handles every successful HTTP response. Each branch parses the body as JSON with code,
	 * message and model, and treats any code other than "success" as a failure, showing the
	 * message.
	 */
	@Override
	public void requestCompleted(String task_name, Object params) {
		if (TaskName.BUILD_CAT_ORDER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A failed build leaves catOrderData null and disables submit, so the user cannot send
			// an order without a pre-order.
			if (!"success".equals(code)) {
				progess.cancel();
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				commentBtn.setEnabled(false);
				return;
			}
			commentBtn.setEnabled(true);
			String buildOrderString = json.getString("model");
			catOrderData = JSON.parseObject(buildOrderString,
					CatOrderData.class);

			if (catOrderData != null) {
				// From now on onResume reloads the default address and ID card.
				isFristLoad = false;
				
				// && binds tighter than ||, so the address block is shown when any one of detail,
				// name or phone is non-empty.
				if (catOrderData.getAddressDetail() != null
						&& !"".equals(catOrderData.getAddressDetail())
						|| catOrderData.getAddressName() != null
						&& !"".equals(catOrderData.getAddressName())
						|| catOrderData.getAddressPhone() != null
						&& !"".equals(catOrderData.getAddressPhone())) {
					addAddsView.setVisibility(View.GONE);
					addView.setVisibility(View.VISIBLE);
					takeUserName.setText("收货人: " + catOrderData.getAddressName());
					String userNameString = takeUserName.getText().toString()
							.trim();
					SpannableStringBuilder builder = new SpannableStringBuilder(
							userNameString);
					ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.black_333333));
					// "收货人: " is five characters, so index 4 is the space after the colon; the
					// span colours from there to the end, which covers the name.
					builder.setSpan(yellowSpan, 4, userNameString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					takeUserName.setText(builder);
					takeUserPhone.setText(catOrderData.getAddressPhone());
					takeAddsTv.setText("收货地址: "
							+ catOrderData.getAddressDetail());

					String takeAddString = takeAddsTv.getText().toString()
							.trim();
					SpannableStringBuilder takebuilder = new SpannableStringBuilder(
							takeAddString);
					ForegroundColorSpan takeSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.black_333333));
					// "收货地址: " is six characters, so starting the span at index 5 colours only the
					// space and the address text after the label.
					takebuilder.setSpan(takeSpan, 5, takeAddString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					takeAddsTv.setText(takebuilder);

				} else {
					addAddsView.setVisibility(View.VISIBLE);
					addView.setVisibility(View.GONE);
				}

				// A depotType of 1 is the only case where the ID card section is shown and, in
				// onClick, required.
				if (catOrderData.getDepotType() == 1) {
					personCodeLayout.setVisibility(View.VISIBLE);
					if ((catOrderData.getCardName() != null && !""
							.equals(catOrderData.getCardName()))
							|| (catOrderData.getCardNum() != null && !""
									.equals(catOrderData.getCardNum()))) {
						codeMsgTv.setVisibility(View.VISIBLE);
						addCodeBtn.setVisibility(View.GONE);
						codeLayout.setVisibility(View.VISIBLE);
						codeNameTv.setText("身份证姓名: " + catOrderData.getCardName());

						String codeNameString = codeNameTv.getText()
								.toString().trim();
						SpannableStringBuilder codeNamebuilder = new SpannableStringBuilder(
								codeNameString);
						ForegroundColorSpan nameSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.black_333333));
						// "身份证姓名: " is seven characters, so index 6 skips the label and colours
						// the name.
						codeNamebuilder.setSpan(nameSpan, 6, codeNamebuilder
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						codeNameTv.setText(codeNamebuilder);

						codeNumTv.setText("身份证号: " + catOrderData.getCardNum());

						String takeAddString = codeNumTv.getText().toString()
								.trim();
						SpannableStringBuilder takebuilder = new SpannableStringBuilder(
								takeAddString);
						ForegroundColorSpan takeSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.black_333333));
						takebuilder.setSpan(takeSpan, 5, takeAddString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						codeNumTv.setText(takebuilder);
					} else {
						codeMsgTv.setVisibility(View.VISIBLE);
						addCodeBtn.setVisibility(View.VISIBLE);
						codeLayout.setVisibility(View.GONE);
					}
				} else {
					personCodeLayout.setVisibility(View.GONE);
				}
				// Clears the previous list so a repeated build response does not add its orders
				// twice.
				if (!catOrders.isEmpty()) {
					catOrders.clear();
				}
				// The total shown is the server's cart order fee string as received; addGoodsBtn
				// and minusGoodsBtn later overwrite it with their own sum.
				payPriceTv.setText("￥" + catOrderData.getCartOrderFee());
				ArrayList<CatOrder> orders = catOrderData.getOrders();
				if (orders != null && orders.size() > 0) {
					catOrders.addAll(orders);
					// The adapter is given the same CatOrder objects as catOrders, so quantity
					// changes made in the callbacks show on notifyDataSetChanged.
					adapter.addAll(catOrders);
					adapter.notifyDataSetChanged();
				}
			}
			// The dialog is cancelled on success even when the model is null.
			progess.cancel();
		}

		// 加载默认地址并获取身份证
		if (TaskName.DEF_ADDS.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			String defAddsString = json.getString("model");
			UserAddress defAdd = JSON.parseObject(defAddsString,
					UserAddress.class);
			if (defAdd != null) {
				// An empty user name in the model is treated as no default address; the cleared
				// fields make onClick ask for an address again.
				if ("".equals(defAdd.getUserName())) {
					addAddsView.setVisibility(View.VISIBLE);
					addView.setVisibility(View.GONE);
					catOrderData.setAddressName("");
					catOrderData.setAddressPhone("");
					catOrderData.setAddressDetail("");
					catOrderData.setAddressPostCode("");
				} else {

					addAddsView.setVisibility(View.GONE);
					addView.setVisibility(View.VISIBLE);
					// Copies the default address into catOrderData so sendOrder and the onClick
					// check use it, not the address from the build response.
					catOrderData.setAddressName(defAdd.getUserName());
					catOrderData.setAddressPhone(defAdd.getUserMobile());
					catOrderData.setAddressDetail(defAdd.getDetail());
					catOrderData.setAddressPostCode(defAdd.getPostCode());

					takeUserName.setText("收货人: "
							+ catOrderData.getAddressName());
					String userNameString = takeUserName.getText().toString()
							.trim();
					SpannableStringBuilder builder = new SpannableStringBuilder(
							userNameString);
					ForegroundColorSpan yellowSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.black_333333));
					builder.setSpan(yellowSpan, 4, userNameString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					takeUserName.setText(builder);
					takeUserPhone.setText(catOrderData.getAddressPhone());
					takeAddsTv.setText("收货地址: "
							+ catOrderData.getAddressDetail());

					String takeAddString = takeAddsTv.getText().toString()
							.trim();
					SpannableStringBuilder takebuilder = new SpannableStringBuilder(
							takeAddString);
					ForegroundColorSpan takeSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.black_333333));
					takebuilder.setSpan(takeSpan, 5, takeAddString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					takeAddsTv.setText(takebuilder);
				}
			}
			// Reached only after a successful address response; it chains the ID card reload so
			// both update on every resume.
			getDefPersonCard();
		}

		// 获取默认身份证
		if (TaskName.DEF_PERSON_CARD.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			String defAddsString = json.getString("model");
			IDCard pCard = JSON.parseObject(defAddsString, IDCard.class);
			if (pCard != null) {
				// depotType still comes from the build response, so a reload does not change
				// whether the ID card section applies.
				if (catOrderData.getDepotType() == 1) {
					personCodeLayout.setVisibility(View.VISIBLE);
					if ((pCard.getUserName() != null && !"".equals(pCard
							.getUserName()))
							|| (pCard.getUserCard() != null && !""
									.equals(pCard.getUserCard()))) {
						codeMsgTv.setVisibility(View.VISIBLE);
						addCodeBtn.setVisibility(View.GONE);
						codeLayout.setVisibility(View.VISIBLE);
						// Writes the card into catOrderData, where sendOrder and onClick read it.
						catOrderData.setCardName(pCard.getUserName());
						catOrderData.setCardNum(pCard.getUserCard());
						codeNameTv.setText("身份证姓名: " + catOrderData.getCardName());

						String codeNameString = codeNameTv.getText()
								.toString().trim();
						SpannableStringBuilder codeNamebuilder = new SpannableStringBuilder(
								codeNameString);
						ForegroundColorSpan nameSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.black_333333));
						codeNamebuilder.setSpan(nameSpan, 6, codeNamebuilder
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						codeNameTv.setText(codeNamebuilder);

						codeNumTv.setText("身份证号: " + catOrderData.getCardNum());

						String takeAddString = codeNumTv.getText().toString()
								.trim();
						SpannableStringBuilder takebuilder = new SpannableStringBuilder(
								takeAddString);
						ForegroundColorSpan takeSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.black_333333));
						takebuilder.setSpan(takeSpan, 5, takeAddString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						codeNumTv.setText(takebuilder);
					} else {
						codeMsgTv.setVisibility(View.VISIBLE);
						addCodeBtn.setVisibility(View.VISIBLE);
						codeLayout.setVisibility(View.GONE);
						// With neither name nor number, both fields are cleared so onClick rejects
						// submission until a card is added.
						catOrderData.setCardName("");
						catOrderData.setCardNum("");
					}
				} else {
					personCodeLayout.setVisibility(View.GONE);
				}
			}
		}

		// This branch uses endsWith where the others use equals; it holds whenever task_name
		// equals TaskName.CART_ORDER_SEND.
		if (TaskName.CART_ORDER_SEND.endsWith(task_name)) {

			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				// A failed order re-enables submit for another try; on success the button stays
				// disabled until onResume or a result screen.
				commentBtn.setEnabled(true);
			} else {
				String payString = json.getString("model");

				Intent bIntent = new Intent("updateCart");
				// Sent as a normal broadcast with action "updateCart" once the server accepts the
				// order.
				sendBroadcast(bIntent);

				// Branches on the payType field ("aliPay" or "wxPay") set in onClick, not on the
				// numeric code sent to the server.
				if ("aliPay".equals(payType)) {
					aliPayData = JSON.parseObject(payString, AliPayData.class);
					String aliPayString = aliPayData.getAliPayObject();
					if (aliPayString != null && !"".equals(aliPayString)) {
						// Starts the Alipay flow only when the model carries a non-empty pay
						// string; otherwise nothing further happens on this screen.
						pay(aliPayString);
					}
				} else if ("wxPay".equals(payType)) {
					if (iwxapi.isWXAppInstalled()) {
						payData = JSON.parseObject(payString, PayData.class);

						WXPayData wxPayData = payData.getWxOrderObject();
						if (wxPayData != null) {
							// Copies each field of the server's WeChat order into a PayReq;
							// sendReq hands it to the WeChat app, whose result returns through the
							// "wxPayAction" broadcast.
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
						Toast.makeText(mActivity, "需要先安装微信客户端才能付款哦",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// A failed build leaves no order to submit, so submit is disabled; a failed send
		// re-enables it for a retry.
		if (TaskName.BUILD_CAT_ORDER.equals(task_name)) {
			commentBtn.setEnabled(false);
		}
		if (TaskName.CART_ORDER_SEND.equals(task_name)) {
			commentBtn.setEnabled(true);
		}
		// Cancels the loading dialog after any failed request, not only the first build.
		if (progess != null) {
			progess.cancel();
		}
	}

	/**
	 * Adapter callback for the plus button. It raises buyNum on every sub-order in every order
	 * whose skuId matches, then recomputes all order fees and the cart total in hundredths.
	 */
	@Override
	public void addGoodsBtn(CatSubOrder item) {
		int sukId = item.getSkuId();
		long orderTotel = 0;
		for (int i = 0; i < catOrders.size(); i++) {
			CatOrder catOrder = catOrders.get(i);
			ArrayList<CatSubOrder> catSubOrders = catOrder.getSubOrders();
			long totelPrice = 0;
			for (int j = 0; j < catSubOrders.size(); j++) {
				CatSubOrder goods = catSubOrders.get(j);
				if (goods.getSkuId() == sukId) {
					int buyNum = goods.getBuyNum();
					buyNum++;
					goods.setBuyNum(buyNum);
				}
				// Each order fee is the sum of round(itemFee × 100) × buyNum plus
				// round(logisticsFee × 100). For example, an item at 9.90 bought twice with 5.00
				// freight gives 990 × 2 + 500 = 2480. Coupon values are not read here.
				double price = Double.parseDouble(goods.getItemFee()) * 100;
				int num = goods.getBuyNum();
				int itemFee = (int) Math.round(price);
				int orderFeeNum = itemFee * num;
				totelPrice = totelPrice + orderFeeNum;
			}
			double frePrice = Double.parseDouble(catOrder.getLogisticsFee()) * 100;
			int itemFre = (int) Math.round(frePrice);
			long tPrice = totelPrice + itemFre;
			catOrder.setOrderFee(String.valueOf(PriceUtil
					.formatToPrice(tPrice)));
			// The formatted order fee is parsed back and rounded to hundredths before it is added
			// to the cart total, so the total is built from the same values the orders display.
			double orderPrice = Double.parseDouble(catOrder.getOrderFee()) * 100;
			int ordrFee = (int) Math.round(orderPrice);
			orderTotel = orderTotel + ordrFee;
		}
		long orderP = orderTotel;
		// Writes the list back into catOrderData so sendOrder sends the updated quantities and
		// fees.
		catOrderData.setOrders(catOrders);
		catOrderData.setCartOrderFee(String.valueOf(PriceUtil
				.formatToPrice(orderP)));
		payPriceTv.setText("￥" + catOrderData.getCartOrderFee());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void minusGoodsBtn(CatSubOrder item) {
		// Adapter callback for the minus button. It runs only while the tapped item's count is
		// above 1, so a count of 1 stays at 1; otherwise it recomputes fees the same way as
		// addGoodsBtn.
		int skuId = item.getSkuId();
		int subNum = item.getBuyNum();
		if (subNum > 1) {
			long orderTotel = 0;
			for (int i = 0; i < catOrders.size(); i++) {
				CatOrder catOrder = catOrders.get(i);
				ArrayList<CatSubOrder> catSubOrders = catOrder.getSubOrders();
				long totelPrice = 0;
				for (int j = 0; j < catSubOrders.size(); j++) {
					CatSubOrder goods = catSubOrders.get(j);
					// Every sub-order with the same skuId is decremented, but only the tapped
					// item's count is checked by the guard above.
					if (goods.getSkuId() == skuId) {
						int buyNum = goods.getBuyNum();
						buyNum--;
						goods.setBuyNum(buyNum);
					}
					double price = Double.parseDouble(goods.getItemFee()) * 100;
					int num = goods.getBuyNum();
					int itemFee = (int) Math.round(price);
					int orderFeeNum = itemFee * num;
					totelPrice = totelPrice + orderFeeNum;
				}
				double frePrice = Double.parseDouble(catOrder.getLogisticsFee()) * 100;
				int itemFre = (int) Math.round(frePrice);
				long tPrice = totelPrice + itemFre;
				catOrder.setOrderFee(String.valueOf(PriceUtil
						.formatToPrice(tPrice)));
				double orderPrice = Double.parseDouble(catOrder.getOrderFee()) * 100;
				int ordrFee = (int) Math.round(orderPrice);
				orderTotel = orderTotel + ordrFee;
			}
			long orderP = orderTotel;
			catOrderData.setOrders(catOrders);
			catOrderData.setCartOrderFee(String.valueOf(PriceUtil
					.formatToPrice(orderP)));
			payPriceTv.setText("￥" + catOrderData.getCartOrderFee());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first chain handles navigation and payment method selection; submit is checked
	 * separately below.
	 */
	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();
		} else if (v == addAddsView) {
			Bundle b = new Bundle();
			b.putString("op", "add");
			jumpTo(AddAddsActivity.class, b);
		} else if (v == addView) {
			jumpTo(MyAddsActivity.class);
		} else if (v == addCodeBtn) {
			// Opens the screen to add an ID card. The new card reaches this screen through the
			// DEF_PERSON_CARD reload that onResume starts.
			AddIdentityCardActivity.start(mActivity, 0, true, 0, false);
		} else if (v == codeLayout) {
			IdentityCardManager.start(mActivity);
		} else if (v == aliPayBtn) {
			// The select and unselect icons are toggled as pairs so exactly one method shows as
			// chosen; payType keeps the choice for both sendOrder and the response branch.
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

		if (v == commentBtn) {
			// Submit does nothing until a build response has produced catOrderData.
			if (catOrderData == null) {
				return;
			}
			addressDetail = catOrderData.getAddressDetail();
			addressPhone = catOrderData.getAddressPhone();
			addressName = catOrderData.getAddressName();
			orderDesc = orderUserSayEdit.getText().toString().trim();
			// All three address parts must be non-empty.
			if (TextUtils.isEmpty(addressDetail) || TextUtils.isEmpty(addressPhone)
					|| TextUtils.isEmpty(addressName)) {
				Toast.makeText(mActivity, "请填写完整的收货地址", Toast.LENGTH_SHORT)
						.show();
			} else {
				// For depotType 1, both card fields must be filled and the card name must equal
				// the address name exactly, using String.equals.
				if (catOrderData.getDepotType() == 1) {
					if (TextUtils.isEmpty(catOrderData.getCardNum())
							|| TextUtils.isEmpty(catOrderData.getCardName())) {
						Toast.makeText(mActivity, "请填写完整的身份证号码",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (catOrderData.getCardName() != null
							&& catOrderData.getAddressName() != null) {
						if (!catOrderData.getCardName().equals(
								catOrderData.getAddressName())) {
							Toast.makeText(mActivity, "请确保身份证号码和收货人一致",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// Maps the chosen method to the code sent to the server: "1" for Alipay, "2" for
				// WeChat, and "1" for anything else.
				String pt = "1";
				if ("aliPay".equals(payType)) {
					pt = "1";
				} else if ("wxPay".equals(payType)) {
					pt = "2";
				}
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				// Disabling before sending blocks duplicate orders from repeated taps; the
				// response, error or onResume handlers turn it back on.
				commentBtn.setEnabled(false);
				sendOrder("1", pt);
			}
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final String payInfo) {
		// PayTask.pay blocks while the Alipay flow runs, so it is called on a new thread, and its
		// result is handed to mHandler for the main thread.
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
				// Posting through mHandler moves handling back to the main thread, where
				// handleMessage shows a toast and starts activities.
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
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
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Registers with LocalBroadcastManager, so only broadcasts sent through the same local manager
	 * inside this app reach the receiver; onDestroy removes it.
	 */
	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("wxPayAction");
		// 注册广播
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Handles the WeChat result relayed inside the app. payCode 0 means success, -2 means
		// cancelled, and any other value, including the default -1 when the extra is missing, is
		// treated as failure.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("wxPayAction")) {
				int code = intent.getIntExtra("payCode", -1);
				// Each outcome starts a result activity and finishes this one, as the Alipay
				// handler does.
				if (code == 0) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					Intent in = new Intent(mActivity, PaySuccessActivity.class);
					mActivity.startActivity(in);
					mActivity.finish();
				} else if (code == -2) {
					Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
					Intent in = new Intent(mActivity, PayFailActivity.class);
					mActivity.startActivity(in);
					mActivity.finish();
				} else {
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					// 支付失败
					Intent in = new Intent(mActivity, PayFailActivity.class);
					mActivity.startActivity(in);
					mActivity.finish();
				}
			}
		}
	};

	/**
	 * Unregistering here pairs with the registration in onCreate, so the receiver does not keep
	 * this finished activity alive.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 应用被销毁时，记得注销广播
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
	}
}
