package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.EvaCollItem;

/**
 * Binds favourited evaluations. Title, expiry badge and picture come from the wrapped evaluation
 * when it is present, and are cleared to defaults when it is absent.
 */
public class EvasCollListAdapter extends BaseListAdapter<EvaCollItem> {

	private Context mContext;
	
	public EvasCollListAdapter(Context context) {
		super(context);
		this.mContext = context;
		
		setItemViewResource(R.layout.coll_item_layout);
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
		
		final EvaCollItem evaCollItem = getItem(position);
		
		ImageLoader imgLoader = new ImageLoader(mContext,R.mipmap.home_load_def);
		
		ImageView collIcon = (ImageView) currentView.findViewById(R.id.coll_item_image);
		
		TextView collTitle = (TextView) currentView.findViewById(R.id.coll_item_title);
		// If getEvaluation() is null, the title is cleared, the badge hidden and the picture
		// set to the default. The timestamp is always set.
		if (evaCollItem.getEvaluation()!= null){
			collTitle.setText(evaCollItem.getEvaluation().getTitle());
		}else{
			collTitle.setText("");
		}
		
		ImageView statusImg = (ImageView) currentView.findViewById(R.id.coll_item_overdue);
		if (evaCollItem.getEvaluation() != null){
			// Status -1 shows the coll_item_overdue badge; every other status hides it.
			if (evaCollItem.getEvaluation().getStatus() == -1){
				statusImg.setVisibility(View.VISIBLE);
			}else{
				statusImg.setVisibility(View.GONE);
			}
		}else{
			statusImg.setVisibility(View.GONE);
		}
		
		TextView timeTv = (TextView) currentView.findViewById(R.id.coll_item_time);
		timeTv.setText(evaCollItem.getTimestamp());
		
		if (evaCollItem.getEvaluation() != null){
			String url = evaCollItem.getEvaluation().getImage();
			try {
				// Only "http" and "content" strings are loaded, and any other prefix loads
				// nothing. A null image string throws inside the try and is only printed.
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
		
		return currentView;
	}
	
}
