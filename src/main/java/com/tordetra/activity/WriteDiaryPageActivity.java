/*
 * Composes a diary entry from text and a grid of picture URIs. When the picture count is below
 * five, the grid ends with an add placeholder, and the handlers drop the last entry whenever the
 * list reaches six. On creation it asks the server for an image upload token and then loads a
 * draft by id, on either success or error; only that draft step attaches the grid adapter and
 * click listener. Pictures come from a picker activity that returns already-uploaded URL strings,
 * or from the camera, whose file is resized and uploaded to Qiniu one at a time by a Handler loop.
 * The strings in iamgeUrls are comma-joined and posted, either to publish (status "3") or to save
 * a draft (status "1"). paths (grid URIs) and iamgeUrls (strings sent) are kept in step by the
 * result handlers.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.FileUtils;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.MediaStorageUtils;
import com.talbetra.util.SystemUtil;
import com.talbetra.view.MyButton;
import com.talbetra.view.MyEditText;
import com.talbetra.view.MyGridView;
import com.talbetra.view.MyTextView;
import com.tordetra.adapter.DiaryPicAdapter;
import com.tordetra.bean.DiaryInfo;
import com.tordetra.bean.DraftNote;
import com.tordetra.contents.TaskName;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

public class WriteDiaryPageActivity extends BaseActivity implements View.OnClickListener,ISupportVolley{
private MyEditText diaryTv;
private MyGridView gridView;
private RelativeLayout menuView;
private MyTextView upMenuBtn;
private MyTextView botMenuBtn;
/**
 * Grid contents in display order; when present, addIconuri is the last entry.
 */
private ArrayList<Uri> paths;
private ImageView goBack;
/**
 * Picture URIs handed in through the intent extras; they are merged into paths once the draft
 * response or its error arrives.
 */
private ArrayList<Uri> selpaths;
private String menuTag;
private ImageView sendDiary;
/**
 * Static so other code can reach it; ownRequestQueue keeps this instance's own queue for
 * onDestroy.
 */
public static RequestQueue mRequestQueue;
private RequestQueue ownRequestQueue;
private MyButton cancelMenuBtn;
private UploadManager uploadManager;
/**
 * Upload token from the GET_IMAGR_TOKEN response; used for camera uploads and passed to the
 * picker.
 */
private String imageToken;
private Uri cameraImageUri;
/**
 * android.resource URI of the add drawable; onItemClick recognises it by that scheme.
 */
private Uri addIconuri;
private List<String> tempQUris;
private ProgressDialog progess;
/**
 * Number of camUrl entries the Handler loop must finish, compared with nowIconIndex; the send
 * paths also set it to iamgeUrls.size() to reject an empty list.
 */
private int updateIconCount;
private Handler handler;
private static String IMAGE_PATH = "";
static{
	// A random UUID directory is chosen once per class load, so each process run writes under a
	// fresh folder.
	IMAGE_PATH = Environment.getExternalStorageDirectory().toString()
			+ File.separator + "tordetra" + File.separator + "images"
			+ File.separator + UUID.randomUUID().toString() + File.separator;
}

/** 是否获得授权 **/
public static final int	REQUEST_CODE_ASK_CALL_PHONE = 123;
/** 拍照 **/
public static final int REQUEST_CAMERA = 2;
/** 从本地图片选择 **/
public static final int REQUEST_SCAN_LOCALPICS = 3;
/** 选择图片界面 **/
public static final int REQUEST_SCAN = 4;
private WriteDiaryPageActivity mActivity;
private DiaryPicAdapter picAdapter;
ArrayList<Uri> updatePaths;
/**
 * Index into camUrl of the next picture to upload; it is set back to 0 when the send response
 * arrives.
 */
private int nowIconIndex = 0;
private DraftNote draftNote;
private String imageListStr = "";
/**
 * "3" means publish and "1" means save as draft; onClick sets it before each send.
 */
private String status = "3";
private int draftId = 0;
private String rush;
/**
 * Result code returned to the caller when a send without a returned DiaryInfo finishes from a
 * draft or a "yes" rush.
 */
private int draftCom = 4000;
private boolean isSend = false;
private boolean isDraft = false;
/**
 * URL strings or upload keys that are joined into the images parameter; their count limits how
 * many more pictures the picker may return.
 */
private ArrayList<String> iamgeUrls;
/**
 * Camera picture URIs waiting for the Handler upload loop.
 */
private ArrayList<Uri> camUrl;
/**
 * Draft image URIs; any URIs the picker returns are removed from it.
 */
private List<Uri> tempUriForD = new ArrayList<>();

/**
 * 保存图片到本地
 * @param bm
 * @param index
 */
@SuppressWarnings("unused")
private String savePhotoToSDCard(Bitmap bm,int index) {
	// Returns null when there is no SD card or the file cannot be created. Example: index 2 gives
	// "2update.png" under IMAGE_PATH. A FileNotFoundException still reaches the final return with
	// the path; only a failed flush or close returns null, because the return in finally replaces
	// the one in try.
	if (FileUtils.isSdcardExist()) {
    FileUtils.createDirFile(IMAGE_PATH);
    String fileName = String.valueOf(index)+"update.png";
    //图片名字
    String imageFilePath = IMAGE_PATH + fileName;
	File pfile = FileUtils.createNewFile(imageFilePath);
	if(pfile==null)
	return	null;
    FileOutputStream fos = null;
    try {
        fos = new FileOutputStream(imageFilePath);
        //压缩
        bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        return imageFilePath;
    } catch (FileNotFoundException e) {
        e.printStackTrace();
    } finally {
        try {
            if (fos!=null) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
        	return null;
        }
    }
    return imageFilePath;
}
return null;
}
/**
 * 将图片uri转化为Bitmap
 */
private Bitmap getBitmapFromUri(Uri uri) {
	  // Any failure to decode is printed and yields null, so callers must check the result.
	  Bitmap bitmap = null;
      try {
          //将路径转化为图片
          bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
      } catch (Exception e) {
          e.printStackTrace();
      }
      return bitmap;
}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.write_diary_page_activity);
		mActivity = this;
		//camyrl用来存放相机图片的路径
		camUrl = new ArrayList<>();
		//iamgeUrls用来存放图片地址
		iamgeUrls = new ArrayList<>();
		selpaths = new ArrayList<>();
		// Extras: draftId, rush, isDraft, and selPaths with its imageUrls list, which are read
		// only together.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			draftId = bundle.getInt("draftId");
			rush = bundle.getString("rush");
			if (bundle.containsKey("selPaths")) {
				selpaths = (ArrayList<Uri>) bundle.get("selPaths");
				iamgeUrls = bundle.getStringArrayList("imageUrls");
			}
			isDraft = bundle.getBoolean("isDraft");
			draftId = bundle.getInt("draftId");
		}
		// The dialog is created and then cancelled so it starts hidden; later steps only call show
		// and cancel on it.
		progess = SystemUtil.createLoadingDialog(this, "");
		progess.cancel();
		mRequestQueue = Volley.newRequestQueue(this);
		ownRequestQueue = mRequestQueue;
		Configuration config = new Configuration.Builder()
        .chunkSize(256 * 1024)  //分片上传时，每片的大小
        .putThreshhold(512 * 1024)  // 启用分片上传阀值
        .connectTimeout(10) // 链接超时，单位秒
        .responseTimeout(60) // 服务器响应超时，单位秒
        .recorder(null)  // recorder分片上传时，已上传片记录
        .recorder(null, null)  // keyGen 分片上传时，生成标识符，用于片记录信息的保存
        .zone(Zone.zone0) // 设置区域
        .build();
		uploadManager = new UploadManager(config);
		// Each message either finishes the upload loop or handles camUrl at nowIconIndex, so one
		// message moves the loop by one picture.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Finished: merges camUrl into paths. A single-entry list is cleared; otherwise
				// the last entry (the placeholder) is dropped. The camera items are appended, and
				// the placeholder is re-added below five. Example: [a, b, +] with camUrl [c]
				// becomes [a, b] and then [a, b, c, +].
				if(nowIconIndex==updateIconCount){
					progess.cancel();
					if(camUrl!=null&&camUrl.size()>0){
						if(paths.size()==1){
							paths.clear();
						}else{
							paths.remove(paths.size()-1);
						}
						if(camUrl.size()<5){
							paths.addAll(camUrl);
							paths.add(addIconuri);
						}else if(camUrl.size()==5){
							paths.addAll(camUrl);
						}
						if(paths.size()==6){
							paths.remove(paths.size()-1);
						}
						picAdapter.clear();
						picAdapter.addAll(paths);
						picAdapter.notifyDataSetChanged();
					}
		        }else{
		        Uri uri = camUrl.get(nowIconIndex);
		        String path = uri.toString();
		        // An http URI is already hosted, so it is recorded as is and the next message is
		        // sent with no upload.
		        if(path.startsWith("http")){
		        nowIconIndex++;
		        iamgeUrls.add(path);
		        handler.sendEmptyMessage(0);
		        }else{
		        // A local picture gets a resized PNG copy, which is uploaded under a random ".jpg"
		        // key; the upload callback sends the next message.
		        String newFilePath = MediaStorageUtils.generateBasePNGFilePath(uri);
		        MediaStorageUtils.revitionImageSize(uri, newFilePath);
				String key = UUID.randomUUID().toString()+".jpg";
				qiniuUpLoadImage(imageToken,newFilePath,key);
		        }
		}
			}
		};
		initView();
		getImageToken();
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		// No adapter is attached here; that waits for the draft response or its error.
		tempQUris = new ArrayList<>();
		gridView = (MyGridView) findViewById(R.id.pic_list);
		diaryTv = (MyEditText) findViewById(R.id.diary_tv);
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
		sendDiary = (ImageView) findViewById(R.id.send_diary);
		sendDiary.setOnClickListener(this);
		picAdapter = new DiaryPicAdapter(this);
		paths = new ArrayList<>();
		addIconuri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
				+"://"+getResources().getResourcePackageName(R.drawable.add_pic_draw)
				+"/"+getResources().getResourceTypeName(R.drawable.add_pic_draw)
				+"/"+getResources().getResourceEntryName(R.drawable.add_pic_draw));
			}
	/** 读取草稿箱数据方法 **/
	private void getDraftNote(int draftId){
		// The JSON body is empty; id, token and userId travel in the query string, and
		// requestCompleted handles the DRAFT_NOTE reply.
		TreeMap<String, String> map = new TreeMap<String, String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		VolleyRequest.JSONRequestPost(TaskName.DRAFT_NOTE, mRequestQueue,
				"https://api.diary.example/edit_note_detail.html"+"?id="+draftId+"&token="+token+"&s=1&userId="+userId,
				ChangeUtil.Map2Json(map), this);
	}
	/** 获取token **/
	private void getImageToken(){
		// op=1 in the query asks for the upload token, which the reply carries in its model field.
		TreeMap<String, String> map = new TreeMap<String,String>();
		String userId = String.valueOf(session.getUserId());
		String token = session.getToken();
		VolleyRequest.JSONRequestPost(TaskName.GET_IMAGR_TOKEN, mRequestQueue,
				"https://api.diary.example/user_info.html"+"?op=1&token="+token+"&s=1&userId="+userId, ChangeUtil.Map2Json(map),this);
	}
	/** 发布日记方法 **/
	private void sendDiary(String con,String pics,String status){
		// "edit" with the draft id is used only when isDraft is set and draftId is non-zero;
		// otherwise a new note is added. pics arrives comma-joined with a trailing comma.
		TreeMap<String, String> map = new TreeMap<>();
		int userId = session.getUserId();
		String token = session.getToken();
		//判断当前是否为草稿箱继续发布和直接发布草稿箱
		if(isDraft&&draftId!=0){
			map.put("op", "edit");
			map.put("id", String.valueOf(draftId));
		}else{
			map.put("op", "add");
		}
		map.put("s", "1");
		map.put("userId", String.valueOf(userId));
		map.put("description", con);
		map.put("status", status);
		map.put("images", pics);
		map.put("token", token);
		VolleyRequest.StringRequestPost(TaskName.SEND_DIARY, mRequestQueue,
				"https://api.diary.example/save_note.html",
				ChangeUtil.Map2Json(map), this);
	}
	@Override
	public void requestStarted(String task_name) {
	}
	@SuppressWarnings("unchecked")
	@Override
	public void requestCompleted(String task_name, Object params) {
		if(TaskName.DRAFT_NOTE.equals(task_name)){
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			json.getString("message");
			// Any code other than "success", for example when there is no draft, falls back to the
			// passed-in pictures only.
			if(!"success".equals(code)){
				showPicturesWithoutDraft();
				return;
			}else {
				isDraft = true;
				String noteString = json.getString("model");
				draftNote = JSON.parseObject(noteString, DraftNote.class);
				String con = draftNote.getDetail();
				diaryTv.setText(con);
				// Each draft image is inserted at index 0, so the grid shows them in reverse
				// order: images [x, y] give [y, x]. Each URL also goes into iamgeUrls so it counts
				// as uploaded.
				String[] images = draftNote.getImages();
				int lenth = images.length;
				if (images.length>0) {
					for (int i = 0; i < lenth; i++) {
						Uri uri = Uri.parse(images[i]);
						tempUriForD.add(uri);
						if(iamgeUrls!=null){
							iamgeUrls.add(images[i]);
						}else{
							iamgeUrls = new ArrayList<>();
							iamgeUrls.add(images[i]);
						}
						paths.add(0,uri);
					}
					paths.add(addIconuri);
					// Passed-in pictures follow the draft images, and the placeholder moves to the
					// end. Example: two draft images and three passed in give [y, x, s1, s2, s3,
					// +]; at six entries the placeholder is removed.
					if(selpaths!=null&&selpaths.size()>0){
					paths.remove(addIconuri);
					paths.addAll(selpaths);
					paths.add(addIconuri);
					if(paths.size()==1){
						paths.clear();
					}
					if(paths.size()==6){
						paths.remove(addIconuri);
					}
					}
					if(paths.size()==6){
						paths.remove(paths.size()-1);
					}
				}else{
					paths.add(addIconuri);
					// A draft with no images: passed-in pictures go before the placeholder.
					// Without them, iamgeUrls is emptied, so the send buttons reject the entry
					// until a picture is chosen.
					if(selpaths!=null&&selpaths.size()>0){
						paths.addAll(0, selpaths);
						if(paths.size()==6){
							paths.remove(addIconuri);
						}
					}else{
						iamgeUrls.clear();
					}
				}
				// Only here and in showPicturesWithoutDraft does the grid receive its adapter and
				// item listener.
				picAdapter.addAll(paths);
				gridView.setAdapter(picAdapter);
				gridView.setOnItemClickListener(onItemClickListener);
				picAdapter.notifyDataSetChanged();
				progess.cancel();
			}
		}
		if(TaskName.GET_IMAGR_TOKEN.equals(task_name)){
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(params.toString());
			// Code and message are read but not checked; model is stored as the token whatever the
			// outcome.
			json.getString("code");
			json.getString("message");
			imageToken = json.getString("model");
			// The draft is requested after the token request ends, so the grid gets its
			// adapter and click listener once the draft response or its error is in.
			getDraftNote(draftId);
		}
		if(TaskName.SEND_DIARY.equals(task_name)){
			com.alibaba.fastjson.JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			json.getString("message");
			// Resets the upload index so the next camera upload starts at camUrl position 0.
			nowIconIndex = 0;
			if(!"success".equals(code)){
				if(isDraft){
					Toast.makeText(mActivity, "保存失败！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mActivity, "发布失败！", Toast.LENGTH_SHORT).show();
				}
				progess.cancel();
			}else{
			String infoString = json.getString("model");
			DiaryInfo info =  JSON.parseObject(infoString, DiaryInfo.class);
			MobclickAgent.onEvent(mActivity,"sendDiaryOK");
			// A draft save clears the cropped-image cache and closes without opening the diary
			// page.
			if(isDraft){
				Toast.makeText(mActivity, "保存成功！", Toast.LENGTH_SHORT).show();
				String path = FileUtils.getCacheDir()+"/croppedcache";
				FileUtils.delAllFile(path);
				mActivity.finish();
			}else{
				Toast.makeText(mActivity, "发布成功！", Toast.LENGTH_SHORT).show();
				String path = FileUtils.getCacheDir()+"/croppedcache";
				FileUtils.delAllFile(path);
				// A publish that returns DiaryInfo opens its detail page by id. Otherwise the
				// caller receives result code 4000 with isSend when the page came from a draft or
				// rush is "yes".
				if(info!=null){
					Bundle bData = new Bundle();
					bData.putInt("diaryId", info.getId());
					jumpTo(DiaryInfoPageActivity.class, bData);
					finish();
				}else{
				isSend = true;
				if(draftNote!=null||"yes".equals(rush)){
				Intent intent = new Intent();
				intent.putExtra("isSend", isSend);
				this.setResult(draftCom, intent);
				mActivity.finish();	
				}else{
				mActivity.finish();
				}
				}
			}
			progess.cancel();
			}
		}
	}
	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {
		// A token failure still requests the draft, so the grid gets set up; a send failure only
		// hides the dialog.
		progess.cancel();
		if(TaskName.GET_IMAGR_TOKEN.equals(task_name)){
			getDraftNote(draftId);
		}else if(TaskName.DRAFT_NOTE.equals(task_name)){
			Toast.makeText(mActivity, "加载失败！", Toast.LENGTH_SHORT).show();
			showPicturesWithoutDraft();
		}
	}
	// No draft: the grid holds only the pictures passed in, with the add placeholder last.
	private void showPicturesWithoutDraft(){
		paths.add(addIconuri);
		if(selpaths!=null&&selpaths.size()>0){
			paths.addAll(0, selpaths);
			if(paths.size()==1){
				paths.clear();
			}
			if(paths.size()==6){
				paths.remove(addIconuri);
			}
		}
		picAdapter.addAll(paths);
		gridView.setAdapter(picAdapter);
		gridView.setOnItemClickListener(onItemClickListener);
		picAdapter.notifyDataSetChanged();
		// Cleared so a later send posts op "add" rather than "edit".
		isDraft =false;
	}
	@Override
	public void onClick(View v) {
		// The same menu has two roles: with menuTag "pic" the buttons open the camera or gallery;
		// otherwise they save a draft or delete the content.
		if(v==upMenuBtn){
			if("pic".equals(menuTag)){
			MobclickAgent.onEvent(mActivity,"goToCarm");
			menuView.setVisibility(View.GONE);
		    // The new PNG path comes from the current cameraImageUri and becomes the camera's
		    // output, so onActivityResult knows which file to upload.
		    String newFilePath = MediaStorageUtils.generateBasePNGFilePath(cameraImageUri);
		          //照相时返回图片地址
		          File file = new File(newFilePath);
		          cameraImageUri = Uri.fromFile(file);
		          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		          intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);  
		          startActivityForResult(intent, REQUEST_CAMERA);  
			}else{
				MobclickAgent.onEvent(mActivity,"saveDraft");
				View keyView = getWindow().peekDecorView();
				if (null != keyView) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
				}
				if(session.isLogin()){
					// Saving a draft needs at least one uploaded URL but, unlike publishing,
					// allows empty text.
					isDraft = true;
					updatePaths = new ArrayList<>();
					updatePaths.addAll(paths);
					if(updatePaths.contains(addIconuri)){
						updatePaths.remove(addIconuri);
					}
					updateIconCount = iamgeUrls.size();
					if(updateIconCount==0){
						Toast.makeText(mActivity, "至少选择一张照片。", Toast.LENGTH_SHORT).show();
					}else{
						String diary = diaryTv.getText().toString();
						progess.show();
						String imageString = "";
						for (int i = 0; i < iamgeUrls.size(); i++) {
							String imageUrl = iamgeUrls.get(i);
							imageString+=imageUrl+",";
						}
						status ="1";
						sendDiary(diary, imageString, status);
					}
				}else{
				jumpTo(LoginActivity.class);
				}
			}
		}
		if(v==botMenuBtn){
			if("pic".equals(menuTag)){
			MobclickAgent.onEvent(mActivity,"goToPhotos");
			menuView.setVisibility(View.GONE);
			Intent picIntent = new Intent(this,ScanLocalPicsActivity.class);
			//减去已存在的图片，得到当前可选择的最大图片数量
			ArrayList<Uri> tempPaths = new ArrayList<>();
			tempPaths.addAll(paths);
			if(tempPaths.contains(addIconuri)){
				tempPaths.remove(addIconuri);
			}
			// Limits the picker to the free slots. Example: three pictures in paths allow two
			// more.
			picIntent.putExtra("maxNeedCounts",5-tempPaths.size());
			picIntent.putExtra("imageToken",imageToken);
			startActivityForResult(picIntent,REQUEST_SCAN_LOCALPICS);
			}else{
				// Delete content closes the page without saving anything.
				mActivity.finish();
			}
		}
		if(v==cancelMenuBtn){
			menuView.setVisibility(View.GONE);
		}
		if(v==sendDiary){
			MobclickAgent.onEvent(mActivity,"sendDiary");
			View keyView = getWindow().peekDecorView();
			if (null != keyView) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
			}
			// Publishing needs both at least one uploaded URL and non-empty text.
			if(session.isLogin()){
				isDraft = false;
				updateIconCount = iamgeUrls.size();
				if(updateIconCount==0){
					Toast.makeText(mActivity, "至少选择一张照片。", Toast.LENGTH_SHORT).show();
				}else{
					String diary = diaryTv.getText().toString();
					 if("".equals(diary)){
						 Toast.makeText(mActivity, "你还没有记录心情哦。", Toast.LENGTH_SHORT).show();
					 }else{
						 progess.show();
						 status = "3";
						 String imageString = "";
						 for (int i = 0; i < iamgeUrls.size(); i++) {
							String imageUrl = iamgeUrls.get(i);
							imageString+=imageUrl+",";
							}
						 sendDiary(diary, imageString, status);
					 }
				}
			}else{
				jumpTo(LoginActivity.class);
			}
		}
		if(v==goBack){
			View keyView = getWindow().peekDecorView();
			if (null != keyView) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
			}
			// With no real pictures, back closes at once; otherwise the same menu is relabelled
			// for save, delete or continue.
			menuTag = "back";
			ArrayList<Uri> contentPaths = new ArrayList<>();
			contentPaths.addAll(paths);
			if(contentPaths.contains(addIconuri)){
				contentPaths.remove(addIconuri);
			}
			int count = contentPaths.size();
			if(count==0){
				finish();
			}else{
			upMenuBtn.setText("保存到草稿箱");
			botMenuBtn.setText("删除内容");
			cancelMenuBtn.setText("继续发布");
			menuView.setVisibility(View.VISIBLE);
			}
		}
		// Tapping the dim overlay outside the buttons hides the menu.
		if(v==menuView){
			menuView.setVisibility(View.GONE);
		}
	}
	/**
	 * 七牛云上传图片
	 * @param uptoken
	 * @param filePath
	 * @param key
	 */
	private void qiniuUpLoadImage(String uptoken,final String filePath,final String key){
		Log.i("上传文件名",key);
		// The completion callback stores the key, not a full URL, in iamgeUrls and advances the
		// index; a failed upload leaves camUrl instead, as in ScanLocalPicsActivity. It then wakes
		// the handler so the next image in camUrl is processed.
		uploadManager.put(filePath, key, uptoken, new UpCompletionHandler() {
		    @Override
		    public void complete(String key, ResponseInfo info, JSONObject res) {
		    	//res包含hash、key等信息
		    	//info包含了本次请求的基本信息
		    	Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
		    	if(info.isOK()){
		    		nowIconIndex ++;
		    		iamgeUrls.add(key);
		    	}else{
		    		// The index is not advanced, so the next message handles the item that slid
		    		// into this slot, and the lower count keeps the end test matching. Example:
		    		// camUrl [a, b] with count 2; if a fails it becomes [b] with count 1, and
		    		// index 0 then handles b.
		    		camUrl.remove(nowIconIndex);
		    		updateIconCount--;
		    	}
		    	handler.sendEmptyMessage(0);
		    }
		}, null);
	}
	/**
	 * gridview的item点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			View keyView = getWindow().peekDecorView();
			if (null != keyView) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
			}
			// The placeholder is found by its android.resource scheme. Any other tile opens
			// DelPicsActivity with the list minus the placeholder; position still matches because
			// the placeholder is last.
			if(paths.get(position).getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE)){
			//如果选中add_pic_draw图标进入选择图片的方法
			openImageSelect();	
			}else{
				//如果选中其他图标进入删除图片的方法
				Intent scanIntent = new Intent(WriteDiaryPageActivity.this,DelPicsActivity.class);
				ArrayList<Uri> tempPaths = new ArrayList<>(); 
				tempPaths.addAll(paths);
				if(tempPaths.contains(addIconuri)){
					tempPaths.remove(addIconuri);
				}
			    Bundle bundle = new Bundle();
			    bundle.putParcelableArrayList("paths",tempPaths);
			    bundle.putStringArrayList("imageUrls", iamgeUrls);
			    bundle.putInt("index",position);
			    bundle.putString("tag","diary");
			    scanIntent.putExtras(bundle);
				startActivityForResult(scanIntent, REQUEST_SCAN);
			}
		}
	};
	/** 启动图片选择器方法 **/
	private void openImageSelect() {
		Intent i = new Intent(WriteDiaryPageActivity.this, ScanLocalPicsActivity.class);
		ArrayList<Uri> tempUris = new ArrayList<>();
		ArrayList<String> tempPaths = new ArrayList<>();
		if(selpaths!=null&&selpaths.size()>0){
			tempUris.addAll(selpaths);
		}if(iamgeUrls!=null&&iamgeUrls.size()>0){
			tempPaths.addAll(iamgeUrls);
		}
		// Free slots are counted from the uploaded URL strings, not from paths. Example: two URLs
		// leave three.
		i.putExtra("maxNeedCounts", 5-tempPaths.size());
		i.putExtra("imageToken", imageToken);
		i.putExtra("extra_span_count", 3);
		i.putExtra("extra_pick_mode", 2);
		i.putExtra("extra_show_gif", false);
		i.putExtra("extra_check_image", false);
		i.putExtra("extra_cursor_loader", true);
		// The passed-in URIs go to the picker twice: as extra_list (a copy) and as tempPaths (the
		// field itself).
		i.putExtra("extra_list", tempUris);
		i.putExtra("tempPaths", selpaths);
		i.putExtra("isDraft", isDraft);
		i.putExtra("draftId", draftId);
		startActivityForResult(i, REQUEST_SCAN_LOCALPICS);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//相机结果返回
		if(requestCode ==REQUEST_CAMERA){  
	       // Nothing was taken, so no upload starts.
	       if(resultCode==RESULT_CANCELED){
	    	   return;
	       }
	       try {  
		       if (cameraImageUri!=null&&!"".equals(cameraImageUri)) {  
		    	   // The Handler loop uploads only the new photo.
		    	   camUrl.clear();
		    	   camUrl.add(cameraImageUri);
		    	   updateIconCount = camUrl.size();
		    	   progess.show();
		    	   handler.sendEmptyMessage(0);
		          }  
		      } catch (Exception e) {  
		          e.printStackTrace();  
		      }  
		}
	   // 从扫描图片文件夹返回
		if(requestCode==REQUEST_SCAN&&resultCode==RESULT_OK){
			if(data!=null){
			// DelPicsActivity returns the removed URIs and the removed URL strings separately;
			// both lists are trimmed.
			ArrayList<Uri> delList = data.getParcelableArrayListExtra("delIndex");
			ArrayList<String> delUrls = data.getStringArrayListExtra("delUrls");
			if(selpaths!=null&&selpaths.size()!=0){
			selpaths.removeAll(delList);
			}
			if(iamgeUrls!=null&&iamgeUrls.size()!=0){
			iamgeUrls.removeAll(delUrls);
			}
			if(delUrls.size()>0){
			for (int i = 0; i < delUrls.size(); i++) {
				String delUrl = delUrls.get(i); 
				for (int j = iamgeUrls.size()-1; j >= 0; j--) {
					String iUrl = iamgeUrls.get(j);
					if(delUrl.equals(iUrl)){
						iamgeUrls.remove(j);
					}
				}
			}
			}
			// The placeholder is taken out before matching, so it is never compared as a picture,
			// and is put back while fewer than five remain.
			if(delList.size()>0){
				if(paths.contains(addIconuri)){
					paths.remove(addIconuri);
				}
				for (int i = 0; i < delList.size(); i++) {
					Uri delUri = delList.get(i);
					for (int j = paths.size()-1; j >= 0; j--) {
					Uri uri = paths.get(j);
					if(delUri.equals(uri)){
						paths.remove(uri);
						}
					}
				}
				if(paths.size()<5){
					paths.add(addIconuri);
				}if(paths.size()==0){
					paths.add(addIconuri);
				}
				picAdapter.clear();
				picAdapter.addAll(paths);
				picAdapter.notifyDataSetChanged();
			}
		  }
		}
		if(requestCode==REQUEST_SCAN_LOCALPICS&&resultCode==RESULT_OK){
			if(data!=null){
			// This local selpaths shadows the field, so the field keeps its earlier contents.
			ArrayList<Uri> selpaths = data.getParcelableArrayListExtra("selPaths");
			ArrayList<String> urls = data.getStringArrayListExtra("imageUrls");
			// The picker has already uploaded these, so the URLs go straight into iamgeUrls.
			iamgeUrls.addAll(urls);
			tempUriForD.removeAll(selpaths);
			if(selpaths!=null&&selpaths.size()>0){
			    // Same merge as the Handler: drop the trailing entry (or clear a single one),
			    // append the selection, re-add the placeholder below five, and trim at six.
			    if(paths.size()==1){
			    	paths.clear();
			    }else{
			    paths.remove(paths.size()-1);
			    }
				if(selpaths.size()<5){
						paths.addAll(selpaths);
						paths.add(addIconuri);
				}else if(selpaths.size()==5){
						paths.addAll(selpaths);
				}
				if(paths.size()==6){
					paths.remove(paths.size()-1);
				}
				picAdapter.clear();
				picAdapter.addAll(paths);
				picAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it does not outlive the window.
		if(progess!=null){
			progess.cancel();
		}
		// Stops the queue this instance created, even if the static field now points at another
		// instance's queue.
		if(ownRequestQueue!=null){
			ownRequestQueue.stop();
		}
	}
}
