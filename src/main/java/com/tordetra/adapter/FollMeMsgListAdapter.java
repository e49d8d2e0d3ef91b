/*
 * Binds follow-notification messages into list rows that show the sender's avatar, name and
 * timestamp. Taps on the avatar area go to a callback supplied at construction. Rows reuse
 * recycled views, so the avatar, name and time are rewritten on each bind.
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

public class FollMeMsgListAdapter extends BaseListAdapter<Message> {

	private Context mContext;
	
	private FollowMsgCallBack followMsgCallBack;
	
	public FollMeMsgListAdapter(Context context, FollowMsgCallBack followMsgCallBackk) {
		super(context);
		
		this.mContext = context;
		this.followMsgCallBack = followMsgCallBackk;
		
		setItemViewResource(R.layout.follow_me_list_item);
	}
	
	@Override
	protected View createViewWithResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View currentView; 
		if (convertView == null){
			currentView = getInflater().inflate(resource, parent, false);
		}else{
			currentView = convertView;
		}
		final Message item = getItem(position);
		
		CircleImageView userHead = (CircleImageView) currentView.findViewById(R.id.follow_item_head);
		ImageLoader imgLoader = new ImageLoader(mContext,R.mipmap.user_def_head);
		// Avatar strings starting with "http" load from the network, and those starting with
		// "content" load from a URI stream. Other strings leave whatever image the view already
		// holds. With no user info, the default head is shown.
		if (item.getUserInfo() != null) {
			String headUrl = item.getUserInfo().getUserAvatar();
			try {
				if (headUrl.startsWith("http")) {
					imgLoader.loadImage(headUrl, userHead, true, false, true);
				} else if (headUrl.startsWith("content")) {
					imgLoader.loadImageByUriStream(headUrl, userHead, false,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			userHead.setImageResource(R.mipmap.user_def_head);
		}
		
		RelativeLayout headBtn = (RelativeLayout) currentView.findViewById(R.id.follow_item_head_view);
		// The position is stored in the tag and read back on click, so a recycled row reports the
		// item it now shows, not the one it was first built for.
		headBtn.setTag(position);
		headBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				followMsgCallBack.headBtn((Integer)v.getTag());
			}
		});
		
		MyTextView userName = (MyTextView) currentView.findViewById(R.id.foll_item_name);
		if (item.getUserInfo()!= null) {
			userName.setText(item.getUserInfo().getUserName());
		} else {
			userName.setText("");
		}
		
		MyTextView time = (MyTextView) currentView.findViewById(R.id.foll_item_time);
		time.setText(item.getTimestamp());
		
		return currentView;
	}
	
	/**
	 * Receives the list position of the message whose avatar was tapped.
	 */
	public interface FollowMsgCallBack{
		public void headBtn(int postion);
	}
	
}
