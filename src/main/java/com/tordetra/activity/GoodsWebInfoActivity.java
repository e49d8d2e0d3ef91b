package com.tordetra.activity;

import android.os.Bundle;

/**
 * 外部店铺的商品页：调用方传入 url，用 WebActivity 的网址模式（loadTag 3）显示
 */
public class GoodsWebInfoActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// WebActivity 在 onCreate 里读 loadTag 和 url
		getIntent().putExtra("loadTag", 3);
		super.onCreate(savedInstanceState);
	}
}
