/*
 * Binds each PersonEva to a person_eva_list_item row, showing its title and loading its image
 * through the project's ImageLoader, with theme_load_def as the fallback picture. A recycled row
 * is reused as given and is refilled only when getItem returns a non-null item.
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
import com.tordetra.bean.PersonEva;

public class PersonEvaListAdapter extends BaseListAdapter<PersonEva> {
	
	private Context mContext;
	
	public PersonEvaListAdapter(Context context) {
		super(context);
		this.mContext=context;
		// Every row is built from this layout, which createViewWithResource receives back as its
		// resource argument.
		setItemViewResource(R.layout.person_eva_list_item);
	}

	@Override
	protected View createViewWithResource(int position, View convertView,
                                          ViewGroup parent, int resource) {
		View view = null;
		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		}else{
			view = convertView;
		}
		// A null item leaves a recycled row showing the title and image it held before.
		final PersonEva item = getItem(position);
		ImageLoader imgLoader = new ImageLoader(mContext,
				R.mipmap.theme_load_def);
		ImageView itemImage = (ImageView) view.findViewById(R.id.person_item_image);
		TextView itemTitle = (TextView) view.findViewById(R.id.person_item_title);
		 if (item != null){
			itemTitle.setText(item.getTitle());
			String url = item.getImage();
			try {
				// Only "http" URLs and "content" URIs load anything; a missing URL shows the default
				// image, and any other value leaves the image view untouched.
				if (url == null) {
					itemImage.setImageResource(R.mipmap.theme_load_def);
				} else if (url.startsWith("http")) {
						imgLoader.loadImage(url, itemImage, true, false, true);
				} else {
				if(url.startsWith("content")){
					imgLoader.loadImageByUriStream(url,itemImage, false, true);
				}
				}
			} catch (Exception e) {
				// Load failures are only printed, so the row is still returned with its title
				// already set.
				e.printStackTrace();
			}
		 }
		return view;
			
	}

}
