/*
 * Binds Message rows to the official_list_item layout, showing the sender avatar, sender name and
 * message content. The avatar falls back to user_def_head when there is no user info, and is
 * otherwise loaded from an http or content URL. Tapping the avatar area passes the row position to
 * an OfficialCallBack.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.Message;

public class OfficialMsgListAdapter extends BaseListAdapter<Message> {

	private Context mContext;
	private OfficialCallBack officialCallBack;

	public OfficialMsgListAdapter(Context context, OfficialCallBack callBack) {
		super(context);
		mContext = context;
		officialCallBack = callBack;
		setItemViewResource(R.layout.official_list_item);
	}
	
	@Override
	protected View createViewWithResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view = null;
		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		
		final Message item = getItem(position);
		
		CircleImageView headIcon = (CircleImageView) view.findViewById(R.id.comm_me_icon);
		
		// A new loader is made for each row, with user_def_head as its default image.
		ImageLoader imgLoader = new ImageLoader(mContext,
				R.mipmap.user_def_head);
		
		// Missing user info yields an empty URL, which matches neither scheme below, so only the
		// default resource set on the next lines is shown.
		String headUrl = item.getUserInfo() != null ? item.getUserInfo().getUserAvatar() : "";
		if (item.getUserInfo() == null) {
			headIcon.setImageResource(R.mipmap.user_def_head);
		}
		
		// A user info with a null avatar makes startsWith throw; the catch prints the error and
		// the row is still returned.
		try {
			if (headUrl.startsWith("http")) {
				imgLoader.loadImage(headUrl, headIcon, true, false, true);
			} else if (headUrl.startsWith("content")) {
				imgLoader.loadImageByUriStream(headUrl, headIcon, false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		MyTextView userName = (MyTextView) view.findViewById(R.id.offic_item_name);
		// The name comes from the user info; without it the name is cleared.
		if (item.getUserInfo() != null) {
			userName.setText(item.getUserInfo().getUserName());
		} else {
			userName.setText("");
		}
		
		MyTextView content = (MyTextView) view.findViewById(R.id.offic_item_cont);
		content.setText(item.getContent());
		
		RelativeLayout itemIconBtn = (RelativeLayout) view.findViewById(R.id.comm_me_icon_view);
		// The position tag is refreshed on each bind because recycled views would otherwise report
		// the row they were first built for.
		itemIconBtn.setTag(position);
		itemIconBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				 
				// The callback is not null-checked, so a caller must always supply one.
				officialCallBack.headBtn(pos);
			}
		});
		
		return view;
	}
	
	public interface OfficialCallBack {
    	public void headBtn(int pos);
    }
}
