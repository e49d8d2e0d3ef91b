/*
 * Binds each SubOrder row of an order list: image, title, struck-through original price, fee
 * price, joined SKU values and quantity, plus minus and add buttons. update tags both buttons with
 * the row position and makes this adapter their listener. onClick then turns a tap into an
 * OrderBuildtCallBack call carrying that position, so the owner can change the quantity and
 * rebind.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.SubOrder;

import java.util.ArrayList;

public class SubOrderAdapter extends SingleTypeAdapter<SubOrder> implements
		View.OnClickListener {
	private Context mContext;
	private OrderBuildtCallBack orderBuildtCallBack;

	public SubOrderAdapter(Context context, OrderBuildtCallBack callBack,
			int layoutResourceId) {
		super(context, layoutResourceId);
		this.mContext = context;
		this.orderBuildtCallBack = callBack;
	}

	// 各个item界面的控件
	@Override
	protected int[] getChildViewIds() {
		// update reads these views by their index in this array, so 5 is the minus button, 6 the
		// add button and 7 the quantity field; reordering the array shifts every index used below.
		return new int[] { R.id.sub_order_icon, R.id.sub_order_title,
				R.id.sub_order_price, R.id.sub_order_fee_price,
				R.id.sub_order_type, R.id.info_minus_btn, R.id.info_add_btn,
				R.id.info_num_ed

		};
	}

	@Override
	protected void update(int position, SubOrder item) {
		// 图标
		String imagespath = item.getItemMainImage();
		ImageLoader imgLoader = new ImageLoader(mContext);
		try {

			if (imagespath != null) {
				// Only http and content paths are loaded; any other non-null path leaves the image
				// view untouched.
				if (imagespath.startsWith("http")) {
					imgLoader.loadImage(imagespath, updater.imageView(0), true,
							false, true);
				} else if (imagespath.startsWith("content")) {
					imgLoader.loadImageByUriStream(imagespath,
							updater.imageView(0), false, true);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 标题
		updater.textView(1).setText(item.getItemTitle());
		// 原价
		updater.textView(2).setText("￥" + item.getOriginalPrice());
		updater.textView(2).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		updater.textView(3).setText("￥" + item.getItemFee());
		String style = "";
		ArrayList<String> styles = item.getSkuPairsValue();
		// Joins the SKU values with commas and then drops the last comma, e.g. [red, XL] gives
		// red,XL; an empty list leaves an empty string.
		for (int i = 0; i < styles.size(); i++) {
			String sp = styles.get(i);
			style = style + sp + ",";
		}
		if (style.endsWith(",")) {
			style = style.substring(0, style.length() - 1);
		}

		updater.textView(4).setText(style);
		// 数量
		updater.textView(7).setText(String.valueOf(item.getBuyNum()));
		updater.textView(5).setTag(position);
		updater.textView(5).setOnClickListener(this);
		updater.textView(6).setTag(position);
		updater.textView(6).setOnClickListener(this);
		// The minus button is drawn in the darker grey only when the quantity is above 1, and in
		// the lighter grey at 1 or below.
		if (item.getBuyNum() > 1) {
			updater.textView(5).setBackgroundColor(
					mContext.getResources().getColor(R.color.grey_737373));
		} else {
			updater.textView(5).setBackgroundColor(
					mContext.getResources().getColor(R.color.grey_e7e7e7));
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the row position set in update; the view id decides whether it goes to addBtn
		// or minusBtn, and any other id is ignored.
		int pos = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.info_add_btn:
			orderBuildtCallBack.addBtn(pos);
			break;
		case R.id.info_minus_btn:
			orderBuildtCallBack.minusBtn(pos);
			break;

		default:
			break;
		}
	}

	public interface OrderBuildtCallBack {
		public void addBtn(int pos);

		public void minusBtn(int pos);
	}

}
