/*
 * Shows URI-backed images as square thumbnails with a check overlay. The adapter never changes an
 * item's checked state itself. A tap reports the position and the opposite of the current state to
 * ScanPicCallBack, and the overlay follows isChecked only when the row is bound again.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.util.SystemUtil;
import com.tordetra.bean.ImageItem;

public class ScanPicAdapter extends BaseListAdapter<ImageItem> {

	private ScanPicCallBack scanPicCallBack;
	private Context mContext;
	
	public ScanPicAdapter(Context context, ScanPicCallBack scanPicCall) {
		super(context);
		this.mContext = context;
		this.scanPicCallBack = scanPicCall;
		setItemViewResource(R.layout.scan_pic_item);
	}

	@Override
	protected View createViewWithResource(final int position, View convertView,
			ViewGroup parent, int resource) {

		View view = null;

		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		final ImageItem item = getItem(position);
		
		ImageView icon = (ImageView) view.findViewById(R.id.thumb_pic);
		ImageView checkBox = (ImageView) view.findViewById(zhou.widget.R.id.checkbox);
		int width = SystemUtil.getScreenWidth(mContext);
		
		ViewGroup.LayoutParams para = icon.getLayoutParams();
		// Three thumbnails fit across with three pixels held back, so a 1080-pixel screen gives
		// (1080 - 3) / 3 = 359 pixels per side.
		para.height = (width-3) / 3;// 设置图片的高
		para.width = (width-3) / 3;// 设置图片的宽
		icon.setLayoutParams(para);
		
		ImageLoader imgLoader = new ImageLoader(mContext);
		try {
			imgLoader.loadImageByUriStream(item.getUri(),icon, false, true);
			// The click listener is attached only after the load call returns without throwing.
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(item.isChecked()){
						scanPicCallBack.check(position,false);
					}else{
						scanPicCallBack.check(position,true);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(item.isChecked()){
			checkBox.setVisibility(View.VISIBLE);
		}else{
			// The overlay is set on every bind, so a recycled row shows the tick of its current
			// item.
			checkBox.setVisibility(View.GONE);
		}
		return view;
	}
	
	public interface ScanPicCallBack{
		public void check(int position,boolean checked);
	}

}
