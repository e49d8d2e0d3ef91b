/*
 * One shared helper hands out upload managers set up for chunked uploads; each one is built fresh
 * and stored in a field that the next call overwrites.
 */
package com.talbetra.common;

import android.content.Context;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;

public class UpLoadImagerHelper {
	
	private UploadManager uploadManager;
	private Context context;
	private static UpLoadImagerHelper mInstance;
	
	/**
	 * Double-checked lazy creation keeps only the first call's context, stored as its application
	 * context, so later calls ignore their argument and return the same instance.
	 */
	public static UpLoadImagerHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized(UpLoadImagerHelper.class) {
				if (mInstance == null) {
					mInstance = new UpLoadImagerHelper(context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}
	
	private UpLoadImagerHelper(Context context) {
		this.context = context;
	}
	public UploadManager getUpLoadManager(){
		// Sizes are in bytes, so a 1 MiB file exceeds the 512 KiB threshold and is sent as four
		// 256 KiB chunks.
		Configuration config = new Configuration.Builder()	
		    .chunkSize(256 * 1024)  //分块上传时，每块的大小
		    .putThreshhold(512 * 1024)  // 启用分块上传阀值
		    .connectTimeout(10) // 链接超时(秒)
		    .responseTimeout(60) // 服务器响应超时(秒)
		    .recorder(null)  // recorder分片上传时，已上传片记录器
		    .recorder(null, null)  // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
		    .zone(Zone.zone0) // 设置区域
		    .build();
		uploadManager = new UploadManager(config);
		return uploadManager;
	}

}
