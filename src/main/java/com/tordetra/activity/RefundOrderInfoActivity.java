/*
 * Shows the details of one refund request. onCreate reads the sub-order number from the launching
 * intent, binds the views, then posts a request; its response arrives in requestCompleted, which
 * fills the status label and icon, amount, time, refund type, reason, description and up to three
 * images. The Volley queue is a static field shared by every instance of this activity. A response
 * must carry a "code" of "success" and the refund under "model"; any other code is shown as a
 * toast of the server's "message".
 */
package com.tordetra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.talbetra.util.ImageLoader;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.RefundInfo;
import com.tordetra.contents.TaskName;

import java.util.TreeMap;

public class RefundOrderInfoActivity extends BaseActivity implements ISupportVolley {
	/**
	 * Static, so one queue outlives each activity instance and is reused by later launches of this
	 * screen.
	 */
	public static RequestQueue mRequestQueue;

	/**
	 * Filled from the "subOrderNum" extra; if the intent has no extras it stays null and is still
	 * sent in the request.
	 */
	private String subOrderNum;

	private MyTextView refundOrderTypeTv;
	private ImageView refundOrderTypeImg;
	private MyTextView refundPriceTv;
	private MyTextView refundTimeTv;
	private MyTextView refundTypeTv;
	private MyTextView refundCaseTv;
	private MyTextView refundDescTv;
	private ImageView oneImage;
	private ImageView twoImage;
	private ImageView threeImage;
	private ImageView goBack;

	/**
	 * Holds the refund parsed from the latest successful response and is replaced on each one.
	 */
	private RefundInfo refundInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_order_info_activity);
		// The static queue is created once, on the application context. It must exist before
		// getRefundInfo, which posts through it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			subOrderNum = bundle.getString("subOrderNum");
		}

		// Views must be bound before the request is posted, because requestCompleted writes
		// straight into them.
		initView();
		getRefundInfo(subOrderNum);
	}

	private void initView() {
		refundOrderTypeImg = (ImageView) findViewById(R.id.refund_type_icon);
		refundOrderTypeTv = (MyTextView) findViewById(R.id.refund_status);
		refundPriceTv = (MyTextView) findViewById(R.id.refund_price);
		refundTimeTv = (MyTextView) findViewById(R.id.refund_time);
		refundTypeTv = (MyTextView) findViewById(R.id.refund_type);
		refundCaseTv = (MyTextView) findViewById(R.id.refund_why);
		refundDescTv = (MyTextView) findViewById(R.id.refund_info);
		oneImage = (ImageView) findViewById(R.id.refund_item_image_one);
		twoImage = (ImageView) findViewById(R.id.refund_item_image_two);
		threeImage = (ImageView) findViewById(R.id.refund_item_image_three);
		goBack = (ImageView) findViewById(R.id.go_back);

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Puts the user id and token from the session and the sub-order number into a sorted map,
	 * sends it as a JSON body, and routes the reply to requestCompleted under
	 * TaskName.REFUND_INFO.
	 */
	private void getRefundInfo(String orderNum) {
		TreeMap<String, String> params = new TreeMap<>();
		// The numeric user id is turned into text for the string map, so 42 is sent as "42".
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();

		params.put("userId", userId);
		params.put("subOrderNum", orderNum);
		params.put("token", token);
		VolleyRequest.StringRequestPost(TaskName.REFUND_INFO, mRequestQueue,
				"https://api.mall.example/order/refund_order_detail.html",
				ChangeUtil.Map2Json(params), this);
	}

	@Override
	public void requestStarted(String task_name) {
	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Only the refund task is handled; completions tagged with any other task name are
		// ignored.
		if (TaskName.REFUND_INFO.equals(task_name)) {
			JSONObject obj = JSON.parseObject(params.toString());
			String code = obj.getString("code");
			String message = obj.getString("message");
			if (!"success".equals(code)) { // 失败
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else {
				// The "model" value is read back as a string and parsed a second time into a
				// RefundInfo.
				String refundString = obj.getString("model");
				refundInfo = JSON.parseObject(refundString, RefundInfo.class);
				if (refundInfo != null) {
					int refundStatus = refundInfo.getRefundStatus();
					// Statuses 0 and 1 share the in-review label and icon, -1 means failed and 2
					// means succeeded; any other value leaves the label and icon as the layout set
					// them.
					if (refundStatus == 0 || refundStatus == 1) {
						refundOrderTypeTv.setText("审核中");
						refundOrderTypeImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.refund_review_icon));
					} else if (refundStatus == -1) {
						refundOrderTypeTv.setText("退款失败");
						refundOrderTypeImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.refund_fail_icon));
					} else if (refundStatus == 2) {
						refundOrderTypeTv.setText("退款成功");
						refundOrderTypeImg.setImageDrawable(getResources()
								.getDrawable(R.mipmap.refund_ok_icon));
					}
					// Fee and creation time are shown exactly as the server sent them, with no
					// formatting.
					refundPriceTv.setText(refundInfo.getFee());
					refundTimeTv.setText(refundInfo.getCreateTime());
					// Type 1 is a refund without returning goods and type 2 is a return; other
					// values leave the text unchanged.
					int type = refundInfo.getType();
					if (type == 1) {
						refundTypeTv.setText("我要退款(无需退货)");
					} else if (type == 2) {
						refundTypeTv.setText("我要退货");
					}
					// Reason codes 1 to 10 each map to one fixed label; an unmatched code leaves
					// the reason text as it was.
					int reason = refundInfo.getReason();
					if (reason == 1) {
						refundCaseTv.setText("订单信息错误,重新拍");
					} else if (reason == 2) {
						refundCaseTv.setText("不想要了");
					} else if (reason == 3) {
						refundCaseTv.setText("缺货");
					} else if (reason == 4) {
						refundCaseTv.setText("未按时间发货");
					} else if (reason == 5) {
						refundCaseTv.setText("包装/商品破损/污渍");
					} else if (reason == 6) {
						refundCaseTv.setText("少件/漏件");
					} else if (reason == 7) {
						refundCaseTv.setText("发错货");
					} else if (reason == 8) {
						refundCaseTv.setText("商品与描述不符");
					} else if (reason == 9) {
						refundCaseTv.setText("未按约定时间发货");
					} else if (reason == 10) {
						refundCaseTv.setText("7天无理由退换货");
					}

					refundDescTv.setText(refundInfo.getDescribe());
					// One loader serves every image of this response.
					ImageLoader imgLoader = new ImageLoader(RefundOrderInfoActivity.this);
					String[] images = refundInfo.getImages();
					// Images load only when the array holds exactly one, two or three entries, and
					// entry i goes to the i-th image view; for example two entries fill oneImage
					// and twoImage while threeImage keeps its layout content, and any other count
					// leaves all three views untouched.
					int imageNum = images.length;
					if (imageNum == 1) {
						String uri_I1 = images[0];
						if (!(uri_I1 == null)) {
							try {
								// The prefix picks the loader: "http" (which also matches https)
								// goes through loadImage, "content" goes through the stream
								// loader, and a null entry or any other prefix is skipped.
								if (uri_I1.startsWith("http")) {
									imgLoader.loadImage(uri_I1, oneImage, true, false, true);
								} else if (uri_I1.startsWith("content")) {
									imgLoader.loadImageByUriStream(uri_I1,
											oneImage, false, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (imageNum == 2) {
						String uri_I1 = images[0];
						if (!(uri_I1 == null)) {
							try {
								if (uri_I1.startsWith("http")) {
									imgLoader.loadImage(uri_I1, oneImage, true, false, true);
								}else if (uri_I1.startsWith("content")) {
									imgLoader.loadImageByUriStream(uri_I1,
											oneImage, false, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						String uri_I2 = images[1];
						if (!(uri_I2 == null)) {
							try {
								if (uri_I2.startsWith("http")) {
									imgLoader.loadImage(uri_I2, twoImage, true, false, true);
								}if (uri_I2.startsWith("content")) {
									imgLoader.loadImageByUriStream(uri_I2,
											twoImage, false, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (imageNum == 3) {
						String uri_I1 = images[0];
						if (!(uri_I1 == null)) {
							try {
								if (uri_I1.startsWith("http")) {
									imgLoader.loadImage(uri_I1, oneImage, true, false, true);
								} else if (uri_I1.startsWith("content")) {
									imgLoader.loadImageByUriStream(uri_I1,
											oneImage, false, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						String uri_I2 = images[1];
						if (!(uri_I2 == null)) {
							try {
								if (uri_I2.startsWith("http")) {
									imgLoader.loadImage(uri_I2, twoImage, true, false, true);
								} else if (uri_I2.startsWith("content")) {
									imgLoader.loadImageByUriStream(uri_I2,
											twoImage, false, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						String uri_I3 = images[2];
						if (!(uri_I3 == null)) {
							try {
								if (uri_I3.startsWith("http")) {
									imgLoader.loadImage(uri_I3, threeImage, true, false, true);
								} else if (uri_I3.startsWith("content")) {
									imgLoader.loadImageByUriStream(uri_I3,
											threeImage, false, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
	}
}
