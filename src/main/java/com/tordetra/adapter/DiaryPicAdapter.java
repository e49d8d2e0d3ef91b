/*
 * Binds picture URIs into list items and loads each picture into a square image view. The size of
 * that view comes from the width of the add-picture drawable. Each row reuses a recycled view when
 * one is given.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.util.UiUtil;

public class DiaryPicAdapter extends BaseListAdapter<Uri> {
	
	private Context mContext;
	
	public DiaryPicAdapter(Context context) {
		super(context);
		
		this.mContext = context;
		
		setItemViewResource(R.layout.diary_pic_item);
	}
	
	@Override
	protected View createViewWithResource(final int position, View convertView,
			ViewGroup parent, int resource) {
		View currentView;
		if (convertView ==null) {
			currentView = getInflater().inflate(resource, parent, false);
		}else {
			currentView = convertView;
		}
		Uri picUri = getItem(position);
		ImageView icon = (ImageView) currentView.findViewById(R.id.image_view);
		// The bitmap is decoded only to read its width. The image view is then made square at that
		// width minus 10, so a drawable 120 pixels wide gives a view of 110 by 110.
		Bitmap btm = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.add_pic_draw);
		int width = btm.getWidth();
		
		ViewGroup.LayoutParams para = icon.getLayoutParams();
		para.height = width -10;
		para.width = width -10;
		icon.setLayoutParams(para);
		
		String path = picUri.toString();
		UiUtil.getExifOrientation(path);
		
		ImageLoader imgLoader = new ImageLoader(mContext);
		try {
			// A path starting with "http" goes to the network loader, and any other URI is read
			// through a URI stream. Exceptions from loading are printed, and the row is still
			// returned.
			if(path.startsWith("http")){
				imgLoader.loadImage(path,icon,true,false,true);
			}else{
				imgLoader.loadImageByUriStream(picUri,icon,false,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return currentView;
	}

}
