/*
 * Binds HomeItem rows to the home_list_item layout for a list backed by BaseListAdapter. It shows
 * the title, subtitle, summary, author and counters, and loads the author avatar and item image
 * with ImageLoader. Share, comment and favourite taps are passed to a HomeCallBack, together with
 * the row position stored as the tapped view's tag. Share and comment taps go through this class's
 * onClick and are routed by view id. The favourite tap has its own listener so it can also animate
 * the pressed icon.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.CircleImageView;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.HomeItem;

/**
 * Acts as the shared click listener for the share and comment areas of every row.
 */
public class NewHomeListAdapter extends BaseListAdapter<HomeItem> implements View.OnClickListener{

	private Context mContext; 
	/**
	 * Receives the row positions of taps; it is never null-checked, so a listener must be supplied
	 * for taps to work.
	 */
	private HomeCallBack homeCallBack;

	public NewHomeListAdapter(Context context, HomeCallBack home) {
		super(context);
		mContext = context;
    	homeCallBack =home;
        setItemViewResource(R.layout.home_list_item);
	}
	
	@Override
	protected View createViewWithResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view = null;
		// A recycled row is reused as is, and every field below is rewritten so that no values
		// remain from the earlier item.
		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		
		final HomeItem item = getItem(position);

		// new 一个加载图片
		ImageLoader iconLoader = null;
		// Two loaders are built on each call, one per default image: home_load_def for the item
		// picture and user_def_head for the avatar.
		iconLoader = new ImageLoader(mContext,
				R.mipmap.home_load_def);
		ImageLoader imgLoader = new ImageLoader(mContext,
				R.mipmap.user_def_head);


		CircleImageView headIcon = (CircleImageView) view.findViewById(R.id.living_item_user_head);
		ImageView itemIcon = (ImageView) view.findViewById(R.id.living_item_icon);

		MyTextView subTitle = (MyTextView) view.findViewById(R.id.heme_item_sub_title);
		subTitle.setText(item.getSubtitle());

		// Fake bold is applied to the subtitle's paint rather than its typeface, so it also
		// applies to whatever font MyTextView uses.
		TextPaint tp = subTitle.getPaint();
		tp.setFakeBoldText(true);

		MyTextView title = (MyTextView) view.findViewById(R.id.heme_item_title);
		title.setText(item.getTitle());

		MyTextView userName = (MyTextView) view.findViewById(R.id.living_item_name);
		// Without user info, the name and tag label are set to empty strings so a recycled row
		// does not keep the old author.
		userName.setText(item.getUserInfo() != null ? item.getUserInfo().getUserName() : "");

		MyTextView userLable = (MyTextView) view.findViewById(R.id.living_item_label);
		userLable.setText(item.getUserInfo() != null ? item.getUserInfo().getUserTagValue() : "");

		MyTextView content = (MyTextView) view.findViewById(R.id.living_item_title);
		content.setText(item.getSummary());

		RelativeLayout shareLayout = (RelativeLayout) view.findViewById(R.id.living_item_share);
		shareLayout.setOnClickListener(this);
		// The position is stored as a tag so the single onClick can tell which row was tapped; it
		// is re-set on every bind because rows are recycled.
		shareLayout.setTag(position);

		RelativeLayout commLayout = (RelativeLayout) view.findViewById(R.id.living_item_comm);
		commLayout.setOnClickListener(this);
		commLayout.setTag(position);

		MyTextView commNum = (MyTextView) view.findViewById(R.id.living_item_comm_num);
		commNum.setText(String.valueOf(item.getCommentNum()));

		MyTextView collNum = (MyTextView) view.findViewById(R.id.living_item_coll_num);
		collNum.setText(String.valueOf(item.getFavoriteNum()));

		MyTextView shareNum = (MyTextView) view.findViewById(R.id.living_item_share_num);
		shareNum.setText(String.valueOf(item.getShareNum()));

		final ImageView collImage = (ImageView) view.findViewById(R.id.living_item_coll_icon);
		final ImageView collPressImage = (ImageView) view.findViewById(R.id.living_item_coll_press_icon);

		// 判断当前用户是否收藏该条
		if (item.isHasFavorite()) {
			collPressImage.setVisibility(View.VISIBLE);
			collImage.setVisibility(View.INVISIBLE);
			collNum.setTextColor(mContext.getResources().getColor(R.color.yellow_d3a26f));
		} else {
			collPressImage.setVisibility(View.INVISIBLE);
			collImage.setVisibility(View.VISIBLE);
			collNum.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
		}

		RelativeLayout collLayout = (RelativeLayout) view.findViewById(R.id.living_item_coll);
		collLayout.setTag(position);
		// A new listener is attached on each bind so it captures this row's item and pressed icon.
		collLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag set above is an Integer, so this unboxing cast matches it.
				int pos = (Integer) v.getTag();
				
				// The callback runs before the favourite check below, and the animation depends on
				// what isHasFavorite returns at that moment.
				homeCallBack.collBtn(pos);
				
				// 判断当前用户是否收藏该条
				if (!item.isHasFavorite()) {
					Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.coll_anim);
					collPressImage.setAnimation(mAnimation);
					mAnimation.start();
				}
			}
		});


		// The avatar is only loaded when user info exists; otherwise the head view is left as it
		// was.
		if (item.getUserInfo() != null) {
			String headUrl = item.getUserInfo().getUserAvatar();

			// Only http and content URLs are loaded, and any other scheme is ignored. A null URL
			// throws inside the try, and the error is printed instead of aborting the row.
			try {
				if (headUrl.startsWith("http")) {
					imgLoader.loadImage(headUrl, headIcon, true, false, true);
				} else if (headUrl.startsWith("content")) {
					imgLoader.loadImageByUriStream(headUrl, headIcon, false, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		// The item image follows the same scheme rules as the avatar, using the home_load_def
		// default.
		String iconUrl = item.getImage();
		try {
			if (iconUrl.startsWith("http")) {
				iconLoader.loadImage(iconUrl, itemIcon, true, false, true);
			} else if (iconUrl.startsWith("content")) {
				iconLoader.loadImageByUriStream(iconUrl, itemIcon, false, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
	
	@Override
	public void onClick(View v) {
		
		// Both share and comment views carry an Integer position tag set in
		// createViewWithResource.
		int pos = (Integer) v.getTag();
		
		// The ids decide which callback runs; any other view that uses this listener is ignored.
		switch (v.getId()) {
		case R.id.living_item_share:
			homeCallBack.shareBtn(pos);
			break;
		case R.id.living_item_comm:
			homeCallBack.commentBtn(pos);
			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by the screen hosting the list; each method receives the adapter position of the
	 * tapped row.
	 */
	public interface HomeCallBack {
		public void commentBtn(int pos);
		public void shareBtn(int pos);
		public void collBtn(int pos);
	}
}
