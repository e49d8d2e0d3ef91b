/*
 * Shows a list of OrderItem rows with a plain BaseAdapter and a private ViewHolder kept in each
 * row view's tag. getView inflates item_order_list_item once per new row, and setData refills it
 * for each position. Each row shows the title, fee, an image loaded with Glide, the joined SKU
 * values and the quantity. A status line is shown or hidden from the sub-order status and refund
 * status. The list passed to the constructor is read directly on each call and is not copied.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talbetra.qqs.R;
import com.tordetra.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

public class OrderItemListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderItem> mOrderItems;

    public OrderItemListAdapter(Context context, List<OrderItem> orderItems) {
        this.mContext = context;
        mOrderItems = orderItems;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return mOrderItems == null ? 0 : mOrderItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so ids do not follow an item if the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view already has a holder in its tag from the else branch, so its child
        // lookups are reused instead of being repeated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // bindView must run before setData because it assigns the view fields that setData
            // writes to.
            viewHolder = new ViewHolder();
            convertView = viewHolder.bindView();
            convertView.setTag(viewHolder);

        }
        viewHolder.setData(position);
        return convertView;
    }

    /**
     * Inner, non-static class so that it can read mContext and mOrderItems from the adapter.
     */
    private class ViewHolder {

        ImageView imageView;
        TextView tv_sub_order_title;
        TextView tv_sub_order_fee_price;
        TextView tv_error;
        TextView tv_sub_order_type;
        TextView tv_sub_order_num;

        public View bindView() {
            // The row is inflated with no parent, so it is not attached to the list when it is
            // created.
            View convertView = View.inflate(mContext, R.layout.item_order_list_item, null);
            imageView = convertView.findViewById(R.id.sub_order_icon);
            tv_sub_order_title = convertView.findViewById(R.id.sub_order_title);
            tv_sub_order_fee_price = convertView.findViewById(R.id.sub_order_fee_price);
            tv_error = convertView.findViewById(R.id.error_message);
            tv_sub_order_type = convertView.findViewById(R.id.sub_order_type);
            tv_sub_order_num = convertView.findViewById(R.id.sub_order_num);
            return convertView;

        }

        public void setData(int position) {
            // A null entry in the list leaves the recycled row showing its previous contents.
            OrderItem orderItem = mOrderItems.get(position);
            if (orderItem != null) {
                tv_sub_order_title.setText(orderItem.getItemTitle());
                tv_sub_order_fee_price.setText(orderItem.getItemFee());

                // default_head covers both the loading state and a failed load of the main image.
                Glide.with(mContext).load(orderItem
                        .getItemMainImage()).placeholder(R.mipmap.default_head)
                        .error(R.mipmap.default_head).into(imageView);

                // The SKU values are joined with commas and the trailing comma is removed;
                // ["Red","XL"] becomes "Red,XL", and a null or empty list gives "".
                String style = "";
                ArrayList<String> styles = orderItem.getSkuPairsValue();
                if (styles != null && styles.size() > 0) {
                    for (int i = 0; i < styles.size(); i++) {
                        String sp = styles.get(i);
                        style = style + sp + ",";
                    }
                    if (style.endsWith(",")) {
                        style = style.substring(0, style.length() - 1);
                    }
                }
                tv_sub_order_type.setText(style);
                tv_sub_order_num.setText("x" + orderItem.getBuyNum());
                int subOderStatus = orderItem.getSubOrderStatus();
                int refuld = orderItem.getRefundStatus();
                // Sub-order status 5 always shows tv_error and labels it from refund status -1, 0,
                // 1 or 2.
                if (subOderStatus == 5) {
                    tv_error.setVisibility(View.VISIBLE);
                    if (refuld == -1) {
                        tv_error.setText("退款失败");
                    } else if (refuld == 0) {
                        tv_error.setText("审核中");
                    } else if (refuld == 1) {
                        tv_error.setText("退款中");
                    } else if (refuld == 2) {
                        tv_error.setText("退款成功");
                    }
                } else {
                    // In every other status, tv_error appears only for refund status 2, with the
                    // success label; otherwise it is hidden.
                    if (refuld == 2) {
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText("退款成功");

                    } else {
                        tv_error.setVisibility(View.GONE);
                    }
                }

            }
        }
    }
}
