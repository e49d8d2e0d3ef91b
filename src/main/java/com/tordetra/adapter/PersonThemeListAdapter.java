/*
 * Binds each PersonTheme to the same row layout used for person evaluations, showing its title and
 * loading its image from an "http" URL or a "content" URI.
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
import com.tordetra.bean.PersonTheme;

public class PersonThemeListAdapter extends BaseListAdapter<PersonTheme> {
	
	private Context mContext;
	
	public PersonThemeListAdapter(Context context) {
		super(context);
		this.mContext=context;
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
		final PersonTheme item = getItem(position);
		ImageLoader imgLoader = new ImageLoader(mContext,
				R.mipmap.theme_load_def);
		ImageView itemImage = (ImageView) view.findViewById(R.id.person_item_image);
		TextView itemTitle = (TextView) view.findViewById(R.id.person_item_title);
		// There is no null check on the item here, so getItem must return a non-null PersonTheme
		// for every position.
		itemTitle.setText(item.getTitle());
		String url = item.getImage();
		try {
			if (url.startsWith("http")) {
				imgLoader.loadImage(url, itemImage, true, false, true);
			} else {
				// Any other image value loads nothing, so a recycled row keeps the image it showed
				// before.
				if(url.startsWith("content")){
					imgLoader.loadImageByUriStream(url,itemImage, false, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
			
	}

}
