/*
 * Binds one PreferGood per grid cell: a square image sized to half the screen width, a title whose
 * layout depends on the channel, a price and snapshot status icons. A tap on the image hands the
 * item stored in the image's tag to the GridCallBack given to the constructor, which
 * WelfareListAdapter forwards further up.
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
import com.talbetra.view.MyTextView;
import com.tordetra.bean.PreferGood;

public class WelfareGoodsAdapter extends BaseListAdapter<PreferGood> {
	private Context mContext;
	private GridCallBack gridCallBack;

	public WelfareGoodsAdapter(Context context,GridCallBack gridCall) {
		super(context);
		mContext = context;
		gridCallBack=gridCall;
		setItemViewResource(R.layout.prefer_list_item);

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

		PreferGood item = getItem(position);
		String imagespath = item.getImage();
		// 图标
		ImageView  icon = (ImageView)view.findViewById(R.id.prefer_list_item_icon) ;
		// The icon is made square, with a side of half the screen width minus 2dp; e.g. a 1080px
		// screen where 2dp is 6px gives (1080-6)/2 = 537px.
		int allwidth=SystemUtil.getScreenWidth(mContext)-SystemUtil.dip2px(mContext, 2.0F);
		int width=allwidth/2;
	    ViewGroup.LayoutParams para=icon.getLayoutParams();
		para.height=width;
		para.width=width;
		icon.setLayoutParams(para);
		ImageLoader imgLoader=new ImageLoader(mContext, R.mipmap.welfare_def);
		try{
			// http paths go through loadImage; every other path, null included, goes to
			// loadImageByUriStream, and any exception is only printed.
			if (imagespath != null&&imagespath.startsWith("http")) {
			
				imgLoader.loadImage(imagespath, icon, true, false, true);
			} else {
				imgLoader.loadImageByUriStream(item.getImage(), icon,
						false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}      
			// Keeping the item in the tag means the listener reports the item bound last to this
			// view, not one from an earlier bind.
			icon.setTag(item);
			icon.setOnClickListener(new View.OnClickListener(){
		
				@Override
				public void onClick(View v) {
					
					 gridCallBack.ImageBtn((PreferGood)v.getTag());
				}
				
			});
		
		
	
		//礼品来源
		ImageView tagImage=(ImageView)view.findViewById(R.id.prefer_item_icon);
		//礼品名称
		MyTextView  welTitle =(MyTextView)view.findViewById(R.id.prefer_item_title);
		//非礼品来源
		MyTextView notWelTitle =(MyTextView)view.findViewById(R.id.not_prefer_item_title);
		int  tag=item.getChannelId();
		// Channel 1 shows the tag image and the indented title; channel 0 hides both and shows the
		// plain title; any other channel changes neither.
		if(tag==1){
			tagImage.setVisibility(View.VISIBLE);
			welTitle.setVisibility(View.VISIBLE);
			String title=item.getTitle();
			// Titles of 23 or more characters are cut to their first 22 plus an ellipsis, e.g. 30
			// characters become 22 and "..."; a 22-character title is kept whole.
			if(title.length() >= 23){
				String subTitle=title.substring(0, 22)+"...";
				welTitle.setText("      "+subTitle);
			}else{
				welTitle.setText("      "+item.getTitle());
			}
			
			notWelTitle.setVisibility(View.INVISIBLE);;
		}else if(tag==0){
			tagImage.setVisibility(View.INVISIBLE);;
			welTitle.setVisibility(View.INVISIBLE);;
			String title=item.getTitle();
			if(title.length() >= 23){
				String subTitle=title.substring(0, 22)+"...";
				notWelTitle.setText(subTitle);
			}else{
				notWelTitle.setText(item.getTitle());
			}
			
			notWelTitle.setVisibility(View.VISIBLE);;
		}
		//获得价格
		MyTextView priceTv=(MyTextView)view.findViewById(R.id.prefer_list_item_price);
		priceTv.setText(item.getPrice());
		//快照的一些状态
		ImageView emptyIcon=(ImageView)view.findViewById(R.id.snap_empty_img);
		ImageView downIcon=(ImageView)view.findViewById(R.id.snap_down_img);
		// Status 1 hides both icons, -1 shows only the down icon and -2 only the empty icon; any
		// other status leaves the icons as the recycled view had them.
		if(item.getStatus()==1){
			emptyIcon.setVisibility(View.INVISIBLE);
			downIcon.setVisibility(View.INVISIBLE);
		}
		if(item.getStatus()==-1){
			emptyIcon.setVisibility(View.INVISIBLE);
			downIcon.setVisibility(View.VISIBLE);
		}else if(item.getStatus()==-2){
			emptyIcon.setVisibility(View.VISIBLE);
			downIcon.setVisibility(View.INVISIBLE);
		}
		
		return view;

	}
	public interface GridCallBack{
		public void ImageBtn(PreferGood item);
	
		
	}

}
