/*
 * Shows a feedback screen whose send button posts the trimmed text of an input box to the feedback
 * endpoint, and closes the screen once the server answers with success. onClick sends the back
 * arrow to finish and the send button to sendFeed. sendFeed puts the text into a JSON body under
 * "content" and adds the user id and the "add" operation to the query string. The reply comes back
 * through the ISupportVolley callback requestCompleted, where the JSON code field decides between
 * showing the server message and a success toast. onResume and onPause report the start and end of
 * the page to the analytics agent.
 */
package com.tordetra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.tordetra.contents.TaskName;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,
		ISupportVolley {
	private ImageView goBack;
	/**
	 * Static, created once with the application context and shared by every instance, so
	 * sendFeed always uses the same queue.
	 */
	public static RequestQueue mRequestQueue;
	private FeedBackActivity mActivity;
	private EditText backEdit;
	/**
	 * Sent as the op query parameter of every feedback request.
	 */
	private String tag = "add";
	private Button sendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		mActivity = this;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		initView();
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		backEdit = (EditText) findViewById(R.id.feed_back);
		sendBtn = (Button) findViewById(R.id.commet_btn);
		sendBtn.setOnClickListener(this);
	}

	/**
	 * 发送反馈
	 * 
	 */
	private void sendFeed(String feed) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("content", feed);
		// session is inherited from BaseActivity; the numeric id is turned into text for the query
		// string.
		String userId = String.valueOf(session.getUserId());
		VolleyRequest.StringRequestPost(TaskName.FEED_BACK,
				mRequestQueue,
				"https://api.demo.example/feedback.html?op=" + tag
						+ "&userId=" + userId, ChangeUtil.Map2Json(map),
				FeedBackActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity"); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
	}

	@Override
	public void onClick(View v) {
		if (v == goBack) {
			mActivity.finish();

		} else if (v == sendBtn) {
			MobclickAgent.onEvent(this, "feedBack");
			String feed = backEdit.getText().toString().trim();
			sendFeed(feed);
		}

	}

	@Override
	public void requestStarted(String task_name) {

	}

	@Override
	public void requestCompleted(String task_name, Object params) {
		// Only the FEED_BACK request is issued here, so the task name is not checked. A reply
		// without a code field yields null, which is not "success", so its message is shown.
		JSONObject json = JSON.parseObject(params.toString());
		String code = json.getString("code");
		String message = json.getString("message");
		if (!"success".equals(code)) {
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

		} else {
			MobclickAgent.onEvent(this, "feedBackOk");
			Toast.makeText(mActivity, "反馈成功", Toast.LENGTH_SHORT).show();
			mActivity.finish();
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error) {

	}

}
