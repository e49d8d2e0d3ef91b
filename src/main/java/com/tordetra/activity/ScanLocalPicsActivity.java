/*
 * Lists every image in the device's external media store in a grid, lets the user tick up to a
 * limit given in the launching intent, and on confirm returns the ticked Uris plus one string per
 * picture as the activity result. The confirm click fills selPaths and posts the first message to
 * the handler. Each message handles one entry: it takes an http Uri as it is, or it shrinks a
 * local file and hands it to qiniuUpLoadImage. The upload's completion callback posts the next
 * message, so only one upload runs at a time. The handler and that callback share the fields
 * nowIconIndex, updateIconCount, selPaths and imageUrls.
 */
package com.tordetra.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;
import com.talbetra.util.FileUtils;
import com.talbetra.util.MediaStorageUtils;
import com.talbetra.util.SystemUtil;
import com.tordetra.adapter.ScanPicAdapter;
import com.tordetra.bean.ImageItem;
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
import java.util.UUID;

import org.json.JSONObject;

/**
 * Receives tick changes from ScanPicAdapter through check, and button clicks through onClick.
 */
public class ScanLocalPicsActivity extends BaseActivity implements View.OnClickListener, ScanPicAdapter.ScanPicCallBack {

	private GridView picList;
	private ImageView goBack;
	private ScanPicAdapter commentPicAdapter;
	private TextView title;

	/**
	 * Holds one ImageItem for each media store row, in the order the cursor returns them; check
	 * looks items up by the adapter's position.
	 */
	private ArrayList<ImageItem> paths;
	/**
	 * check keeps this running tally at or below maxNeedCounts.
	 */
	private int checkedCounts;
	private int maxNeedCounts;
	/**
	 * Filled only on confirm, in grid order; a failed upload takes its entry out again.
	 */
	private ArrayList<Uri> selPaths;
	/**
	 * Gets either an http string or an upload key for each finished entry, in the same order as
	 * selPaths.
	 */
	private ArrayList<String> imageUrls;

	/**
	 * Points at the selPaths entry being worked on, and moves on only after a success or an http
	 * entry.
	 */
	private int nowIconIndex = 0;
	private ProgressDialog progressDialog;

	private UploadManager uploadManager;

	/**
	 * The random UUID folder is chosen once, when the class loads, so every save in that process
	 * shares one folder.
	 */
	private static String IMAGE_PATH;
	static {
		IMAGE_PATH = IMAGE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "tordetra" + File.separator + "images"
				+ File.separator + UUID.randomUUID().toString() + File.separator;
	}

	/**
	 * 通过Uri获得bitmap对象
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		// Any exception while decoding gives null rather than a thrown error.
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The file is named from count, so count 3 gives IMAGE_PATH + "3update.png". It returns null
	 * when there is no SD card, when createNewFile gives null, or when flushing or closing throws.
	 */
	private String savePhotoToSDCard(Bitmap photoBitmap, int count) {
		String fileName = null;
		if (FileUtils.isSdcardExist()) {
			FileUtils.createDirFile(IMAGE_PATH);

			String strName = String.valueOf(count) + "update.png";
			fileName = IMAGE_PATH + strName;
			File file = FileUtils.createNewFile(fileName);
			if (file == null) {
				return null;
			}

			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(fileName);
				// PNG is lossless, so the quality value of 100 has no effect here.
				photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
						return null;
					}
				}
			}

		}
		return fileName;
	}

	private String token;
	/**
	 * Sets where the chain ends; it is lowered by one for each failed upload.
	 */
	private int updateIconCount = 0;

	// Uploads the selected images one after another, then returns the results to the caller
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The chain stops once every selected entry has been handled. If nothing was
			// checked, the first message finishes at once with empty lists.
			if (nowIconIndex == updateIconCount) {
				progressDialog.cancel();
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("selPaths", selPaths);
				intent.putStringArrayListExtra("imageUrls", imageUrls);
				setResult(RESULT_OK, intent);
				ScanLocalPicsActivity.this.finish();
			} else {
				Uri localUri = selPaths.get(nowIconIndex);
				String localPath = localUri.toString();
				// Remote pictures are not uploaded: their string is stored and the next message is
				// posted right away.
				if (localPath.startsWith("http")) {
					nowIconIndex++;
					imageUrls.add(localPath);
					handler.sendEmptyMessage(0);
				} else {
					String newFilePath = MediaStorageUtils.generateBasePNGFilePath(localUri);
					MediaStorageUtils.revitionImageSize(localUri, newFilePath);
					// Each upload gets a new random key, and that key, not a URL, is what goes
					// into imageUrls when the upload succeeds.
					String iconKey = UUID.randomUUID().toString() + ".jpg";
					qiniuUpLoadImage(token, newFilePath, iconKey);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_local_pics_activity);
		title = (TextView) findViewById(R.id.pic_counts);
		maxNeedCounts = getIntent().getIntExtra("maxNeedCounts", 0);
		token = getIntent().getStringExtra("imageToken");
		title.setText("0/" + maxNeedCounts);
		picList = (GridView) findViewById(R.id.pic_list);
		commentPicAdapter = new ScanPicAdapter(this, this);
		picList.setAdapter(commentPicAdapter);
		paths = new ArrayList<ImageItem>();
		selPaths = new ArrayList<Uri>();
		imageUrls = new ArrayList<String>();
		Configuration config = new Configuration.Builder().chunkSize(256 * 1024) // 分块上传块大小
				.putThreshhold(512 * 1024) // 启用分块上传阀值
				.connectTimeout(10) // 链接超时（秒）
				.responseTimeout(60) // 服务器响应超时（秒）
				.recorder(null)
				.recorder(null, null)
				.zone(Zone.zone0)
				.build();
		uploadManager = new UploadManager(config);
		ContentResolver localContentResolver = getContentResolver();
		// A null projection loads every column, and sorting by bucket_display_name groups the
		// pictures by folder. The _data column is read below as a file path.
		Cursor localCursor = localContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "bucket_display_name");
		// With a null cursor the grid simply stays empty.
		if (localCursor != null) {
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
			// runs.
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				ImageItem item = new ImageItem();
				String filePath = localCursor.getString(localCursor.getColumnIndex("_data"));
				File localFile = new File(filePath);
				Uri uri = Uri.fromFile(localFile);
				item.setUri(uri);
				item.setChecked(false);
				paths.add(item);
				localCursor.moveToNext();
			}
			localCursor.close();
			commentPicAdapter.addAll(paths);
			commentPicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The completion handler is the only place that restarts the chain after an upload, and it
	 * posts a message on both success and failure.
	 */
	private void qiniuUpLoadImage(String qnToken, String imgPath, final String key) {
		uploadManager.put(imgPath, key, qnToken, new UpCompletionHandler() {

			@Override
			public void complete(String completeKey, ResponseInfo info, JSONObject response) {
				// Suppose three are selected and the second fails. selPaths drops index 1,
				// updateIconCount becomes 2, and nowIconIndex stays at 1, so the next message
				// works on what was the third picture.
				if (info.isOK()) {
					nowIconIndex++;
					imageUrls.add(completeKey);
				} else {
					// A failed picture leaves selPaths too, so selPaths and imageUrls stay pairs.
					selPaths.remove(nowIconIndex);
					updateIconCount--;
				}
				handler.sendEmptyMessage(0);
			}
		}, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.go_back:
			finish();
			break;
		case R.id.confrim_pic:
			MobclickAgent.onEvent(this, "selectImages");
			// Collects the ticked Uris in grid order before the chain starts.
			for (int i = 0; i < paths.size(); i++) {
				if (paths.get(i).isChecked()) {
					selPaths.add(paths.get(i).getUri());
				}
			}
			// The count must be set before the first message, since the handler compares
			// nowIconIndex against it.
			updateIconCount = selPaths.size();
			progressDialog = SystemUtil.createLoadingDialog(ScanLocalPicsActivity.this, "");
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	@Override
	public void check(int position, boolean isCkecked) {
		// With maxNeedCounts 3 and three already ticked, ticking a fourth raises the count to 4.
		// The item is then unticked, the count drops back to 3 and a toast is shown.
		paths.get(position).setChecked(isCkecked);
		if (isCkecked) {
			checkedCounts++;
		} else {
			checkedCounts--;
		}
		if (checkedCounts > maxNeedCounts) {
			paths.get(position).setChecked(false);
			checkedCounts--;
			Toast.makeText(this, "最多只能选" + maxNeedCounts + "张哦", Toast.LENGTH_SHORT).show();
		}
		title.setText(checkedCounts + "/" + maxNeedCounts);
		commentPicAdapter.notifyDataSetChanged();
	}

	/**
	 * Shrinks the selected files into new PNG paths off the main thread and returns them under
	 * "filePaths" rather than upload keys.
	 */
	public class getDetailsIntroductionTask extends AsyncTask<Void, Void, ArrayList<String>> {
		private ProgressDialog progressDialog;

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> urlPaths = new ArrayList<String>();
			try {
				// Only 1 to 9 selected entries are processed; any other count returns an empty
				// list.
				if (selPaths.size() > 0 && selPaths.size() < 10) {
					for (int i = 0; i < selPaths.size(); i++) {
						String newFilePath = MediaStorageUtils.generateBasePNGFilePath(selPaths.get(i));
						MediaStorageUtils.revitionImageSize(selPaths.get(i), newFilePath);
						urlPaths.add(newFilePath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posts to the handler from the background thread, which starts the upload chain as
			// well.
			handler.sendEmptyMessage(0);
			return urlPaths;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// This cancels the task's own dialog, created in onPreExecute, not the activity's
			// field.
			progressDialog.cancel();
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selPaths", selPaths);
			intent.putStringArrayListExtra("filePaths", result);
			setResult(RESULT_OK, intent);
			ScanLocalPicsActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = SystemUtil.createLoadingDialog(ScanLocalPicsActivity.this, "");
		}
	}

}
