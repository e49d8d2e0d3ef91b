/*
 * Binds OrderItem rows of an order detail list through SingleTypeAdapter's updater. Each row shows
 * the product image, title, struck-through original price, fee, the joined SKU values, quantity
 * and a refund view. The refund view's visibility and text are chosen from the channel type,
 * sub-order status and refund status. Taps on the refund view pass the row position to
 * OrderInfoListCallBack.refundBtn.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.talbetra.util.ImageLoader;
import com.tordetra.bean.OrderItem;

import java.util.ArrayList;

public class OrderInfoListAdapter extends SingleTypeAdapter<OrderItem> implements View.OnClickListener{


	private Context mContext;
	private OrderInfoListCallBack orderCallBack;

	public OrderInfoListAdapter(Context context,
			OrderInfoListCallBack callBack, int layoutResourceId) {
		super(context, layoutResourceId);

		mContext = context;
		orderCallBack = callBack;
	}

	@Override
	protected int[] getChildViewIds() {
		// The array index matches the updater index: 0 is the icon, 1 the title, 2 the original
		// price, 3 the fee, 4 the SKU type, 5 the quantity and 6 the refund view.
		return new int[] { R.id.sub_order_icon, R.id.sub_order_title,
				R.id.sub_order_price, R.id.sub_order_fee_price,
				R.id.sub_order_type, R.id.sub_order_num, R.id.refund_btn };
	}

	@Override
	protected void update(int position, OrderItem item) {

		String imagespath = item.getItemMainImage();
		
		ImageLoader imgLoader = new ImageLoader(mContext);
		
		// A null image path skips loading entirely, so the icon keeps whatever the view last held.
		if (imagespath != null) {
			try {
				if (imagespath.startsWith("http")) {
					imgLoader.loadImage(imagespath, updater.imageView(0), true, false, true);
				} else if (imagespath.startsWith("content")) {
					imgLoader.loadImageByUriStream(imagespath, updater.imageView(0), false, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		updater.textView(1).setText(item.getItemTitle());
		updater.textView(2).setText("￥" + item.getOriginalPrice());
		// setFlags replaces the paint's flag set with strike-through, marking the original price
		// as crossed out.
		updater.textView(2).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		updater.textView(3).setText("￥" + item.getItemFee());
		
		// The SKU values are joined with commas. For example, ["Red","XL"] builds "Red,XL," and
		// the trailing comma is then cut to give "Red,XL"; a null or empty list leaves an empty
		// string.
		String style = "";
		ArrayList<String> styles = item.getSkuPairsValue();
		if (styles != null && styles.size() > 0) {
			for (int i = 0; i<styles.size(); i ++) {
				String sp = styles.get(i);
				style = style + sp + ",";
			}
			if (style.endsWith(",")) {
				style = style.substring(0, style.length() - 1);
			}
		}
		
		updater.textView(4).setText(style);
		
		updater.textView(5).setText("×" + item.getBuyNum());

		int status = item.getSubOrderStatus();
		int refuStatus = item.getRefundStatus();
		
		int channelType = item.getChannelType();
		
		// Only channel type 0 can show the refund view; every other channel hides it.
		if (channelType == 0) {
			// Status 5 always shows the view and picks its label from refund status -1, 0, 1 or 2.
			if (status == 5) {
				updater.textView(6).setVisibility(View.VISIBLE);
				if (refuStatus == -1) {
					updater.textView(6).setText("退款失败");
				} else if (refuStatus == 0 ) {
					updater.textView(6).setText("审核中");
				} else if (refuStatus == 1) {
					updater.textView(6).setText("退款中");
				} else if (refuStatus == 2) {
					updater.textView(6).setText("退款成功");
				}
			} else {
				// Outside status 5, a refund status of 2 takes precedence over the sub-order
				// status and shows the success label.
				if (refuStatus == 2) {
					updater.textView(6).setVisibility(View.VISIBLE);
					updater.textView(6).setText("退款成功");
				} else if (status == 0 || status == 3 || status == -1) {
					// Statuses 0, 3 and -1 hide the refund view. Any other status shows it as a
					// plain refund button.
					updater.textView(6).setVisibility(View.GONE);
				} else {
					updater.textView(6).setVisibility(View.VISIBLE);
					updater.textView(6).setText("退款");
				}
			}
		} else {
			updater.textView(6).setVisibility(View.GONE);
		}

        
        // The position tag and listener are set even when the view is hidden, so a visible refund
        // view always carries its current row.
        updater.textView(6).setTag(position);
        updater.textView(6).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only the refund view is given this listener and a position tag, so the cast matches it.
		int pos = (Integer) v.getTag();

		switch (v.getId()) {
		case R.id.refund_btn:
			orderCallBack.refundBtn(pos);
			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by the order screen; refundBtn receives the adapter position of the tapped row.
	 */
	public interface OrderInfoListCallBack {
		public void refundBtn(int pos);
	}
}
