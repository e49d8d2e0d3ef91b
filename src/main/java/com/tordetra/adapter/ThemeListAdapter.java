/*
 * Fills one theme_list_item row per ThemeItem, reusing a recycled view when one is given. Each row
 * gets a divider that is hidden on the first row, an optional label tab, the view count, category,
 * title and subtitle, and a cover image loaded through ImageLoader with a theme placeholder.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.ThemeItem;

public class ThemeListAdapter extends BaseListAdapter<ThemeItem> {
	private Context mContext;

	public ThemeListAdapter(Context context) {
		super(context);
		mContext = context;
		setItemViewResource(R.layout.theme_list_item);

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
		ThemeItem item = getItem(position);

		// A new loader is made on every bind, with theme_load_def as its default image.
		ImageLoader imgLoader = new ImageLoader(mContext,
				R.mipmap.theme_load_def);

		ImageView line = (ImageView) view.findViewById(R.id.top_line);
		// The top divider is hidden only for position 0, so the first row has no line above it and
		// every later row does.
		if (position == 0) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		MyTextView tabView = (MyTextView) view
				.findViewById(R.id.theme_item_tab_view);
		// The tab shows one label when only featured is set and the other label when only
		// recommended is set; both set or neither set hide it.
		if (item.isHasFeatured() || item.isHasRecommend()) {

			
			  if(item.isHasFeatured()&&!item.isHasRecommend()){
				  tabView.setVisibility(View.VISIBLE);
				  tabView.setText("今日精选"); 
			  }else if(!item.isHasFeatured()&&item.isHasRecommend()){ 
				  tabView.setVisibility(View.VISIBLE);
				  tabView.setText("玩厨推荐"); 
			  }else{
				  tabView.setVisibility(View.GONE);
			  }
			 
		} else {
			tabView.setVisibility(View.GONE);
		}

		// 浏览量
		MyTextView readNum = (MyTextView) view
				.findViewById(R.id.theme_list_item_read_num);
		readNum.setText(String.valueOf(item.getViewNum()));
		// icon
		ImageView itemImage = (ImageView) view
				.findViewById(R.id.theme_list_item_img);
		// 标题
		MyTextView title = (MyTextView) view
				.findViewById(R.id.theme_list_item_title);
		title.setText(item.getTitle());
		MyTextView tabTv = (MyTextView) view
				.findViewById(R.id.theme_list_item_s_tag);
		tabTv.setText(item.getCategoryName());

		// 副标题
		MyTextView subTitle = (MyTextView) view
				.findViewById(R.id.theme_list_item_s_title);
		subTitle.setText(item.getSubTitle());

		// 图标
		if (item != null) {
			String url = item.getImage();
			try {
				// Only http and content urls are loaded; a null url throws from startsWith and is
				// caught below with any loader exception, which is only printed.
				if (url.startsWith("http")) {
					imgLoader.loadImage(url, itemImage, true, false, true);
				} else if (url.startsWith("content")) {
					imgLoader
							.loadImageByUriStream(url, itemImage, false, true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return view;
	}
}
