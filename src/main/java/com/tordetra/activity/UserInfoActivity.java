/*
 * Lets the signed-in user edit nickname, sex, birthday, phone and avatar, starting from the values
 * held in the session and posting the result to the user-info endpoint. An avatar change runs as a
 * chain: a tap on the head shows a picker overlay, the camera or gallery result goes to the system
 * crop action, the cropped bitmap is saved to external storage, an upload token is requested, and
 * then the file is uploaded. Only a successful upload sets headKey. All network replies come back
 * through requestCompleted or requestEndedWithError, told apart by task name. The confirm button
 * validates the nickname and posts the edit; a success reply is broadcast, written to the session
 * and closes the screen.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.adapter.NumericWheelAdapter;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.FileUtils;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.talbetra.view.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tordetra.bean.User;
import com.tordetra.contents.TaskName;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 个人信息编辑
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley {
	/**
	 * Self reference used as the Context for toasts and finish calls made from listeners and
	 * callbacks.
	 */
	private UserInfoActivity mActivity;
	private ImageView goBack;
	private CircleImageView headIcon;
	private RelativeLayout selectHeadView;
	/**
	 * Static queue replaced on every onCreate and stopped in onDestroy; the three request helpers
	 * below all send through it, so they must run between those two calls.
	 */
	public static RequestQueue mRequestQueue;
	private EditText nickEdit;
	private EditText phoneEdit;
	private CheckBox manBox;
	private CheckBox girlBox;
	private MyTextView comBtn;
	private MyTextView carmer;
	private MyTextView file;
	private Button cancelBtn;
	/**
	 * Loader options that show the default head drawable while loading, on failure and for an
	 * empty avatar URI, caching in memory and on disk.
	 */
	private DisplayImageOptions options;
	/**
	 * Built once in onCreate with the chunked-upload configuration and reused by each
	 * qiniuUpLoadImage call.
	 */
	private UploadManager uploadManager;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: 1 for camera
	 * capture, 2 for gallery pick, 3 for the crop result.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared with resultCode; 0 is the value of Activity.RESULT_CANCELED, so a cancelled camera,
	 * gallery or crop screen is ignored.
	 */
	public static final int NONE = 0;
	/**
	 * Loading dialog shown only while an avatar token is fetched and uploaded; cancelled on token
	 * failure, on any network error and when the upload completes.
	 */
	private ProgressDialog progess;

	/**
	 * Cropped bitmap kept from the crop result until the upload succeeds, when it is put into
	 * headIcon.
	 */
	private Bitmap headBitmap;
	/**
	 * Sent as the op query value of the image token request.
	 */
	private String tag = "1";

	/**
	 * Key of the last successfully uploaded avatar; it stays as initialised unless an upload
	 * completes, and is passed as userAvatar on both update paths.
	 */
	private String headKey = "";
	/**
	 * Path returned by savePhotoToSDCard; the upload reads it, so it must be set before
	 * getImageToken runs.
	 */
	private String imagePath;
	/**
	 * Either "1" or "2", kept in step with the two check boxes and sent as userSex.
	 */
	private String sexTag = "1";

	private RelativeLayout birthBtn;
	private RelativeLayout selectBirthdayView;
	private MyTextView birthdayCancel;
	private MyTextView birthdaySet;
	private MyTextView birthdayTv;

	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private NumericWheelAdapter day_adapter = null;

	/**
	 * Set only by the birthday wheel's confirm button, in the spaced "YYYY- MM- DD" form, and read
	 * only by the phone-verification reply path.
	 */
	private String birthday;

	/**
	 * Built once when the class loads, with a random UUID folder, so every instance in the process
	 * saves head.png into the same folder and each save overwrites the last.
	 */
	private static String IMAGE_PATH = Environment.getExternalStorageDirectory().toString()
						+ File.separator
						+ "tordetra"
						+ File.separator
						+ "images"
						+ File.separator
						+ UUID.randomUUID().toString()
						+ File.separator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		mActivity = this;
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.user_def_head)
				.showImageOnFail(R.mipmap.user_def_head)
				.showImageOnLoading(R.mipmap.user_def_head).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		Configuration config = new Configuration.Builder()
				.chunkSize(256 * 1024) // 分片上传时，每片的大小
				.putThreshhold(512 * 1024) // 启用分片上传阀值
				.connectTimeout(10) // 链接超时（秒）
				.responseTimeout(60) // 服务器响应超时（秒）
				.recorder(null) // recorder分片上传时，已上传片记录器
				.recorder(null, null) // keyGen
				.zone(Zone.zone0) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
				.build();

		// 重用uploadManager。一般地，只需要创建一个uploadManager对象
		uploadManager = new UploadManager(config);
		initView();
		// The dialog is created and cancelled at once so it exists, hidden, until getImageToken
		// shows it.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.cancel();

	}

	private void initView() {
		// One typeface loaded from assets is applied to the nickname field, the phone field and
		// the cancel button.
		Typeface type = Typeface.createFromAsset(getAssets(), "font/fzltxhjw.TTF");
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		headIcon = (CircleImageView) findViewById(R.id.me_head);
		headIcon.setOnClickListener(this);

		imageLoader.displayImage(session.getUserAvatar(), headIcon, options);

		nickEdit = (EditText) findViewById(R.id.nick_edit);
		nickEdit.setTypeface(type);
		nickEdit.setText(session.getUserName());
		manBox = (CheckBox) findViewById(R.id.man_check);
		// Male is the default; the session checks below override it for sex 1 or 2, and any other
		// value leaves male checked with both boxes enabled and sexTag at "1".
		manBox.setChecked(true);
		girlBox = (CheckBox) findViewById(R.id.woman_check);
		girlBox.setChecked(false);

		// The checked box is disabled so the user can't clear it, which makes the pair behave like
		// radio buttons. These calls run before the listeners are attached, so they don't fire
		// them.
		if (session.getUserSex() == 1) {
			manBox.setChecked(true);
			manBox.setEnabled(false);
			girlBox.setEnabled(true);
			girlBox.setChecked(false);
			sexTag = "1";
		} else if (session.getUserSex() == 2) {
			girlBox.setChecked(true);
			manBox.setChecked(false);
			manBox.setEnabled(true);
			girlBox.setEnabled(false);
			sexTag = "2";
		}

		birthBtn = (RelativeLayout)findViewById(R.id.birthday_view);
		birthBtn.setOnClickListener(this);
		birthdayTv = (MyTextView)findViewById(R.id.birthday);

		String birthdayStr = session.getUserBirthday();
		// Needs at least 8 characters, with the year at 0–4, the month at 5–7 and the day from 8
		// on; for example, "1990-05-17" is shown as "1990- 05- 17".
		if(birthdayStr != null && !"".equals(birthdayStr)){
			String birth = birthdayStr.substring(0,4) + "- " + birthdayStr.substring(5,7) +"- "+ birthdayStr.substring(8,birthdayStr.length());
			birthdayTv.setText(birth);
		}else{
			birthdayTv.setText("");
		}



		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		phoneEdit.setTypeface(type);
		phoneEdit.setText(session.getUserPhone());
		// Phone editing is blocked only for the "normal" login flag.
		if("normal".equals(session.loginFlag())){
			phoneEdit.setEnabled(false);
		}else{
			phoneEdit.setEnabled(true);
		}

		selectHeadView = (RelativeLayout) findViewById(R.id.select_phone_view);
		selectHeadView.setVisibility(View.GONE);
		selectHeadView.setOnClickListener(this);
		comBtn = (MyTextView) findViewById(R.id.com_btn);
		comBtn.setOnClickListener(this);
		
		carmer = (MyTextView) findViewById(R.id.carmer);
		carmer.setOnClickListener(this);
		file = (MyTextView) findViewById(R.id.file);
		file.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setTypeface(type);
		cancelBtn.setOnClickListener(this);

		// Checking male disables it, enables female and clears female; male going unchecked does
		// nothing.
		manBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							manBox.setEnabled(false);
							girlBox.setEnabled(true);
							girlBox.setChecked(false);
							sexTag = "1";
						}
					}
				});

		// Checking female clears male first, which fires the male listener with false (a no-op),
		// and then locks female.
		girlBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						manBox.setChecked(false);
						sexTag = "2";
						manBox.setEnabled(true);
						girlBox.setEnabled(false);
							}
					}
				});


		WheelView year = (WheelView)findViewById(R.id.year);
		year.setLabel(" 年");
		WheelView month = (WheelView)findViewById(R.id.month);
		month.setLabel(" 月");
		WheelView day = (WheelView)findViewById(R.id.day);
		day.setLabel(" 日");

		// The wheels offer years 1955 to 2015, months 1 to 12 and days 1 to 31; no per-month day
		// limit is applied.
		year_adapter = new NumericWheelAdapter(1955, 2015);
		month_adapter = new NumericWheelAdapter(1, 12);
		day_adapter = new NumericWheelAdapter(1, 31);

		Calendar c = Calendar.getInstance();
		int curYeah = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH);
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		year.setAdapter(year_adapter);
		// Wheel positions are indexes into the adapters. The year 2010 is index 55. Calendar.MONTH
		// counts from 0, so May (4) lands on index 4, which holds month 5. Day 17 is index 16.
		year.setCurrentItem(curYeah - 1955);

		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);

		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay-1);

		selectBirthdayView = (RelativeLayout)findViewById(R.id.select_birthday_view);
		selectBirthdayView.setOnClickListener(this);
		selectBirthdayView.setVisibility(View.GONE);
		birthdayCancel = (MyTextView)findViewById(io.rong.imkit.R.id.btn_cancel);
		birthdayCancel.setOnClickListener(this);
		birthdaySet = (MyTextView)findViewById(R.id.btn_set);
		birthdaySet.setOnClickListener(this);

	}


	/**
	 * Posts an empty body with op, token and user id in the query string; the reply carries the
	 * upload token in model and is handled in requestCompleted.
	 */
	private void getImageToken() {
		progess.show();
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		String request_url = "https://api.shop.example/user_info.html?op=" + tag
						+ "&token=" + token + "&s=1&userId=" + userId;
		VolleyRequest.JSONRequestPost(TaskName.GET_IMAGR_TOKEN,
				mRequestQueue, request_url, ChangeUtil.Map2Json(map), this);
	}

	/**
	 * Builds the body from a TreeMap, so the keys go out sorted, and posts it as a string request;
	 * the reply is parsed in the UPDATE_USER branch.
	 */
	private void updateUser(String userId, String userSex, String birthday, String userName,
							String userAvatar, String userPhone,String token) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId);
		map.put("userSex", userSex);
		map.put("birthday",birthday);
		map.put("userName", userName);
		map.put("userAvatar", userAvatar);
		map.put("userPhone", userPhone);
		map.put("token",token);
		String op = "editInfo";

		String request_url = "https://api.shop.example/user_info.html?op=" + op + "&s=1";
		VolleyRequest.StringRequestPost(TaskName.UPDATE_USER,
				mRequestQueue, request_url, ChangeUtil.Map2Json(map), this);
	}
	/**
	 * Asks the server to verify a mobile number; a success reply continues into updateUser with
	 * the current form values.
	 */
	private void verPhone(String phoneNum){
		TreeMap<String, String> map = new TreeMap<String, String>();
		String request_url = "https://api.shop.example/verify_mobile.html?op=verify&mobile="+phoneNum;
		VolleyRequest.JSONRequestPost(TaskName.VERIFY_PHONE,
				mRequestQueue, request_url, ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Each reply is a JSON object with code, message and model; any code other than "success"
		// shows message as a toast and stops.
		if (TaskName.GET_IMAGR_TOKEN.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			String imageToken = json.getString("model");
			if (!"success".equals(code)) {
				progess.cancel();
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// On success the token starts the upload, and the dialog stays open until the upload
			// callback.
			qiniuUpLoadImage(imageToken);
		}
		if (TaskName.UPDATE_USER.equals(task_name)) {
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				return;
			}
			// On success the returned user goes out in an "updateUser" broadcast with its avatar
			// URL and name, replaces the session copy, and the screen closes.
			MobclickAgent.onEvent(this, "updateOk");
			String commStr = json.getString("model");
			User user = JSON.parseObject(commStr, User.class);
			Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent("updateUser");
			mIntent.putExtra("headUrl",user.getUserAvatar());
			mIntent.putExtra("userName",user.getUserName());
			sendBroadcast(mIntent);

			session.updateUser(user.getUserId(), user.getUserName(),
					user.getUserSex(), user.getUserBirthday(),
					user.getUserAvatar(), user.getUserScore(), user.getUserPhone(),user.isNewPeople());
			mActivity.finish();
		}
		if (TaskName.VERIFY_PHONE.equals(task_name)){
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			if (!"success".equals(code)) {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}else{
				String userId = String.valueOf(session.getUserId());
				String token = session.getToken();
				String nickName = nickEdit.getText().toString().trim();
				String phone = phoneEdit.getText().toString().trim();
				// Unlike the confirm button, this path sends the birthday field: the wheel choice
				// with its spaces, or null if the wheel was never confirmed.
				updateUser(userId, sexTag, birthday, nickName, headKey, phone, token);
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// One handler serves all three tasks; it also hides the dialog, which only shows during
		// the token and upload steps.
		progess.cancel();
		Toast.makeText(mActivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击取消按钮
		if (resultCode == NONE)
			return;
		// The camera case comes before the data null check because the capture is written to
		// temp.jpg and read from that file, not from data; the file then goes to the crop action.
		switch (requestCode) {
		case PHOTOHRAPH:
			// 设置文件保持路径
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			System.out.println("------------------------"+picture.getPath());
			String path = picture.getPath();
			startPhotoZoom(Uri.fromFile(picture));
			break;
		case PHOTORESOULT:
		}
		// Gallery and crop results need data, which carries the picked URI or the cropped bitmap.
		if (data == null)
			return;
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop was asked to return data, so the 64 by 64 bitmap arrives in the "data"
				// extra.
				headBitmap = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				headBitmap.compress(Bitmap.CompressFormat.JPEG, 40,stream);
				// Saves the bitmap and, only when a path comes back, starts the token request that
				// leads to the upload.
				imagePath = savePhotoToSDCard(headBitmap);
				if (imagePath != null) {
					getImageToken();
				}
				// Hides the picker overlay and shows the confirm button whether or not the save
				// worked.
				selectHeadView.setVisibility(View.GONE);
				comBtn.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 调用系统剪切
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop action for a square 64 by 64 crop of the given image, returned
		// inline; the result comes back as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @return 保存的文件路径，失败时为null
	 */
	private String savePhotoToSDCard(Bitmap bitmap) {
		// Returns null when external storage is missing, when the file can't be created, or when
		// flushing or closing the stream throws.
		String newFilePath = null;
		// 判断内存卡是否可用，可用则进行存储
		if (FileUtils.isSdcardExist()) {
			FileUtils.createDirFile(IMAGE_PATH);
			String fileName = "head.png";
			newFilePath = IMAGE_PATH + fileName;
			File file = FileUtils.createNewFile(newFilePath);
			if (file != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(newFilePath);
					// PNG is lossless, so the quality value 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.flush();
							out.close();
						}
					} catch (IOException e) {
						newFilePath = null;
					}
				}
			} else {
				newFilePath = null;
			}
		}
		return newFilePath;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Start and end calls pair up so analytics record time spent on this page.
		MobclickAgent.onPageStart("UserInfoActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserInfoActivity");
	}

	@Override
	protected void onDestroy() {
		// Stops the static queue's dispatchers when the screen is destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Taps are told apart by comparing the view with the stored widget fields.
		if (v == goBack) {
			mActivity.finish();

		} else if (v == headIcon) {
			MobclickAgent.onEvent(this, "changeHead");
			// The keyboard is hidden before the overlay opens so it doesn't cover the picker.
			View view = getWindow().peekDecorView();
			if(view != null){
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			selectHeadView.setVisibility(View.VISIBLE);

		} else if (v == selectHeadView) {
			selectHeadView.setVisibility(View.GONE);

		} else if (v == file) {
			// This button launches the camera and has it write to temp.jpg on external storage,
			// the same file the PHOTOHRAPH case reads.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			System.out.println("============="+Environment.getExternalStorageDirectory());
			startActivityForResult(intent, PHOTOHRAPH);
		}else if(v == cancelBtn){
			MobclickAgent.onEvent(this, "cancelHead");
			selectHeadView.setVisibility(View.GONE);
		}else if(v == carmer){
			// This button opens the gallery picker; its URI comes back as PHOTOZOOM and is sent on
			// to crop.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
					null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTOZOOM);
		}else if(v == birthBtn){
			MobclickAgent.onEvent(this, "changeBirthday");
			View view = getWindow().peekDecorView();
			if(view != null){
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			selectBirthdayView.setVisibility(View.VISIBLE);

		}else if(v == selectBirthdayView){
			selectBirthdayView.setVisibility(View.GONE);
		}else if(v == birthdayCancel){
			selectBirthdayView.setVisibility(View.GONE);
		}else if(v == birthdaySet){
			selectBirthdayView.setVisibility(View.GONE);
			// Builds the birthday from the strings the three adapters return from getValues,
			// padding one-digit months and days: year 1990, month 5 and day 7 give "1990- 05- 07".
			String mYear = year_adapter.getValues();
			String mMonth =	month_adapter.getValues();
			int mm = Integer.parseInt(mMonth);
			if(mm < 10){
				mMonth = "0"+mMonth;
			}
			String mDay = day_adapter.getValues();
			int mmD = Integer.parseInt(mDay);
			if(mmD < 10){
				mDay = "0"+mDay;
			}
			birthday = mYear+"- "+mMonth+"- "+mDay;

			birthdayTv.setText(birthday);
		}else if (v == comBtn) {
			// Only the trimmed nickname is checked, and it must be 1 to 10 characters; the phone
			// and birthday go out unchecked.
			MobclickAgent.onEvent(this, "changeUserInfo");
			String userId = String.valueOf(session.getUserId());
			String token = session.getToken();
			String nickName = nickEdit.getText().toString().trim();
			String mbirthday = birthdayTv.getText().toString().replace(" ", "");
			if (nickName == null || "".equals(nickName)) {
				Toast.makeText(mActivity, "昵称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (nickName != null && nickName.length() > 10) {
				Toast.makeText(mActivity, "昵称长度不能大于10", Toast.LENGTH_SHORT).show();
				return;
			}

				// Sends the date shown in birthdayTv without its spaces, so "1990- 05- 17" goes as the
				// stored form "1990-05-17": the stored value or the last wheel choice. userPhone is
				// the phone in phoneEdit.
				updateUser(userId, sexTag, mbirthday, nickName, headKey, phoneEdit.getText().toString().trim(),token);


		}
	}

	/**
	 * Uploads the saved file under a fresh "avatar" plus UUID key, using the token from the
	 * server.
	 */
	private void qiniuUpLoadImage(String qnToken) {
		String key = "avatar" + UUID.randomUUID().toString();
		Log.i("上传文件名", key);
		// 重用uploadManager。一般地，只需要创建一个uploadManager对象
		uploadManager.put(imagePath, key, qnToken,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
						Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
						// A null or non-OK response info counts as failure, and headKey keeps its
						// earlier value.
						if (info == null || !info.isOK()) {
							progess.cancel();
							Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// Only here does headKey change, so a later confirm sends the new avatar
						// key, and the preview switches to the cropped bitmap.
						headKey = key;
						headIcon.setImageBitmap(headBitmap);
						progess.cancel();
					}
				}, null);
	}

}
