/*
 * Renders home tabs, each a name with an underline. The selected tab gets darker text and a
 * visible underline.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.tordetra.bean.HomeTab;

public class HomeTabsAdapter extends SingleTypeAdapter<HomeTab> {

private Context mContext;
	
	public HomeTabsAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		
		this.mContext = context;
		
	}

	@Override
	protected int[] getChildViewIds() {
		// update reads these by index: 0 is the name text and 1 is the underline image.
		int[] ids = new int[]{
				R.id.home_special_name,
				R.id.select_line,
		};
		return ids;
	}
	
	@Override
	protected void update(int position, HomeTab item) {
		updater.textView(0).setText(item.getName());
		if(item.isSelect()){
			updater.textView(0).setTextColor(mContext.getResources().getColor(R.color.black_333333));
			updater.imageView(1).setVisibility(View.VISIBLE);
		}else{
			updater.textView(0).setTextColor(mContext.getResources().getColor(R.color.grey_666666));
			// INVISIBLE rather than GONE keeps the underline's space, so tab heights do not shift
			// when the selection changes.
			updater.imageView(1).setVisibility(View.INVISIBLE);
		}
	}
	
	
}
