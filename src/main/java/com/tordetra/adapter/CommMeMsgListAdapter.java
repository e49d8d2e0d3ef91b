/*
 * Binds each Message to a comm_me_msg_list_item row showing a divider, the sender's avatar and
 * name, the time, the content, and the image and title from its extras. Three click targets carry
 * the row position as an Integer tag and share this adapter as their listener. The single onClick
 * dispatches by view id to the matching CommMeCallBack method with that position. The host
 * resolves the position against its own data.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.Message;

public class CommMeMsgListAdapter extends BaseListAdapter<Message> implements View.OnClickListener {

	private Context mContext;
	private CommMeCallBack commMeCallBack;

	public CommMeMsgListAdapter(Context context,CommMeCallBack commMeCallBack) {
		super(context);
		mContext=context;
		this.commMeCallBack=commMeCallBack;
		setItemViewResource(R.layout.comm_me_msg_list_item);
	}

	@Override
	protected View createViewWithResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		Message item = getItem(position);

		ImageView itemLine=(ImageView)view.findViewById(R.id.comm_item_line);
		// The divider is hidden only on the first row.
		if(position==0){
			itemLine.setVisibility(View.GONE);
		}else{
			itemLine.setVisibility(View.VISIBLE);
		}

		CircleImageView userHead=(CircleImageView)view.findViewById(R.id.follow_item_head);
		ImageLoader imgLoader=new ImageLoader(mContext,R.mipmap.user_def_head);
		// A Message without user info yields a null URL. startsWith then throws inside the try and
		// is caught, so no load starts and a recycled row keeps its earlier avatar.
		String headUrl=item.getUserInfo()!=null?item.getUserInfo().getUserAvatar():null;
		try {
			if(headUrl.startsWith("http")) {
				imgLoader.loadImage(headUrl,userHead,true,false,true);
			}else if(headUrl.startsWith("content")) {
				imgLoader.loadImageByUriStream(headUrl,userHead,false,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		RelativeLayout headBtn=(RelativeLayout)view.findViewById(R.id.follow_item_head_view);
		// The position is boxed as an Integer, and onClick unboxes it, so every view using this
		// listener needs such a tag.
		headBtn.setTag(Integer.valueOf(position));
		headBtn.setOnClickListener(this);

		MyTextView userName=(MyTextView)view.findViewById(R.id.comm_item_name);
		// Without user info the name is not set, so a recycled row keeps the previous sender's
		// name; the extras title below behaves the same way.
		if(item.getUserInfo()!=null){
			userName.setText(item.getUserInfo().getUserName());
		}
		MyTextView time=(MyTextView)view.findViewById(R.id.comm_item_time);
		time.setText(item.getTimestamp());

		MyTextView commCont=(MyTextView)view.findViewById(R.id.message_cont);
		commCont.setText(item.getContent());

		MyTextView replyBtn=(MyTextView)view.findViewById(R.id.comm_me_item_call);
		replyBtn.setTag(Integer.valueOf(position));
		replyBtn.setOnClickListener(this);

		ImageView itemIcon=(ImageView)view.findViewById(R.id.comm_item_icon);
		ImageLoader itemImgLoader=new ImageLoader(mContext,R.mipmap.home_load_def);
		// Null extras give a null URL, which ends in the catch above in the same way.
		String itemUrl=item.getExtras()!=null?item.getExtras().getImage():null;
		try {
			if(itemUrl.startsWith("http")) {
				itemImgLoader.loadImage(itemUrl,itemIcon,true,false,true);
			}else if(itemUrl.startsWith("content")) {
				itemImgLoader.loadImageByUriStream(itemUrl,itemIcon,false,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		RelativeLayout contView=(RelativeLayout)view.findViewById(R.id.item_cont_view);
		contView.setTag(Integer.valueOf(position));
		contView.setOnClickListener(this);

		MyTextView itemCont=(MyTextView)view.findViewById(R.id.comm_item_cont);
		if(item.getExtras()!=null){
			itemCont.setText(item.getExtras().getTitle());
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// The cast assumes an Integer tag, as set on all three click targets during binding.
		int pos=(Integer) v.getTag();
		switch (v.getId()) {
		case R.id.follow_item_head_view:
			commMeCallBack.headBtn(pos);
			break;

		case R.id.comm_me_item_call:
			commMeCallBack.callBackBtn(pos);
			break;

		case R.id.item_cont_view:
			commMeCallBack.contentBtn(pos);
			break;
		// Clicks from any other view id are ignored.
		default:
			break;
		}
	}

	public interface CommMeCallBack{
		void headBtn(int pos);
		void callBackBtn(int pos);
		void contentBtn(int pos);
	}
}
