/*
 * Fills each special-topic cell with its title and picture. A tap on the picture goes to a
 * callback with the cell's position.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.HomeSpecial;

public class HomeSpecialsAdapter extends SingleTypeAdapter<HomeSpecial>{

	private Context mContext;
	
	private SpecialItemCallBack specialItemCallBack;
	
	public HomeSpecialsAdapter(Context context,SpecialItemCallBack specialItemCallBack, int layoutResourceId) {
		super(context, layoutResourceId);
		
		this.mContext = context;
		this.specialItemCallBack = specialItemCallBack;
		
	}

	@Override
	protected int[] getChildViewIds() {
		// update reads these by index: 0 is the title text and 1 is the picture.
		int[] ids = new int[]{
				R.id.home_special_name,
				R.id.home_special_icon,
		};
		return ids;
	}
	
	@Override
	protected void update(int position, HomeSpecial item) {
		updater.textView(0).setText(item.getTitle());
		
		ImageLoader iconLoader = new ImageLoader(mContext,R.mipmap.home_load_def);
		String iconUrl = item.getImage();
		try {
			// Only the "http" and "content" prefixes load anything, so other image strings leave
			// the view as it was. Load exceptions are printed and ignored.
			if (iconUrl.startsWith("http")) {
				iconLoader.loadImage(iconUrl, updater.imageView(1), true, false, true);
			} else if (iconUrl.startsWith("content")) {
				iconLoader.loadImageByUriStream(iconUrl, updater.imageView(1), false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The tag carries the current position, so a recycled cell reports the item it now shows.
		updater.imageView(1).setTag(position);
		updater.imageView(1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				specialItemCallBack.gridItemClick((Integer) v.getTag());	// 跳转
			}
		});
		
	}
	
	public interface SpecialItemCallBack{
		public void gridItemClick(int position);
	}
	
}
