/*
 * Shows the about page by writing loadTag 3 and ABOUT_URL into its own intent before WebActivity's
 * onCreate reads them.
 */
package com.tordetra.activity;

import android.os.Bundle;

/**
 * 关于我们：用 WebActivity 的网址模式（loadTag 3）显示关于页
 */
public class AboutPageActivity extends WebActivity {

	private static final String ABOUT_URL = "http://m.app.example/about.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// WebActivity 在 onCreate 里读这两个参数
		getIntent().putExtra("loadTag", 3);
		getIntent().putExtra("url", ABOUT_URL);
		super.onCreate(savedInstanceState);
	}
}
