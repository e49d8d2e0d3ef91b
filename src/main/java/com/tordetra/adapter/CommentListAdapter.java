/*
 * Binds each CommentItem to a comment row showing the author name, time, body text and avatar,
 * plus an "@ TA" button that reports the row's position through AtCallBack. The adapter is its own
 * click listener. Each row's position reaches onClick as the button's view tag, so the callback
 * passed in must be non-null.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.CircleImageView;
import com.tordetra.bean.CommentItem;
import com.tordetra.contents.MySession;

/**
 * 评论列表适配器
 *
 */
public class CommentListAdapter extends BaseListAdapter<CommentItem> implements
		View.OnClickListener {

	/**
	 * Implemented by the host to react to a tap on "@ TA"; it receives the adapter position of the
	 * tapped comment.
	 */
	public interface AtCallBack {
		public void atWho(int position);
	}

	private Context mContext;
	private AtCallBack atCallBack;

	public CommentListAdapter(Context context, AtCallBack atCall) {
		super(context);
		this.mContext = context;
		this.atCallBack = atCall;

		setItemViewResource(R.layout.comm_list_item);
	}

	@Override
	protected View createViewWithResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view = convertView;
		if (view == null) {
			view = getInflater().inflate(resource, parent, false);
		}

		CommentItem item = getItem(position);
		Typeface type = Typeface.createFromAsset(mContext.getAssets(),
				"font/fzltxhjw.TTF");
		ImageLoader headLoader = new ImageLoader(mContext,
				R.mipmap.user_def_head);
		CircleImageView headIcon = (CircleImageView) view
				.findViewById(R.id.comm_item_user_head);
		TextView nameTv = (TextView) view.findViewById(R.id.comm_item_name);
		TextView timeTv = (TextView) view.findViewById(R.id.comm_item_time);
		TextView atTv = (TextView) view.findViewById(R.id.comm_item_at);
		TextView contTv = (TextView) view.findViewById(R.id.comm_item_content);
		// The font asset is applied to all four text views unless the lowercased manufacturer
		// string starts with the literal checked here; those devices keep the system font.
		String sMake = Build.MANUFACTURER.toLowerCase();
		if (!("xiaomi".equals(sMake) || sMake.startsWith("xiaomi"))) {
			nameTv.setTypeface(type);
			timeTv.setTypeface(type);
			atTv.setTypeface(type);
			contTv.setTypeface(type);
		}

		if (item.getUserName() != null) {
			nameTv.setText(item.getUserName());
		} else {
			nameTv.setText("");
		}
		String timeStr;
		if (item.getTimestamp() != null) {
			timeStr = item.getTimestamp();
		} else {
			timeStr = "刚刚";
		}
		timeTv.setText(timeStr);
		atTv.setText("@ TA");
		atTv.setOnClickListener(this);
		// The single shared listener can only tell rows apart through this tag, which onClick
		// unboxes.
		atTv.setTag(position);
		// The button is hidden on the session user's own comments and made visible again
		// otherwise, which also resets recycled rows.
		if (item.getUserId() == MySession.getInstance().getUserId()) {
			atTv.setVisibility(View.GONE);
		} else {
			atTv.setVisibility(View.VISIBLE);
		}
		if (item.getContent() != null) {
			if (item.getReplyUsername() != null && !"".equals(item.getReplyUsername())) {
				String con = "@" + item.getReplyUsername() + ": " + item.getContent();
				SpannableStringBuilder builderText = new SpannableStringBuilder(con);
				ForegroundColorSpan nameSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow_c37c1c));
				// Only the text up to and including the first colon is coloured. For example,
				// reply name "Li" and content "hi" give "@Li: hi"; indexOf(":") is 3, so the span
				// runs from 0 to 4 and covers "@Li:".
				builderText.setSpan(nameSpan, 0, con.indexOf(":") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contTv.setText(builderText);
			} else {
				contTv.setText(item.getContent());
			}

		} else {
			contTv.setText("真的不错");
		}

		// 用户头像
		String headUrl = item.getUserAvatar();
		// Only "http" and "content" prefixes load an image. For any other value, or a null URL
		// that throws here and is only logged, the icon keeps whatever it showed before.
		try {
			if (headUrl.startsWith("http")) {
				headLoader.loadImage(headUrl, headIcon, true, false, true);
			} else if (headUrl.startsWith("content")) {
				headLoader.loadImageByUriStream(headUrl, headIcon, false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// This is the Integer tag set during binding; the switch acts only on the @ button id.
		int pos = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.comm_item_at:
			atCallBack.atWho(pos);
			break;
		}
	}
}
