/*
 * Binds EmsTrack entries, each with an info text and a time, to a tracking list through
 * SingleTypeAdapter's updater. The first row is coloured green and shows the last-point marker,
 * and later rows are grey with the normal marker. If the info text contains an 11-character run
 * starting at its first '1', that run is coloured blue and stored as the message view's tag. A tap
 * on the message passes that tag to EmsCallBack.callPhone.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.tordetra.bean.EmsTrack;

public class OrderEmsListAdapter extends SingleTypeAdapter<EmsTrack> implements View.OnClickListener{

	private Context mContext;
	private EmsCallBack emsCallBack;

	public OrderEmsListAdapter(Context context, EmsCallBack callBack,
			int layoutResourceId) {
		super(context, layoutResourceId);
		mContext = context;
		emsCallBack = callBack;
	}

	@Override
	protected int[] getChildViewIds() {
		// The order of these ids fixes the indexes used in update: 0 is the message, 1 the time, 2
		// the last-point layout and 3 the point layout.
		return new int[] { R.id.ems_info_list_item_message,
				R.id.ems_info_list_item_time, R.id.last_point_layout,
				R.id.point_layout };
	}


	@Override
	protected void update(int position, EmsTrack item) {

		updater.textView(0).setText(item.getInfo());
		updater.textView(1).setText(item.getTime());
		// Each message view uses this adapter as its click listener, and onClick reads the tag set
		// further down.
		updater.textView(0).setOnClickListener(this);

		// Position 0 is styled as the newest entry, and all other rows get the plain style.
		if (position == 0) {
			updater.textView(0).setTextColor(mContext.getResources().getColor(R.color.green_47ae14));
			updater.textView(1).setTextColor(mContext.getResources().getColor(R.color.green_47ae14));
			updater.view(2).setVisibility(View.VISIBLE);
			updater.view(3).setVisibility(View.GONE);
		} else {
			updater.textView(0).setTextColor(mContext.getResources().getColor(R.color.grey_666666));
			updater.textView(1).setTextColor(mContext.getResources().getColor(R.color.grey_666666));
			updater.view(2).setVisibility(View.GONE);
			updater.view(3).setVisibility(View.VISIBLE);
		}
		
		// The text is read back from the view after setText, so the span indexes below refer to
		// the trimmed text.
		String info = updater.textView(0).getText().toString().trim();
		// The tag is cleared first so a recycled row does not keep the substring from a previous
		// item when this text has no match.
		updater.textView(0).setTag(null);
		if (info.contains("1")) {
			int startIndex = info.indexOf("1");
			// The span covers 11 characters from the first '1'. For example, a first '1' at index
			// 5 gives end 16, so the text must be at least 16 characters long.
			int end = startIndex + 11;
			if (info.length() >= end) {
				SpannableStringBuilder  builder = new SpannableStringBuilder(info);
				ForegroundColorSpan phoneSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_258bd9));
				builder.setSpan(phoneSpan, startIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				updater.textView(0).setText(builder);
				
				// The tag holds the same 11 characters that were coloured, without the surrounding
				// text.
				String phone = info.substring(startIndex, end);
				updater.textView(0).setTag(phone);
			}
		} 
	}

	@Override
	public void onClick(View v) {
		
		// The tag holds the substring stored by update, or null if none was stored for this row's text.
		String phone = (String) v.getTag();
		
		switch (v.getId()) {
		case R.id.ems_info_list_item_message:
			emsCallBack.callPhone(phone);
			break;
		default:
			break;
		}
	}

	/**
	 * callPhone can receive null when the tapped row's text had no matching run.
	 */
	public interface EmsCallBack {
		public void callPhone(String phone);
	}

}
