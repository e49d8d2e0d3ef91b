/*
 * Binds each ThemeCollItem to a row showing its topic's title, an overdue marker, the item
 * timestamp and the topic image. Every topic-dependent view is set in both the null and non-null
 * cases, so recycled rows are reset.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.ThemeCollItem;

public class CollListAdapter extends BaseListAdapter<ThemeCollItem> {

	private Context mContext;
	public CollListAdapter(Context context) {
		super(context);
		mContext=context;
		setItemViewResource(R.layout.coll_item_layout);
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

		ThemeCollItem item = getItem(position);
		// Uses home_load_def as the placeholder, the same resource shown when there is no topic.
		ImageLoader imgLoader=new ImageLoader(mContext,R.mipmap.home_load_def);

		ImageView collIcon=(ImageView)view.findViewById(R.id.coll_item_image);
		TextView collTitle=(TextView) view.findViewById(R.id.coll_item_title);
		// When the topic is null, the title is cleared, the overdue marker hidden and the image
		// reset to the default.
		if(item.getTopic()!=null){
			collTitle.setText(item.getTopic().getTitle());
		}else{
			collTitle.setText("");
		}

		ImageView statusImg=(ImageView) view.findViewById(R.id.coll_item_overdue);
		if(item.getTopic()!=null){
			// A status of -1 shows the overdue marker; any other value hides it.
			if(item.getTopic().getStatus()==-1){
				statusImg.setVisibility(View.VISIBLE);
			}else{
				statusImg.setVisibility(View.GONE);
			}
		}else{
			statusImg.setVisibility(View.GONE);
		}

		TextView timeTv=(TextView) view.findViewById(R.id.coll_item_time);
		timeTv.setText(item.getTimestamp());

		if(item.getTopic()!=null){
			String url=item.getTopic().getImage();
			try {
				// A null image URL throws inside the try and is caught. A URL with neither prefix
				// starts no load, leaving the previous image in place.
				if(url.startsWith("http")) {
					imgLoader.loadImage(url,collIcon,true,false,true);
				}else if(url.startsWith("content")) {
					imgLoader.loadImageByUriStream(url,collIcon,false,true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			collIcon.setImageResource(R.mipmap.home_load_def);
		}
		return view;
	}
}
