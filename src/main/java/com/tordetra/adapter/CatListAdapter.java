/*
 * Binds each shopping-cart CatItem to a cat_list_item row and forwards user actions to a
 * CatCallBack supplied by the host. A row shows the lose markers, the selection icons, the image,
 * the title, the SKU values, the price and the quantity. The quantity EditText keeps one
 * TextWatcher per row, stored under a view tag, so a recycled row drops the previous item's
 * watcher before its text is set. That watcher clamps input against stock and reports each
 * accepted count through changeBuyNum. The minus and add buttons only rewrite the EditText text,
 * so their changes also pass through the watcher. The isEdit flag is read only while a row is
 * bound, so a change shows on each row's next bind.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.CatItem;

import java.util.ArrayList;

public class CatListAdapter extends BaseListAdapter<CatItem> implements View.OnClickListener {

	/**
	 * Quantity controls show only when this is true and the item is not lost; set through
	 * setIsEdit.
	 */
	private boolean isEdit = false;
	/**
	 * Receives the selection, image and quantity events; it is called without a null check, so the
	 * host must pass a non-null callback.
	 */
	private CatCallBack catCallBack;
	private Context mContext;

	public CatListAdapter(Context context,CatCallBack callBack) {
		super(context);
		mContext=context;
		catCallBack=callBack;
		setItemViewResource(R.layout.cat_list_item);
	}

	@Override
	protected View createViewWithResource(final int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		// A reused view still holds the previous item's visibilities and listeners, so every view
		// below is set in both branches on each bind.
		if (convertView == null) {
			view = getInflater().inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		final CatItem item = getItem(position);

		RelativeLayout loseLayout=(RelativeLayout) view.findViewById(R.id.has_lose_layout);

		boolean isFristLose=item.isFristLose();
		if(isFristLose){
			loseLayout.setVisibility(View.VISIBLE);
		}else{
			loseLayout.setVisibility(View.GONE);
		}

		MyTextView loseTv=(MyTextView)view.findViewById(R.id.cat_item_lose_tv);
		boolean isLose=item.isLose();
		if(isLose){
			loseTv.setVisibility(View.VISIBLE);
		}else{
			loseTv.setVisibility(View.GONE);
		}

		final ImageView selectImg=(ImageView)view.findViewById(R.id.cat_item_select_img);
		// Each click target carries its item as a tag, so a listener reads the item bound at click
		// time rather than a position.
		selectImg.setTag(item);
		selectImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatItem good=(CatItem) v.getTag();
				if(good.isSelect()){
					// The adapter never flips isSelect itself; the icons change only after the
					// host updates the item and the row is rebound.
					catCallBack.cancelSelectBtn(good);
				}
			}
		});
		final ImageView unSelectImg=(ImageView)view.findViewById(R.id.cat_item_unselect_img);
		unSelectImg.setTag(item);
		unSelectImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatItem good=(CatItem) v.getTag();
				if(!good.isSelect()){
					catCallBack.selectBtn(good);
				}
			}
		});
		boolean select=item.isSelect();
		if(select){
			selectImg.setVisibility(View.VISIBLE);
			unSelectImg.setVisibility(View.GONE);
		}else{
			// INVISIBLE keeps the selected icon's layout space while it is hidden, unlike GONE.
			selectImg.setVisibility(View.INVISIBLE);
			unSelectImg.setVisibility(View.VISIBLE);
		}

		RelativeLayout imageLayout=(RelativeLayout)view.findViewById(R.id.cat_item_icon_layout);
		imageLayout.setTag(item);
		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatItem good=(CatItem)v.getTag();
				catCallBack.imageClick(good);
			}
		});

		ImageView itemIcon=(ImageView)view.findViewById(R.id.cat_item_icon);
		ImageLoader imgLoader=new ImageLoader(mContext,R.mipmap.load_diary_def);
		String iconUrl=item.getItemMainImage();
		try {
			// Only http and content URLs start a load; any other value leaves the ImageView as it
			// was, which on a recycled row may be the previous item's image. A null URL throws
			// inside the try and ends in the catch with the same result.
			if(iconUrl.startsWith("http")) {
				imgLoader.loadImage(iconUrl,itemIcon,true,false,true);
			}else if(iconUrl.startsWith("content")) {
				imgLoader.loadImageByUriStream(iconUrl,itemIcon,false,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyTextView preferTitle=(MyTextView)view.findViewById(R.id.prefer_item_title);
		MyTextView noPreferTitle=(MyTextView)view.findViewById(R.id.not_prefer_item_title);
		ImageView preferIcon=(ImageView)view.findViewById(R.id.prefer_item_icon);
		int preferCode=item.getChannelType();
		// Channel type 1 shows the prefer title and icon; the other title stays INVISIBLE, keeping
		// its space. Any other value hides both prefer views with GONE.
		if(preferCode==1){
			preferTitle.setVisibility(View.VISIBLE);
			preferIcon.setVisibility(View.VISIBLE);
			noPreferTitle.setVisibility(View.INVISIBLE);
			preferTitle.setText("      "+item.getItemTitle());
		}else{
			preferTitle.setVisibility(View.GONE);
			preferIcon.setVisibility(View.GONE);
			noPreferTitle.setVisibility(View.VISIBLE);
			noPreferTitle.setText(""+item.getItemTitle());
		}

		MyTextView typeMsg=(MyTextView)view.findViewById(R.id.cat_type_msg);
		// Joins the SKU values with commas and strips the trailing one, e.g. ["red","XL"] gives
		// "red,XL," and then "red,XL"; an empty list gives "".
		String style="";
		ArrayList<String> styles=item.getSkuPairsValue();
		for(int i=0;i<styles.size();i++){
			String sp=styles.get(i);
			style+=sp+",";
		}
		if(style.endsWith(",")){
			style=style.substring(0,style.length()-1);
		}
		typeMsg.setText(style);

		MyTextView catPriceTv=(MyTextView)view.findViewById(R.id.cat_item_price);
		catPriceTv.setText("￥"+item.getItemFee());

		MyTextView buyNumTv=(MyTextView)view.findViewById(R.id.cat_buy_num);
		buyNumTv.setText("×"+item.getBuyNum());

		final MyTextView misBtn=(MyTextView)view.findViewById(R.id.info_minus_btn);
		misBtn.setTag(item);
		misBtn.setOnClickListener(this);
		MyTextView addBtn=(MyTextView)view.findViewById(R.id.info_add_btn);
		addBtn.setTag(item);
		addBtn.setOnClickListener(this);

		int nums=item.getBuyNum();
		// A dark minus button marks a count above 1, the only case in which a minus click changes
		// the count.
		if(nums>1){
			misBtn.setBackgroundColor(mContext.getResources().getColor(R.color.grey_737373));
		}else{
			misBtn.setBackgroundColor(mContext.getResources().getColor(R.color.grey_e7e7e7));
		}

		final EditText numEdit=(EditText)view.findViewById(R.id.info_num_ed);
		// The watcher sits under the key R.id.info_num_ed, apart from the plain tag that holds the
		// item. If it were left attached, the setText below would fire it while the plain tag
		// still holds the previous item, writing this item's count into that item.
		TextWatcher oldWatcher=(TextWatcher)numEdit.getTag(R.id.info_num_ed);
		if(oldWatcher!=null){
			numEdit.removeTextChangedListener(oldWatcher);
		}
		numEdit.setText(""+item.getBuyNum());
		// Set after setText and before the new watcher is attached, so the initial text is neither
		// stored nor reported; the watcher reads its item from this tag.
		numEdit.setTag(item);

		TextWatcher numWatcher=new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text resets to 1, and a value above stock is clamped to it (stock 5, typed
				// 8 gives 5). The setText calls re-enter this watcher with the corrected text, which
				// is then reported through changeBuyNum.
				String num=numEdit.getText().toString().trim();
				if("".equals(num)){
					numEdit.setText("1");
					((CatItem)numEdit.getTag()).setBuyNum(1);
					catCallBack.changeBuyNum((CatItem)numEdit.getTag());
					misBtn.setBackgroundColor(mContext.getResources().getColor(R.color.grey_e7e7e7));
				}else{
					if(Integer.parseInt(num)>1){
						misBtn.setBackgroundColor(mContext.getResources().getColor(R.color.grey_737373));
					}else{
						misBtn.setBackgroundColor(mContext.getResources().getColor(R.color.grey_e7e7e7));
					}

					int itemStoke=((CatItem)numEdit.getTag()).getItemStock();

					// clamp the entered quantity to the available stock
					int intNum=Integer.parseInt(num);
					if(intNum>itemStoke){
						// With stock 5 and input 8, this setText re-enters the watcher with "5",
						// which stores and reports 5; the next two lines then store and report 5
						// again.
						numEdit.setText(""+itemStoke);
						((CatItem)numEdit.getTag()).setBuyNum(itemStoke);
						catCallBack.changeBuyNum((CatItem)numEdit.getTag());
					}else if(intNum<1&&itemStoke>=1){
						// With stock 5 and input 0, the text becomes "1" and the re-entrant call
						// stores and reports 1. With stock 0 and input 0, the else branch stores
						// 0.
						numEdit.setText("1");
					}else{
						((CatItem)numEdit.getTag()).setBuyNum(intNum);
						catCallBack.changeBuyNum((CatItem)numEdit.getTag());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		numEdit.addTextChangedListener(numWatcher);
		numEdit.setTag(R.id.info_num_ed,numWatcher);

		misBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatItem tag=(CatItem) v.getTag();
				int buyNum=Integer.parseInt(numEdit.getText().toString());
				// Only rewrites the text; the watcher stores and reports the new count. The count
				// stops at 1.
				if(buyNum>1){
					int misNum=buyNum-1;
					numEdit.setText(""+misNum);
				}
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatItem tag=(CatItem) v.getTag();
				int buyNum=Integer.parseInt(numEdit.getText().toString());
				// Uses the item captured at bind; with stock 5 a count of 4 becomes 5, and at 5
				// the click does nothing.
				int stoke=item.getItemStock();
				if(buyNum<stoke){
					int addNum=buyNum+1;
					numEdit.setText(""+addNum);
				}
			}
		});

		RelativeLayout catNumLayout=(RelativeLayout)view.findViewById(R.id.cat_num_layout);
		// INVISIBLE keeps the row's layout stable when the quantity controls are hidden.
		if(isEdit&&!isLose){
			catNumLayout.setVisibility(View.VISIBLE);
		}else{
			catNumLayout.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Rows already shown keep their current state until they are rebound.
	 */
	public void setIsEdit(boolean is){
		isEdit=is;
	}

	public boolean adapterIsEdit(){
		return isEdit;
	}

	/**
	 * The host implements this. The icon listeners call selectBtn or cancelSelectBtn depending on
	 * the current isSelect, and the watcher calls changeBuyNum after setting the item's buyNum.
	 */
	public interface CatCallBack{
		void selectBtn(CatItem item);
		void cancelSelectBtn(CatItem item);
		void imageClick(CatItem item);
		void changeBuyNum(CatItem item);
	}
}
