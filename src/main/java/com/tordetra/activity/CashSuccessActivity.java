/*
 * Confirmation screen after a cash withdrawal request. Back closes it. The history button opens
 * CrashHistoryActivity and then closes this screen, so pressing back from the history screen skips
 * it.
 */
package com.tordetra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;

/**
 * 提现申请成功页
 */
public class CashSuccessActivity extends BaseActivity {

	public static void start(Context context) {
		Intent starter = new Intent(context, CashSuccessActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_success_activity);
		bindViewWithClick(R.id.go_back);
		bindViewWithClick(R.id.bt_cash_history);
	}

	@Override
	public void onClick(View v) {
		// The base class's onClick runs before the ids handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.bt_cash_history:
			//进入提现记录
			CrashHistoryActivity.start(this);
			finish();
			break;
		default:
			break;
		}
	}
}
