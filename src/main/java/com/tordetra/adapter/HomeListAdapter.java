/*
 * Binds home-feed articles into rows. Each row shows the author's avatar, name and tag, the title,
 * type and sub-type labels, and a recommended or featured tab. It also shows comment and favourite
 * counts and a cover picture. Taps on the avatar, comment and favourite areas reach a HomeCallBack
 * with the row's position, which each clickable view stores in its tag on every bind. The comment
 * area routes through the adapter's own onClick, while the avatar and favourite areas use
 * listeners created per bind.
 */
package com.tordetra.adapter;

import android.content.Context;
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
import com.tordetra.bean.Article;

public class HomeListAdapter extends BaseListAdapter<Article> implements
		View.OnClickListener {

	private Context mContext;

	private HomeCallBack homeCallBack;

	public HomeListAdapter(Context context, HomeCallBack homeCall) {
		super(context);

		this.mContext = context;
		this.homeCallBack = homeCall;

		setItemViewResource(R.layout.home_page_list_item);
	}

	@Override
	protected View createViewWithResource(final int position, View convertView,
			ViewGroup parent, int resource) {
		View currentView;
		if (convertView == null) {
			currentView = getInflater().inflate(resource, parent, false);
		} else {
			currentView = convertView;
		}
		final Article item = getItem(position);


		CircleImageView headIcon = (CircleImageView) currentView
				.findViewById(R.id.diary_item_user_head);
		ImageLoader imgLoader = new ImageLoader(mContext,
				R.mipmap.user_def_head);
		// Avatar strings starting with "http" load from the network, and those starting with
		// "content" load from a URI stream. Load exceptions are printed and ignored.
		if(item.getUserInfo() != null){
			String headUrl = item.getUserInfo().getUserAvatar();
			try {
				if (headUrl.startsWith("http")) {
					imgLoader.loadImage(headUrl, headIcon, true, false, true);
				} else if (headUrl.startsWith("content")) {
					imgLoader.loadImageByUriStream(headUrl, headIcon, false,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		RelativeLayout iconView = (RelativeLayout) currentView
				.findViewById(R.id.diary_item_user_head_view);
		// Storing the position in the tag lets the listener report the row that a recycled view
		// now shows.
		iconView.setTag(position);
		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeCallBack.headBtn((Integer) v.getTag());
			}
		});

		ImageView line = (ImageView) currentView.findViewById(R.id.top_line);
		// The separator above the row is hidden only for the first item, so the list starts
		// without a leading line.
		if (position == 0) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}


		ImageView itemIcon = (ImageView) currentView
				.findViewById(R.id.home_item_icon);
		MyTextView title = (MyTextView) currentView.findViewById(R.id.item_title);
		title.setText(item.getTitle());
		
		MyTextView type = (MyTextView) currentView.findViewById(R.id.item_type);
		// Type 2 and type 3 set a label. Any other type clears the label text.
		if(item.getType() == 2) {
			type.setText("专题");
		}else if(item.getType() == 3) {
			type.setText("评测");
		}else {
			type.setText("");
		}
		
		MyTextView tab = (MyTextView) currentView.findViewById(R.id.item_tab_view);
		// The tab shows the recommended label when only the recommend flag is set, and the
		// featured label when only the featured flag is set. With both flags or neither set, it
		// turns INVISIBLE and keeps its space in the layout.
		if(item.isHasRecommend() && !item.isHasFeatured()) {
			tab.setVisibility(View.VISIBLE);
			tab.setText("玩厨推荐");
		}else if(!item.isHasRecommend() && item.isHasFeatured()) {
			tab.setVisibility(View.VISIBLE);
			tab.setText("今日精选");
		}else {
			tab.setVisibility(View.INVISIBLE);
		}

		
		RelativeLayout subLayot = (RelativeLayout) currentView.findViewById(R.id.item_sub_layout);
		MyTextView subEngText = (MyTextView) currentView.findViewById(R.id.item_eng_type_tv);
		MyTextView subChinaText = (MyTextView) currentView.findViewById(R.id.item_china_type_tv);
		// Sub-types 1 through 4 show both the Chinese and the English sub-type text. Any other
		// value hides the block but keeps its space.
		if(item.getSubType()== 1||item.getSubType()== 2||item.getSubType()== 3||item.getSubType()== 4){
			subLayot.setVisibility(View.VISIBLE);
			subChinaText.setText(item.getSubCHTypeValue());
			subEngText.setText(item.getSubENTypeValue());
			
		}else {
			subLayot.setVisibility(View.INVISIBLE);
		}
		
		MyTextView userName = (MyTextView) currentView
				.findViewById(R.id.diary_item_name);
		if (item.getUserInfo() != null) {
			userName.setText(item.getUserInfo().getUserName());
		}
		MyTextView userLable = (MyTextView) currentView
				.findViewById(R.id.diary_item_label);
		if(item.getUserInfo() != null){
			// A null or empty tag value hides the label and clears its text.
			if(item.getUserInfo().getUserTagValue()== null||"".equals(item.getUserInfo().getUserTagValue())){
				userLable.setVisibility(View.GONE);
				userLable.setText("");
				
			}else {
				userLable.setVisibility(View.VISIBLE);
				userLable.setText(item.getUserInfo().getUserTagValue());
			}
		}
		
		RelativeLayout commLayout = (RelativeLayout) currentView.findViewById(R.id.home_item_comm);
		// The comment area uses the adapter itself as its listener. onClick reads this tag and
		// dispatches on the view id.
		commLayout.setOnClickListener(this);
		commLayout.setTag(position);
		
		
		MyTextView commNum = (MyTextView) currentView.findViewById(R.id.living_item_comm_num);
		commNum.setText(String.valueOf(item.getCommentNum()));		
		
		MyTextView collNum = (MyTextView) currentView.findViewById(R.id.living_item_coll_num);
		collNum.setText(String.valueOf(item.getFavoriteNum()));
		ImageView collImage = (ImageView) currentView.findViewById(R.id.living_item_coll_icon);
		final ImageView collPressImage = (ImageView) currentView.findViewById(R.id.living_item_coll_press_icon);
		// A favourited article shows the pressed icon and a darker count colour. Otherwise the
		// plain icon and a grey count are shown.
		if(item.isHasFavorite()){
			collPressImage.setVisibility(View.VISIBLE);
			collImage.setVisibility(View.INVISIBLE);
			collNum.setTextColor(this.mContext.getResources().getColor(R.color.black_754c24));
		}else {
			collPressImage.setVisibility(View.INVISIBLE);
			collImage.setVisibility(View.VISIBLE);
			collNum.setTextColor(this.mContext.getResources().getColor(R.color.grey_999999));
		}
		RelativeLayout collLayout = (RelativeLayout) currentView.findViewById(R.id.home_item_coll);
		collLayout.setTag(position);
		collLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				homeCallBack.collBtn((Integer) v.getTag());
				// The callback runs first. The animation on the pressed icon then plays only if
				// the captured article is not favourited when the tap happens.
				if(!item.isHasFavorite()){
					Animation mAnimation = AnimationUtils.loadAnimation(mContext,R.anim.coll_anim);
					collPressImage.setAnimation(mAnimation);
					mAnimation.start();
				}
				
			}
		});
		
		ImageLoader iconLoader = new ImageLoader(mContext,
				R.mipmap.home_load_def);
		String iconUrl = item.getImage();
		try {
			// Cover pictures follow the same prefix rule as the avatar, with the home placeholder
			// as the default.
			if (iconUrl.startsWith("http")) {
				iconLoader.loadImage(iconUrl, itemIcon, true, false, true);
			} else if (iconUrl.startsWith("content")) {
				iconLoader.loadImageByUriStream(iconUrl, itemIcon, false,
						true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return currentView;
	}

	/**
	 * Each method receives the list position of the tapped row.
	 */
	public interface HomeCallBack {
		public void headBtn(int position);
		
		public void collBtn(int position);
		
		public void commentBtn(int position);
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		// Only the comment area is dispatched here, and any other view id is ignored.
		switch (v.getId()) {
		case R.id.home_item_comm:
			
			homeCallBack.commentBtn(pos);
			
			break;

		default:
			break;
		}
		
	}

}
