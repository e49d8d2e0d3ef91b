/*
 * Builds a refund application screen for one sub-order and submits it to the backend. The screen
 * accepts an amount, a reason, an optional refund type, a description and up to three pictures. On
 * start it loads a Qiniu upload token, which it reuses to upload camera shots and which it passes
 * to the gallery picker. Uploaded keys or existing http URLs build up in iamgeUrls, and the grid's
 * model paths is rebuilt after each pick, capture or delete. The apply button validates the amount
 * in cents against orderFee, then posts a signed request. A success reply finishes the screen with
 * result code infoRefund.
 */
package com.tordetra.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.DesBase64Util;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.MediaStorageUtils;
import com.talbetra.util.PriceUtil;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyButton;
import com.talbetra.view.MyEditText;
import com.talbetra.view.MyGridView;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.DiaryPicAdapter;
import com.tordetra.adapter.RefundArrayAdapter;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

public class ApplyOrderActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley {

	
	/**
	 * Both values are read from the form when apply is pressed. fee ends up holding the amount in
	 * cents as a string, because that is the value sent and signed.
	 */
	private String describe;
	private String fee;
	/**
	 * Result code passed to setResult when the backend accepts the refund, together with the extra
	 * refundCode = "ok".
	 */
	public final int infoRefund = 10011;
	/**
	 * Static, so it is created once from the application context and then shared by every instance
	 * of this screen.
	 */
	public static RequestQueue mRequestQueue;
	/**
	 * Request codes that onActivityResult uses to tell the camera, the gallery picker and the
	 * picture viewer apart.
	 */
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_SCAN_LOCALPICS = 3;
	public static final int REQUEST_SCAN = 4;
	private ApplyOrderActivity mActivity;
	private MyTextView botMenuBtn; // 菜单(到相册)
	private MyTextView upMenuBtn; // 菜单(去拍照)
	private ImageView goBack;

	private RelativeLayout menuView;
	private MyButton cancelMenuBtn; // 菜单(取消)
	private String menuTag;
	private ProgressDialog progess;
	/**
	 * Grid model: the chosen pictures in order, with addIconuri appended last while fewer than
	 * three pictures are held, so at most three entries show.
	 */
	private ArrayList<Uri> paths;
	/**
	 * Points at the add_pic_draw drawable through an android.resource URI. Its scheme is how
	 * onItemClickListener recognises the add tile.
	 */
	private Uri addIconuri; // 上传图片按钮
	private MyGridView gridView;
	private boolean isDraft = false;
	private DiaryPicAdapter picAdapter;
	/**
	 * Position of the next entry of camUrl to process; the handler compares it with
	 * updateIconCount to know when all entries are done.
	 */
	private int nowIconIndex = 0;
	private String imageListStr = "";
	private RelativeLayout refundTypeLayout;
	private MyButton applyBtn;
	private String rush;
	private String reason;
	/**
	 * Refund type sent to the backend; it stays "1" unless the type spinner picks position 2.
	 */
	private String type = "1";
	private String orderStatus;
	private Spinner reFundTypeSpinner;
	private Spinner refundCaseSpinner;




	/**
	 * Upload loop driven by empty messages. Each message handles one entry of camUrl, and the
	 * upload callback or the http branch posts the next message, so entries go up one after
	 * another. It is created on the main thread and therefore runs there.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Every queued entry has been handled, so the dialog is closed and the grid is rebuilt
			// with the new pictures.
			if (nowIconIndex == updateIconCount) {

				progess.cancel();

				// 单图
				if (camUrl != null && camUrl.size() > 0) {

					// 如果有图片的话，且已经有一张图片的情况下，删除加图片的图标
					if (paths.size() == 1) {

						// A size of one means only the add tile is present, so it is cleared;
						// otherwise the trailing add tile is dropped before new pictures are
						// appended.
						paths.clear();

					} else {

						paths.remove(paths.size() - 1);
					}

					// Example: paths [a, b, add] becomes [a, b], then [a, b, photo, add]; the size
					// check below trims that to [a, b, photo], keeping the three-picture cap.
					if (camUrl.size() < 3) {

						paths.addAll(camUrl);
						paths.add(addIconuri);
					} else if (camUrl.size() == 3) {

						paths.addAll(camUrl);
					}

					if (paths.size() == 4) {

						paths.remove(paths.size() - 1);
					}
					// The adapter keeps its own copy of the items, so it is cleared and refilled
					// from paths rather than only notified.
					picAdapter.clear();
					picAdapter.addAll(paths);
					picAdapter.notifyDataSetChanged();
				}

			} else {

				// An entry that is already an http URL needs no upload; its URL is recorded and
				// the loop moves straight to the next message.
				Uri uri = camUrl.get(nowIconIndex);

				String url = uri.toString();

				if (url.startsWith("http")) {

					nowIconIndex++;
					iamgeUrls.add(url);
					handler.sendEmptyMessage(0);

				} else {

					// Local pictures are first written to a new file by revitionImageSize, and
					// that file is what gets uploaded, not the original.
					String newFilePath = MediaStorageUtils
							.generateBasePNGFilePath(uri);
					MediaStorageUtils.revitionImageSize(uri, newFilePath);
					// A random UUID with .jpg becomes the storage key; the completion callback
					// records this key in iamgeUrls.
					String key = UUID.randomUUID().toString() + ".jpg";
					qiniuUpLoadImage(imageToken, newFilePath, key);
				}
			}

		}

	};
	/**
	 * Qiniu upload token taken from the model field of the GET_IMAGR_TOKEN reply. It stays null
	 * until that reply arrives.
	 */
	private String imageToken;
	private MyEditText priceEdit;
	private MyEditText desEdit;
	private RefundArrayAdapter typeAdapter;
	private RefundArrayAdapter unTakeCaseAdapter;
	private RefundArrayAdapter caseAdapter;
	private String orderFee;
	private String orderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apply_order_activity);

		// The dialog is created hidden and only shown while camera uploads run.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.cancel();

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		mActivity = this;
		
		// orderStatus chooses the reason list and whether the refund type row shows; orderFee caps
		// the amount; orderNum is sent as subOrderNum.
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle!=null) {
			
			orderStatus = bundle.getString("orderStatus");
			orderFee = bundle.getString("orderFee");
			orderNum = bundle.getString("orderNum");
		}

		camUrl = new ArrayList<Uri>();
		iamgeUrls = new ArrayList<String>();
		// Chunk size is 256 KiB and put threshold 512 KiB, with the SDK's connect and response
		// timeouts of 10 and 60, in zone0.
		Configuration config = new Configuration.Builder().chunkSize(256 * 1024)
				.putThreshhold(512 * 1024).connectTimeout(10).responseTimeout(60)
				.recorder(null).recorder(null, null).zone(Zone.zone0).build();

		uploadManager = new UploadManager(config);

		initView();
		
		// Requested at start so that imageToken is normally ready before the user adds a picture.
		getImageToken();

	}

	private void initView() {

		gridView = (MyGridView) findViewById(R.id.pic_list);

		menuView = (RelativeLayout) findViewById(R.id.menu_view);
		menuView.setOnClickListener(this);
		menuView.setVisibility(View.GONE);

		upMenuBtn = (MyTextView) findViewById(R.id.menu_up_btn);
		upMenuBtn.setOnClickListener(this);

		botMenuBtn = (MyTextView) findViewById(R.id.menu_bot_btn);
		botMenuBtn.setOnClickListener(this);

		cancelMenuBtn = (MyButton) findViewById(R.id.cancel_btn);
		cancelMenuBtn.setOnClickListener(this);

		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		
		refundTypeLayout = (RelativeLayout) findViewById(R.id.refund_type_layout);

		applyBtn = (MyButton) findViewById(R.id.apply_btn);
		applyBtn.setOnClickListener(this);
		
		priceEdit = (MyEditText) findViewById(R.id.refund_price_edit);
		desEdit = (MyEditText) findViewById(R.id.refund_say_edit);
		
		// Status "1" hides the refund type row, and its reason spinner uses the shorter caseList
		// instead of unTakeCaseList.
		if ("1".equals(orderStatus)) {
		
			refundTypeLayout.setVisibility(View.GONE);
		}else{
			
			refundTypeLayout.setVisibility(View.VISIBLE);
		}

		picAdapter = new DiaryPicAdapter(this);
		paths = new ArrayList<Uri>();

		// The URI is assembled from the resource's package, type and entry names so it can sit in
		// the same Uri list as real pictures.
		addIconuri = Uri.parse("android.resource://" + getResources().
                getResourcePackageName(R.drawable.add_pic_draw) + "/" + getResources().getResourceTypeName(R.drawable.add_pic_draw) + "/" + getResources().getResourceEntryName(R.drawable.add_pic_draw));
		
		reFundTypeSpinner = (Spinner) findViewById(R.id.refund_type_spinner);
		refundCaseSpinner = (Spinner) findViewById(R.id.refund_case_spinner);
		
        // Index 0 of every list is a prompt. SpinnerSelectedListener ignores position 0, so the
        // prompt never sets a value.
        final ArrayList<String> unTakeCaseList = new ArrayList<String>();
        unTakeCaseList.add("请选择退款原因");
        unTakeCaseList.add("7天无理由退换货");
        unTakeCaseList.add("包装/商品破损/污渍");
        unTakeCaseList.add("少件/漏件");
        unTakeCaseList.add("发错货");
        unTakeCaseList.add("商品与描述不符");
        unTakeCaseList.add("未按规定时间发货");
		
		unTakeCaseAdapter = new RefundArrayAdapter(this, unTakeCaseList);
		
        final ArrayList<String> caseList = new ArrayList<String>();
        caseList.add("请选择退款原因");
        caseList.add("订单信息错误，重新拍");
        caseList.add("不想要了");
        caseList.add("缺货");
        caseList.add("未按规定时间发货");
		
		caseAdapter = new RefundArrayAdapter(this, caseList);
		
		
		
        final ArrayList<String> unTakeTypeLise = new ArrayList<String>();
        unTakeTypeLise.add("请选择退款类型");
        unTakeTypeLise.add("我要退款（无需退货）");
        unTakeTypeLise.add("我要退货");
		
		typeAdapter = new RefundArrayAdapter(this, unTakeTypeLise);
	
		if ("1".equals(orderStatus)) {
			
			refundCaseSpinner.setAdapter(caseAdapter);
			refundCaseSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			refundCaseSpinner.setVisibility(View.VISIBLE);
			
		}else{
			
			refundCaseSpinner.setAdapter(unTakeCaseAdapter);
			refundCaseSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			refundCaseSpinner.setVisibility(View.VISIBLE);
		}
		
		reFundTypeSpinner.setAdapter(typeAdapter);
		reFundTypeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		reFundTypeSpinner.setVisibility(View.VISIBLE);

		// The grid starts with only the add tile, and the uploaded-image list starts empty.
		paths.add(addIconuri);

		iamgeUrls.clear();
		picAdapter.addAll(paths);
		gridView.setAdapter(picAdapter);

		gridView.setOnItemClickListener(onItemClickListener);

		picAdapter.notifyDataSetChanged();

	}
	
	/**
	 * The map stays empty, so the body is an empty JSON object; user id and token travel in the
	 * query string instead.
	 */
	private void getImageToken() {
		
		TreeMap<String, String> map = new TreeMap<String, String>();
		
		
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		
		
		VolleyRequest.JSONRequestPost(TaskName.GET_IMAGR_TOKEN, mRequestQueue,"https://api.app-backend.example/user_info.html?op=1&token="+token+"&s=1&userId="+userId, ChangeUtil.Map2Json(map), this);
	}
	
	/**
	 * Sends the refund with fee already in cents and images as a comma-terminated list. The reply
	 * arrives in requestCompleted under APPLY_ORDER.
	 */
	private void applyOrder(String orderNum,String images){

		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(MySession.getInstance().getUserId());
		String token = MySession.getInstance().getToken();
		
		map.put("userId",userId);
		map.put("subOrderNum", orderNum);
		map.put("reason", reason);
		map.put("type", type);
		map.put("fee", fee);
		map.put("describe", describe);
		map.put("images",images);
		map.put("token", token);
		
	     // 签名
		String signString = "userId="+userId+",subOrderNum="+orderNum+",reason="+reason+",type="+type+",fee="+fee+",describe="+describe+",images="+images+",token="+token;
		// The signature is the DES/Base64 result of the fields joined in a fixed order; if
		// encryption throws, sign is sent as an empty string.
		String sign = "";
		try {
			sign = DesBase64Util.encrypt(signString);
		} catch (Exception e) {

			e.printStackTrace();
		}
		map.put("sign", sign);
				
		VolleyRequest.StringRequestPost(TaskName.APPLY_ORDER, mRequestQueue, "https://api.app-backend.example/order/save_refund_order.html",ChangeUtil.Map2Json(map), this);
		
	}


	/**
	 * Three results are handled independently: a camera shot to upload, deletions from the viewer,
	 * and picks from the gallery.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA) {

			// 取消照相保存的图片
			if (resultCode == RESULT_CANCELED) {

				return;
			}

			try {

				// cameraImageUri was set to the capture file just before the camera launched, so
				// the photo is read from there.
				if (cameraImageUri != null && !"".equals(cameraImageUri)) {

					camUrl.clear();
					camUrl.add(cameraImageUri);
					// One entry is queued, and the first message starts the upload loop in the
					// handler.
					updateIconCount = camUrl.size();
					progess.show();
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		
		
		
		// The viewer returns both the deleted grid URIs (delIndex) and the deleted uploaded URLs
		// (delUrls), so both lists are pruned.
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {

			ArrayList<Uri> delList = data
					.getParcelableArrayListExtra("delIndex");
			
			ArrayList<String> delUrls = data.getStringArrayListExtra("delUrls");
			
			// Each deleted URL is removed from iamgeUrls; iterating backwards keeps the indexes
			// valid while removing.
			if (delUrls.size() > 0) {
				
				for (int urlIndex = 0; urlIndex < delUrls.size(); urlIndex++) {
					
					String delUrl = delUrls.get(urlIndex);
					
					//遍历原来图片
					for (int imageIndex = iamgeUrls.size() - 1; imageIndex >= 0; imageIndex--) {
						
						String iUrl = iamgeUrls.get(imageIndex);
						if (delUrl.equals(iUrl)) {
							
							iamgeUrls.remove(imageIndex);
						}
					}
					
				}
				
			}

			if (delList.size() > 0) {

				// The add tile is removed first so that only real pictures are matched. It is
				// appended again afterwards if fewer than three remain.
				if (paths.contains(addIconuri)) {

					paths.remove(addIconuri);
				}

				// 需要删除的图片
				for (int i = 0; i < delList.size(); i++) {

					Uri delUri = delList.get(i);

					// 查找包含的图片
					for (int j = paths.size() - 1; j >= 0; j--) {

						Uri uri = paths.get(j);

						if (delUri.equals(uri)) {

							paths.remove(uri);
						}
					}
				}

				if (paths.size() < 3) {

					paths.add(addIconuri);
				}

				// 没有图片时显示添加图片的图标
				if (paths.size() == 0) {

					paths.add(addIconuri);
				}

				picAdapter.clear();
				picAdapter.addAll(paths);
				picAdapter.notifyDataSetChanged();
			}

		}

		// 从相册选择的图片
		if (requestCode == REQUEST_SCAN_LOCALPICS && resultCode == RESULT_OK
				&& data != null) {
			// The picker handles its own uploads using the token it was given; the URLs it returns
			// are appended to iamgeUrls.
			ArrayList<Uri> selpaths = data
					.getParcelableArrayListExtra("selPaths");
			ArrayList<String> urls = data.getStringArrayListExtra("imageUrls");

			if (urls != null) {

				iamgeUrls.addAll(urls);
			}

			// The grid is rebuilt exactly as in the camera branch: drop the add tile, append the
			// picks, and re-add the tile only while under three.
			if (selpaths != null && selpaths.size() > 0) {

				// 如果有图片的话，且已经有一张图片的情况下，删除加图片的图标
				if (paths.size() == 1) {

					paths.clear();

				} else {

					paths.remove(paths.size() - 1);
				}

				if (selpaths.size() < 3) {

					paths.addAll(selpaths);
					paths.add(addIconuri);
				} else if (selpaths.size() == 3) {

					paths.addAll(selpaths);
				}

				if (paths.size() == 4) {

					paths.remove(paths.size() - 1);
				}

				picAdapter.clear();
				picAdapter.addAll(paths);
				picAdapter.notifyDataSetChanged();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	
	/**
	 * Dispatches by view identity. The two menu buttons act only when menuTag is "pic"; otherwise
	 * the bottom button closes the screen.
	 */
	@Override
	public void onClick(View v) {

		if (v == upMenuBtn) { // 拍照

			if ("pic".equals(menuTag)) {

				MobclickAgent.onEvent(mActivity, "goToCarm");
				menuView.setVisibility(View.GONE);

				// A file path is derived from the current cameraImageUri, and cameraImageUri is
				// replaced with that file's URI, so the camera writes the photo where
				// onActivityResult reads it.
				String newFilePath = MediaStorageUtils
						.generateBasePNGFilePath(cameraImageUri);
				File f = new File(newFilePath);
				cameraImageUri = Uri.fromFile(f);

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

				startActivityForResult(intent, REQUEST_CAMERA);

			}

		} else if (v == botMenuBtn) { // 相册

			if ("pic".equals(menuTag)) {

				MobclickAgent.onEvent(mActivity, "goToPhotos");
				menuView.setVisibility(View.GONE);

				Intent intent = new Intent(this,
						ScanLocalPicsActivity.class);
				
				ArrayList<Uri> tempPaths = new ArrayList<Uri>();
				tempPaths.addAll(paths);
				
				if (tempPaths.contains(addIconuri)) {
					
					tempPaths.remove(addIconuri);
				}
				
				// Only the remaining capacity is offered. Example: two real pictures give
				// maxNeedCounts 3 - 2 = 1.
				intent.putExtra("maxNeedCounts",3-tempPaths.size());
				intent.putExtra("imageToken", imageToken);
				intent.putExtra("isFromOrder", true);
				
				startActivityForResult(intent, REQUEST_SCAN_LOCALPICS);

			}else{
				
				mActivity.finish();
			}

		} else if (v == cancelMenuBtn) { // 取消

			menuView.setVisibility(View.GONE);

		} else if (v == goBack) {

			// Hides the soft keyboard before closing, if a decor view exists.
			View keyView = getWindow().peekDecorView();
			if (keyView != null) {

				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
			}
			finish();

		}else if (v==menuView) {
			
			menuView.setVisibility(View.GONE);
			
		}else if (v==applyBtn) {
			
			
			 // The empty check runs before any parsing, so an empty field only shows a toast and
			 // sends nothing.
			 fee = priceEdit.getText().toString().trim();
			 
			 if (fee==null||"".equals(fee)) {
				
				 Toast.makeText(mActivity, "请填写退款金额", Toast.LENGTH_SHORT).show();

			}else{
				
				// Both amounts are converted to whole cents before comparing. Example: "12.5"
				// becomes 1250, and an orderFee of "10" becomes 1000, so 1250 is rejected.
				int intFee = (int) Math.round(Double.parseDouble(fee)*100);
				int intOrderFee = (int) Math.round(Double.parseDouble(orderFee)*100);
				
				//判断退款金额不能大于订单实付金额
				if (intFee>intOrderFee) {

					// When the amount is too high, the field is reset to the order's paid amount,
					// formatted from cents by PriceUtil.
					Long lTotelPrice = (long) intOrderFee;

					String totelPrice = PriceUtil.formatToPrice(lTotelPrice);
					
					priceEdit.setText(totelPrice);
					
					Toast.makeText(mActivity, "您最多只能申请订单实付金额", Toast.LENGTH_SHORT).show();

				}else{
					
					describe = desEdit.getText().toString().trim();
					
					int priceFee = (int) Math.round(Double.parseDouble(fee)*100);
					
					// From here on fee holds cents, so "12.5" is sent and signed as "1250".
					fee = String.valueOf(priceFee);
							
					// 图片地址用逗号分割
					String imageString = "";
					// Each URL is followed by a comma. Example: keys k1 and k2 give "k1,k2,", and
					// no pictures give "".
					for (int i = 0; i < iamgeUrls.size(); i++) {
						String imageUrl = iamgeUrls.get(i);

						imageString = imageString + imageUrl + ",";
					}
						
					// The reason is only set by the reason spinner, so the request is blocked
					// until a non-prompt reason is chosen.
					if (reason==null||"".equals(reason)) {

						Toast.makeText(mActivity, "请选择退款原因", Toast.LENGTH_SHORT).show();

					}else{
						
						applyOrder(orderNum, imageString);
					}
				}
			}
			
				
		}
	}

	/**
	 * camUrl is the upload queue read by the handler, and updateIconCount is its length when the
	 * loop starts.
	 */
	private ArrayList<Uri> camUrl;
	private Uri cameraImageUri;

	private int updateIconCount;
	ArrayList<Uri> updatePaths;

	private static String IMAGE_PATH;

	private UploadManager uploadManager;
	/**
	 * Holds each uploaded key or http URL; it feeds the images parameter and is passed to the
	 * viewer.
	 */
	private List<String> iamgeUrls;
	static {

		// Built once per process: a directory under external storage named tordetra/images/ plus a
		// fresh random UUID.
		IMAGE_PATH = IMAGE_PATH = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator
				+ "tordetra"
				+ File.separator
				+ "images"
				+ File.separator
				+ UUID.randomUUID().toString()
				+ File.separator;
	}

	// 到七牛云上传
	private void qiniuUpLoadImage(String qnToken, String imagePath,
			final String key) {

		Log.i("上传文件名", key);
		// The completion callback advances nowIconIndex, records the key and posts the next
		// message, which continues the handler loop.
		uploadManager.put(imagePath, key, qnToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject res) {
						// res包含hash、key等信息，具体字段取决于上传策略的设置
						Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
						nowIconIndex++;
						iamgeUrls.add(key);

						handler.sendEmptyMessage(0);
					}
				}, null);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	/**
	 * Both tasks parse the reply as JSON and read code and message; any code other than "success"
	 * only shows the message.
	 */
	@Override
	public void requestCompleted(String task_name, Object params) {
		
		if (TaskName.GET_IMAGR_TOKEN.equals(task_name)) {
			
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(params.toString());
			
			String code = json.getString("code");
			String message = json.getString("message");
			
			// The token is stored before code is checked, so a failed reply still overwrites
			// imageToken with whatever model holds.
			imageToken = json.getString("model");
			
			if (!"success".equals(code)) {
				
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		
		if (TaskName.APPLY_ORDER.equals(task_name)) {
			
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(params.toString());
			
			String code = json.getString("code");
			
			String message = json.getString("message");
			
			if (!"success".equals(code)) {
				
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				
			}else{
				
				// On success the caller receives result code infoRefund with refundCode "ok", and
				// the screen closes.
				Intent i = new Intent();
				i.putExtra("refundCode", "ok");
				setResult(infoRefund, i);
				mActivity.finish();
			}
			
			
		}

	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

	/**
	 * A grid tap first hides the keyboard. The add tile then opens the gallery picker, and a real
	 * picture opens DelPicsActivity for viewing or deleting.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			View keyView = getWindow().peekDecorView();
			if (keyView != null) {

				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
			}

			// The add tile is the only entry with the android.resource scheme, because real
			// pictures come from files, the camera or http URLs.
			if (paths.get(position).getScheme().equals("android.resource") ) {

				Intent intent = new Intent(ApplyOrderActivity.this,
						ScanLocalPicsActivity.class);

				ArrayList<Uri> tempPaths = new ArrayList<Uri>();
				tempPaths.addAll(paths);
				
				if (tempPaths.contains(addIconuri)) {
					
					tempPaths.remove(addIconuri);
				}

				// 最多选择图片个数
				intent.putExtra("imageToken", imageToken);
				intent.putExtra("extra_span_count", 3);
				intent.putExtra("extra_pick_mode", 2);
				intent.putExtra("extra_show_gif", false);
				intent.putExtra("extra_check_image", false);
				intent.putExtra("extra_cursor_loader", true);
				// As in onClick, the picker may return at most three minus the number of real
				// pictures.
				intent.putExtra("maxNeedCounts", 3 - tempPaths.size());
				intent.putExtra("imageToken", imageToken);
				intent.putExtra("isFromOrder", true);

				startActivityForResult(intent, REQUEST_SCAN_LOCALPICS);

			} else {

				// 查找则跳转大图浏览界面
				Intent intent = new Intent(ApplyOrderActivity.this,
						DelPicsActivity.class);

				// The add tile is always last in paths, so removing it leaves the positions of the
				// real pictures unchanged and index still points at the tapped picture.
				ArrayList<Uri> tempPaths = new ArrayList<Uri>();
				tempPaths.addAll(paths);
				
				if (tempPaths.contains(addIconuri)) {
					
					tempPaths.remove(addIconuri);
				}
				
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("paths", tempPaths);
				bundle.putStringArrayList("imageUrls", (ArrayList<String>) iamgeUrls);
				bundle.putInt("index", position);
				bundle.putString("tag", "apply");

				intent.putExtras(bundle);

				startActivityForResult(intent, REQUEST_SCAN);
			}

		}
	};


	/**
	 * Turns spinner positions into the codes sent to the backend. Position 0, the prompt, and
	 * unknown positions leave the current value unchanged.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

	

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
				
			if (parent == reFundTypeSpinner) {
				
			    // Position 1 means refund only and gives type "1"; position 2 means return goods
			    // and gives type "2".
			    if (position == 1) {
			    	
			    	type = "1";
				}else if (position == 2) {
					
					type = "2";
				}
			    
				
			}else if (parent==refundCaseSpinner) {
				
				// With status "1", positions 1 to 4 of caseList map to reasons "1" to "4".
				if ("1".equals(orderStatus)) {
					
					if (position == 1) {
				    	
				    	reason = "1";
					}else if (position == 2) {
						
						reason = "2";
					}else if (position == 3) {
						
						reason = "3";
					}else if (position == 4) {
						
						reason = "4";
					}
				    
				}else{
					
				    // For other statuses, positions 1 to 6 of unTakeCaseList map to "10", then "5"
				    // through "9". Example: position 3, the missing-items entry, sends reason "6".
				    if (position == 1) {
				    	
				    	reason = "10";
					}else if (position == 2) {
						
						reason = "5";
					}else if (position == 3) {
						
						reason = "6";
					}else if (position == 4) {
						
						reason = "7";
					}else if (position == 5) {
						
						reason = "8";
					}else if (position == 6) {
						
						reason = "9";
					}
				}
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

	
	}
}
