/*
 * Message centre menu. Each of the three rows opens its list screen through jumpTo, and back
 * closes the screen. Opening the screen marks messages as read.
 */
package com.tordetra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;

/**
 * 消息中心：评论我的、@我的、关注我的
 */
public class MessagePageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_page_activity);
		bindViewWithClick(R.id.go_back);
		bindViewWithClick(R.id.msg_comm_view);
		bindViewWithClick(R.id.msg_ment_view);
		bindViewWithClick(R.id.msg_follow_view);
		// 进入消息中心即视为已读，通知"我的"页面去掉红点
		session.setHasNewMessage(false);
		// The flag is cleared before the broadcast is sent, so the session already reads as having
		// no new messages when the broadcast goes out.
		sendBroadcast(new Intent("hasNewMsg"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.msg_comm_view:
			jumpTo(MessageCommMePageActivity.class);
			break;
		case R.id.msg_ment_view:
			jumpTo(MessageMentMePageActivity.class);
			break;
		case R.id.msg_follow_view:
			jumpTo(MessageFollowMePageActivity.class);
			break;
		default:
			break;
		}
	}
}
