/*
 * Shows the payment-success screen with the same three exits as the failure screen: back, which
 * only finishes, the order list, or continue shopping. Continue shopping broadcasts
 * "GoFirstAction" with select set to 1 before passing MainActivity to jumpTo; every exit then
 * finishes this screen, so returning never lands on it.
 */
package com.tordetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

	private ImageView goBack;
	// 我的订单
	private MyTextView myOrdersBtn;
	// 继续购物
	private MyTextView buyMoreBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_success_activity);
		
		this.initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		goBack = (ImageView) this.findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		
		myOrdersBtn = (MyTextView) this.findViewById(R.id.my_orders);
		myOrdersBtn.setOnClickListener(this);
		buyMoreBtn = (MyTextView) this.findViewById(R.id.buy_more);
		buyMoreBtn.setOnClickListener(this);
	}
	
	/* (non-Javadoc)
       * @see android.view.View.OnClickListener#onClick(android.view.View)
       */
    @Override
    public void onClick(View v) {
    	if (v == goBack) {
    		finish();
    	} else if (v == myOrdersBtn) {
    		//进入我的订单页面
    		this.jumpTo(MyOrdersActivity.class);
    		finish();
    	} else if (v == buyMoreBtn) {
    		//切换tab
    		Intent mIntent = new Intent("GoFirstAction");
    		mIntent.putExtra("select", 1);
    		sendBroadcast(mIntent);
    		//继续购物
    		this.jumpTo(MainActivity.class);
    		// Finishing here keeps back navigation from returning to this screen.
    		finish();
    	}
    }
}
