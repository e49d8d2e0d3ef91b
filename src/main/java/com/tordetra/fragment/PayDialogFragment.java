/*
 * Dialog anchored to the bottom of the screen that lets the user pick Alipay or WeChat for an
 * order, asks the server to create the payment, and then launches the chosen SDK. onClick records
 * payType, and the confirm button posts a signed request through sendOrder. requestCompleted
 * passes the reply to pay() for Alipay, whose result returns through mHandler. For WeChat the
 * reply goes to the WeChat API, whose result arrives as a local "wxPayAction" broadcast. On
 * success both paths log an analytics event, broadcast "payRush" with the order number and open
 * PaySuccessActivity. Other outcomes show a toast, and all but Alipay's pending status open
 * PayFailActivity.
 */
package com.tordetra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.DesBase64Util;
import com.talbetra.util.ISupportVolley;
import com.talbetra.view.MyTextView;
import com.tordetra.activity.PayFailActivity;
import com.tordetra.activity.PaySuccessActivity;
import com.tordetra.alipay.PayResult;
import com.tordetra.bean.AliPayData;
import com.tordetra.bean.PayData;
import com.tordetra.bean.WXPayData;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.TreeMap;

public class PayDialogFragment extends DialogFragment implements View.OnClickListener,ISupportVolley{
	private RelativeLayout aliPayBtn;
	private ImageView aliPayUnSelectImg, aliPaySelectImg;
	private RelativeLayout wxPayBtn;
	private ImageView wxPaySelectImg, wxPayUnSelectImg;
	private MyTextView payPriceTv;
	private Button commentBtn;

	/**
	 * "1" means Alipay and is the default; "2" means WeChat. The same value is sent to the server
	 * and decides how requestCompleted reads the reply.
	 */
	private String payType = "1";

	/**
	 * 微信支付用
	 */
	private IWXAPI iwxapi;

	/**
	 * Host activity saved in onAttach. It is the context for toasts, broadcasts, SDK calls and
	 * screen launches, also after the dialog is dismissed.
	 */
	private Activity mActivity;
	IntentFilter myIntentFilter;
	/**
	 * 订单信息
	 */
	private String orderNum;
	/**
	 * Read in onCreate, which runs before onCreateView shows it after a ¥ sign.
	 */
	private String orderPrice;
	/**
	 * Kept as fields because the result handlers read the order number from them after the SDK
	 * returns.
	 */
	private PayData payData;// 微信支付数据

	private AliPayData aliPayData; // 支付宝数据
	private String itemId; // 购买的商品ID
	
	public static RequestQueue mRequestQueue;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		registerBoradcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 取消标题
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// 点击空白处取消
		getDialog().setCanceledOnTouchOutside(true);
		View view = inflater.inflate(R.layout.pay_dialog_fragment, container, false);
		aliPayBtn = (RelativeLayout) view.findViewById(R.id.alipay_view);
		aliPayBtn.setOnClickListener(this);
		aliPayUnSelectImg = (ImageView) view.findViewById(R.id.alipay_unselect_icon);
		aliPaySelectImg = (ImageView) view.findViewById(R.id.alipay_select_icon);
		wxPayBtn = (RelativeLayout) view.findViewById(R.id.wxpay_view);
		wxPayBtn.setOnClickListener(this);
		wxPaySelectImg = (ImageView) view.findViewById(R.id.wxpay_select_icon);
		wxPayUnSelectImg = (ImageView) view.findViewById(R.id.wxpay_unselect_icon);
		payPriceTv = (MyTextView) view.findViewById(R.id.user_must_pay_price);
		payPriceTv.setText("￥" + orderPrice);
		commentBtn = (Button) view.findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);
		commentBtn.setEnabled(true);
		return view;
	}

	/**
	 * 这个方法在activity的方法返回前被调用，也就是说在这里可以操作activity的控件
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
		}
		iwxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);
		Dialog dialog = getDialog();
		// Stretches the window to full width with content height and anchors it to the bottom
		// edge.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Listens only for the "wxPayAction" action on LocalBroadcastManager, so the sender must post
	 * through that same local manager.
	 */
	public void registerBoradcastReceiver() {
		myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("wxPayAction");
		// 注册广播
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, myIntentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 在onCreate()方法调用后创建contentView实例前调用，在这可以用别的样式显示Dialog
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.share_dialog);
		// getArguments() must be non-null here. Any missing key leaves its field null.
		Bundle bundle = getArguments();
		orderNum = bundle.getString("orderNum");
		orderPrice = bundle.getString("orderFee");
		itemId = bundle.getString("itemId");
	}

	@Override
	public void onClick(View v) {
		// The two method rows swap which check icon is visible and set payType; nothing is sent
		// until the confirm button is pressed.
		if (v == aliPayBtn) {
			payType = "1";
			aliPaySelectImg.setVisibility(View.VISIBLE);
			aliPayUnSelectImg.setVisibility(View.GONE);
			wxPaySelectImg.setVisibility(View.GONE);
			wxPayUnSelectImg.setVisibility(View.VISIBLE);
		} else if (v == wxPayBtn) {
			payType = "2";
			aliPaySelectImg.setVisibility(View.GONE);
			aliPayUnSelectImg.setVisibility(View.VISIBLE);
			wxPaySelectImg.setVisibility(View.VISIBLE);
			wxPayUnSelectImg.setVisibility(View.GONE);
		}
		// Disabling the button blocks duplicate orders. Server errors, network errors and a
		// missing WeChat app turn it back on.
		if (v == commentBtn) {
			commentBtn.setEnabled(false);
			// For Alipay the dialog is dismissed at once and the rest of the flow runs through
			// mActivity. It is not dismissed here for WeChat.
			if ("1".equals(payType)) {
				dismiss();
			}
			sendOrder("2", payType, orderNum);
		}
	}

	/**
	 * Sends the fields as a sorted map plus a sign. The sign is DesBase64Util.encrypt over a fixed
	 * comma-joined string, for example "userId=7,op=2,payType=1,orderNum=A1,token=t,s=1". version
	 * is sent but is not part of the signed string.
	 */
	private void sendOrder(String op, String payType, String orderNum) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		map.put("userId", userId);
		map.put("op", op);
		map.put("payType", payType);
		map.put("s", "1");
		map.put("token", token);
		map.put("orderNum", orderNum);
		map.put("version", "3");
		String signString = "userId=" + userId + ",op=" + op + ",payType=" + payType + ",orderNum=" + orderNum + ",token=" + token + ",s=1";
		String sign = "";
		try {
			// If encryption throws, the stack trace is printed and the request still goes out with
			// an empty sign.
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("sign", sign);
		VolleyRequest.StringRequestPost(TaskName.SEND_ORDER, mRequestQueue, "https://api.mall.example/order/pay_order_pay.html", ChangeUtil.Map2Json(map), this);

	}

	// 支付宝支付处理
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Bound to the Looper of the thread that constructs the fragment. pay() posts to it from a
	 * worker thread, so the result handling runs back on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 处理返回值
				String resultInfo = payResult.getResult();
				// 检查交易状态 resultStatus 9000则代表支付成功
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					// 友盟统计
					HashMap<String, String> map = new HashMap<String, String>();
					// aliPayData is always set in requestCompleted before pay() starts, so it is
					// non-null when a result arrives.
					map.put("orderNum", aliPayData.getOrderNum());
					map.put("snapId", itemId);
					MobclickAgent.onEvent(mActivity, "payOk", map);
					
					// 发送广播，通知秒杀activity支付成功
					Intent mIntent = new Intent("payRush");
					mIntent.putExtra("orderNum", orderNum);
					mActivity.sendBroadcast(mIntent);
					
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					Intent in = new Intent(mActivity, PaySuccessActivity.class);
					mActivity.startActivity(in);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
						Intent in = new Intent(mActivity, PayFailActivity.class);
						mActivity.startActivity(in);
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 支付宝支付业务
	 * 
	 * @param payInfo 支付信息
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 微信交易回调广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// payCode defaults to -1 when the extra is missing, which falls into the generic
			// failure branch.
			if (intent.getAction().equals("wxPayAction")) {
				int code = intent.getIntExtra("payCode", -1);
				if (code == 0) { // 微信支付成功

					// 友盟统计
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("orderNum", payData.getOrderNum());
					map.put("snapId", itemId);
					MobclickAgent.onEvent(mActivity, "payOk", map);
					
					// 发送广播，通知秒杀activity支付成功
					Intent mIntent = new Intent("payRush");
					mIntent.putExtra("orderNum", orderNum);
					mActivity.sendBroadcast(mIntent);
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();

					Intent in = new Intent(mActivity, PaySuccessActivity.class);
					mActivity.startActivity(in);
				} else if (code == -2) { // 取消支付
					Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();

					Intent in = new Intent(mActivity, PayFailActivity.class);
					mActivity.startActivity(in);
				} else { // 支付发生错误
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();

					Intent in = new Intent(mActivity, PayFailActivity.class);
					mActivity.startActivity(in);
				}

			}
		}
	};

	@Override
	public void requestStarted(String task_name) {
		
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		if(TaskName.SEND_ORDER.endsWith(task_name)){
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A non-success code shows the server message and re-enables the button so the user
			// can retry.
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				commentBtn.setEnabled(true);
			} else {
				String payString = json.getString("model");
				// The model is parsed for the payType chosen at click time. For Alipay, a missing
				// or empty order string starts nothing.
				if ("1".equals(payType)) { // 支付宝支付
					aliPayData = JSON.parseObject(payString, AliPayData.class);
					String aliPayString = aliPayData.getAliPayObject();
					if (aliPayString != null && !"".equals(aliPayString)) {
						pay(aliPayString);
					}
				} else if ("2".equals(payType)) { // 微信支付
					// Checks for the WeChat app before parsing. Without it the user is told, and
					// the button is re-enabled so another method can be chosen.
					if (iwxapi.isWXAppInstalled()) {
						payData = JSON.parseObject(payString, PayData.class);
						WXPayData wxPayData = payData.getWxOrderObject();
						if (wxPayData != null) {
							// Copies the server's order fields, including its sign, into a PayReq.
							// The result comes back later through the wxPayAction broadcast.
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
						commentBtn.setEnabled(true);
					}
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// A network failure re-enables the button. payType and the selection icons stay as chosen.
		if (TaskName.SEND_ORDER.endsWith(task_name)) {
			Toast.makeText(mActivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			commentBtn.setEnabled(true);
		}
	}

}
