/*
 * Grid adapter for a two-column welfare module, where each cell shows an element's title, a
 * Glide-loaded image, an optional price and two status overlays. getView inflates a cell only when
 * no recycled view is given and stores a ViewHolder in its tag, so later binds reuse the child
 * views already found. setData then reads the element at that position from the list handed to the
 * constructor.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.ContentModuleModel;

import java.util.ArrayList;
import java.util.List;

public class WelfareDoubleItemAdapter extends BaseAdapter  {
	private List<ContentModuleModel.ModulesEntity.ElementsEntity> elements = new ArrayList<ContentModuleModel.ModulesEntity.ElementsEntity>();

	private Context mContext = null;

	public WelfareDoubleItemAdapter(Context context, List<ContentModuleModel.ModulesEntity.ElementsEntity> elements) {
		this.mContext = context;
		this.elements = elements;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return elements == null ? 0 : elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only fresh cells inflate and look up their children; a recycled cell reuses the
		// ViewHolder kept in its tag, which the next line reads back in both cases.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = viewHolder.bindView();
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder=(ViewHolder)convertView.getTag();
		viewHolder.setData(position);
		return convertView;
	}
	/**
	 * Holds the child views of one cell, so setData does not have to look them up again on each
	 * bind.
	 */
	private class ViewHolder {
		private MyTextView mTv_title,mTv_price;
		private ImageView mImageView;
		private ImageView snap_empty_img;
		private MyTextView snap_advance_look;

		public View bindView() {
			View convertView = View.inflate(mContext, R.layout.item_welfare_double_list, null);
			mTv_title = (MyTextView) convertView.findViewById(R.id.tv_title);
			mTv_price = (MyTextView) convertView.findViewById(R.id.tv_price);
			mImageView = (ImageView) convertView.findViewById(R.id.iv_welfare_double);
			snap_empty_img = (ImageView) convertView.findViewById(R.id.snap_empty_img);
			snap_advance_look = (MyTextView) convertView.findViewById(R.id.snap_advance_look);
			return convertView;
		}

		public void setData(int position) {
			ContentModuleModel.ModulesEntity.ElementsEntity elementsEntity = elements.get(position);
			mTv_title.setText(elementsEntity.getTitle());
			// Glide shows welfare_def while the image loads and also when the load fails.
			Glide.with(mContext).load(elementsEntity.getImage()).placeholder(R.mipmap.welfare_def).error(R.mipmap.welfare_def).into(mImageView);
			int itemType=elementsEntity.getItemType();
			int itemStatus=elementsEntity.getItemStatus();
			int itemBuyStatus=elementsEntity.getItemBuyStatus();
			int type=elementsEntity.getType();

			// The price, prefixed with the yuan sign, is shown only for type 1; every other type
			// hides it.
			if(type==1){
				mTv_price.setVisibility(View.VISIBLE);
				mTv_price.setText("￥"+elementsEntity.getItemPrice());
			}else {
				mTv_price.setVisibility(View.GONE);
			}

			// With itemType 1, status -2 shows the empty marker. Status 1 hides the empty marker and
			// shows the advance-look label when itemBuyStatus is 0 and hides it when it is 1.
			// itemType 0 always hides the label and shows the empty marker only for status -2.
			// Other combinations leave both overlays as they are.
			if(itemType==1){
				if(itemStatus==-2){
					snap_empty_img.setVisibility(View.VISIBLE);
				}else if(itemStatus==1){
					snap_empty_img.setVisibility(View.GONE);
					if(itemBuyStatus==0){
						snap_advance_look.setVisibility(View.VISIBLE);
					}else if(itemBuyStatus==1){
						snap_advance_look.setVisibility(View.GONE);
					}
				}
			}else if(itemType==0){
				snap_advance_look.setVisibility(View.GONE);
				if(itemStatus==-2){
					snap_empty_img.setVisibility(View.VISIBLE);
				}else {
					snap_empty_img.setVisibility(View.GONE);
				}
			}
		}
	}
}
