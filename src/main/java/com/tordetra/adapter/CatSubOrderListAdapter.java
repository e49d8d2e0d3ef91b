/*
 * Binds each CatSubOrder to a cat_sub_orders_list_item row showing its image, title, current and
 * original price, SKU values and count. Minus and add clicks hand the sub-order to the
 * CatSubOrderCallBack, which CatOrderListAdapter implements. This adapter never changes the count
 * itself. A row shows a new count only after the host updates the sub-order and the list is
 * rebound.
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
import com.tordetra.bean.CatSubOrder;

import java.util.ArrayList;

public class CatSubOrderListAdapter extends BaseListAdapter<CatSubOrder> {

	private Context mContext;
	private CatSubOrderCallBack catSubOrderCallBack;

	public CatSubOrderListAdapter(Context context,CatSubOrderCallBack callBack) {
		super(context);
		mContext=context;
		catSubOrderCallBack=callBack;
		setItemViewResource(R.layout.cat_sub_orders_list_item);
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
		final CatSubOrder item = getItem(position);

		// A new loader is built on each bind, with load_diary_def as the placeholder.
		ImageLoader imgLoader=new ImageLoader(mContext,R.mipmap.load_diary_def);
		ImageView icon=(ImageView)view.findViewById(R.id.sub_order_icon);
		String iconUrl=item.getItemMainImage();
		try {
			// A null URL skips loading entirely. Only http and content prefixes start a load; any
			// other value leaves the icon as it was.
			if(iconUrl!=null) {
				if(iconUrl.startsWith("http")) {
					imgLoader.loadImage(iconUrl,icon,true,false,true);
				}else if(iconUrl.startsWith("content")) {
					imgLoader.loadImageByUriStream(iconUrl,icon,false,true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyTextView titleTv=(MyTextView)view.findViewById(R.id.sub_order_title);
		titleTv.setText(item.getItemTitle());

		MyTextView feePriceTv=(MyTextView)view.findViewById(R.id.sub_order_fee_price);
		feePriceTv.setText("￥"+item.getItemFee());

		MyTextView oldPriceTv=(MyTextView)view.findViewById(R.id.sub_order_price);
		oldPriceTv.setText("￥"+item.getOriginalPrice());

		MyTextView typeTv=(MyTextView)view.findViewById(R.id.sub_order_type);
		// Joins the SKU values with commas and drops the trailing one, e.g. ["blue","M"] gives
		// "blue,M"; an empty list gives "".
		String style="";
		ArrayList<String> styles=item.getSkuPairsValue();
		for(int i=0;i<styles.size();i++){
			String sp=styles.get(i);
			style+=sp+",";
		}
		if(style.endsWith(",")){
			style=style.substring(0,style.length()-1);
		}
		typeTv.setText(style);

		// Here info_num_ed is a plain text view that only displays the count; it cannot be edited
		// in this row.
		MyTextView numTv=(MyTextView)view.findViewById(R.id.info_num_ed);
		numTv.setText(""+item.getBuyNum());

		final MyTextView misBtn=(MyTextView)view.findViewById(R.id.info_minus_btn);
		misBtn.setTag(item);
		misBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sub-order comes from the tag set at bind, so a recycled row reports the item
				// it currently shows.
				CatSubOrder good=(CatSubOrder) v.getTag();
				catSubOrderCallBack.minusBtn(good);
			}
		});
		MyTextView addBtn=(MyTextView)view.findViewById(R.id.info_add_btn);
		addBtn.setTag(item);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CatSubOrder good=(CatSubOrder) v.getTag();
				catSubOrderCallBack.addBtn(good);
			}
		});

		int nums=item.getBuyNum();
		// A darker minus button marks a count above 1; at 1 or below it uses the lighter grey.
		if(nums>1){
			misBtn.setBackgroundColor(mContext.getResources().getColor(R.color.grey_737373));
		}else{
			misBtn.setBackgroundColor(mContext.getResources().getColor(R.color.grey_e7e7e7));
		}

		return view;
	}

	/**
	 * Both methods receive the tagged sub-order unchanged.
	 */
	public interface CatSubOrderCallBack{
		void minusBtn(CatSubOrder item);
		void addBtn(CatSubOrder item);
	}
}
