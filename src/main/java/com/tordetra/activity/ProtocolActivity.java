/*
 * Opens the cooperation agreement page. start() puts loadTag 3 and PROTOCOL_URL into the intent
 * that WebActivity reads, so no onCreate override is needed.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 推广合作协议：用 WebActivity 的网址模式（loadTag 3）显示协议页
 */
public class ProtocolActivity extends WebActivity {

	private static final String PROTOCOL_URL = "http://m.app.example/protocol.html";

	public static void start(Context context) {
		Intent starter = new Intent(context, ProtocolActivity.class);
		starter.putExtra("loadTag", 3);
		starter.putExtra("url", PROTOCOL_URL);
		context.startActivity(starter);
	}
}
