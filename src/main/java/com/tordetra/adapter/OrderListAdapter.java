/*
 * Binds each parent order to a row: text fields, a nested list of its sub-order goods, and one
 * button group chosen by order status. Taps on the nested goods list are re-sent to the outer
 * ListView as a click on this row, so they reach the same item handler as the row itself. Each
 * button reports only the row position to OrderListCallBack, and the caller resolves it against
 * the list passed to add().
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.talbetra.util.ConvertType;
import com.talbetra.view.MyListView;
import com.tordetra.bean.ParentOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表。每行是一个主订单：单号、下单时间、状态、金额、子订单商品列表，
 * 以及按主单状态显示的一组按钮（与订单详情页相同）：
 * 0 待付款：取消订单、付款；2 待收货：延长收货、查看物流、确认收货；
 * 3/4 交易完成：查看更多、删除订单；-1 交易结束：删除订单；1 待发货：无按钮。
 * 按钮把行号（即 add() 传入列表中的下标）交给 OrderListCallBack。
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Used only to build the nested goods adapter.
     */
    private Context mContext;
    private OrderListCallBack callBack;
    /**
     * Row layout id, inflated for new rows; it must contain every id that ViewHolder looks up.
     */
    private int resource;
    private LayoutInflater mInflater;
    /**
     * Starts empty so getCount works before add; add may set it to null, which getCount treats as
     * no rows.
     */
    private List<ParentOrder> mOrders = new ArrayList<ParentOrder>();

    public OrderListAdapter(Context context, OrderListCallBack callBack, int resource) {
        this.mContext = context;
        this.callBack = callBack;
        this.resource = resource;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 接管调用方的整份订单列表（不是追加）：调用方先清空再 addAll 到自己的列表，
     * 再把这份列表交进来并自行 notifyDataSetChanged，之后按钮回调的下标都指向这份列表。
     */
    public void add(List<ParentOrder> orders) {
        // Stores the reference, not a copy.
        this.mOrders = orders;
    }

    @Override
    public int getCount() {
        return mOrders == null ? 0 : mOrders.size();
    }

    @Override
    public ParentOrder getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // New rows get a ViewHolder stored in the tag and recycled rows reuse theirs, so every
        // field below is reset on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParentOrder item = getItem(position);
        holder.orderNumTv.setText(item.getOrderNum());
        holder.orderTimeTv.setText(item.getCreateDate());
        holder.orderStateTv.setText(ConvertType.covert2OrderState(item.getOrderStatus()));
        // The fee is shown after the yuan sign exactly as the bean returns it, with no formatting
        // here.
        holder.orderPriceTv.setText("￥" + item.getOrderFee());

        // 子订单商品，每次绑定都新建适配器，复用的行只显示本单的商品
        OrderItemListAdapter itemAdapter = new OrderItemListAdapter(mContext, item.getListSubOrders());
        holder.subOrderList.setAdapter(itemAdapter);
        // 商品行会吃掉点击，这里转给外层列表（位置加上表头数），点商品和点订单行一样进入订单详情
        final View rowView = convertView;
        holder.subOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int p, long id) {
                // parent is cast to ListView, so this adapter must be set on a ListView. Header
                // rows shift the outer position: with one header, row 2 is clicked as position 3,
                // while the id passed is the plain row index.
                ListView listView = (ListView) parent;
                listView.performItemClick(rowView, position + listView.getHeaderViewsCount(), position);
            }
        });

        // Status 1, and any code not listed, matches none of these, so all four button groups are
        // hidden.
        int status = item.getOrderStatus();
        holder.unpaidView.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        holder.untakeView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        holder.finishOkView.setVisibility(status == 3 || status == 4 ? View.VISIBLE : View.GONE);
        holder.finishView.setVisibility(status == -1 ? View.VISIBLE : View.GONE);

        // Listeners are attached again on every bind, so a recycled row reports its current
        // position rather than the one it was created for.
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderCancel(position);
            }
        });
        holder.payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderPay(position);
            }
        });
        holder.extendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderExtend(position);
            }
        });
        holder.emsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderEms(position);
            }
        });
        holder.takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderTake(position);
            }
        });
        holder.lookMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderLookMore(position);
            }
        });
        holder.finishDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderFinishDel(position);
            }
        });
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.orderDel(position);
            }
        });

        return convertView;
    }

    /**
     * Looks up all the views once for each inflated row.
     */
    private static class ViewHolder {
        TextView orderNumTv;
        TextView orderTimeTv;
        TextView orderStateTv;
        TextView orderPriceTv;
        MyListView subOrderList;
        View unpaidView;
        View untakeView;
        View finishOkView;
        View finishView;
        View cancelBtn;
        View payBtn;
        View extendBtn;
        View emsBtn;
        View takeBtn;
        View lookMoreBtn;
        View finishDelBtn;
        View delBtn;

        ViewHolder(View view) {
            orderNumTv = (TextView) view.findViewById(R.id.order_num);
            orderTimeTv = (TextView) view.findViewById(R.id.order_start_time);
            orderStateTv = (TextView) view.findViewById(R.id.tv_order_state);
            orderPriceTv = (TextView) view.findViewById(R.id.order_total_price);
            subOrderList = (MyListView) view.findViewById(R.id.my_order_list);
            // 待付款
            unpaidView = view.findViewById(R.id.unpaid_btns_view);
            cancelBtn = view.findViewById(R.id.cancel_order_btn);
            payBtn = view.findViewById(R.id.order_pay_btn);
            // 待收货
            untakeView = view.findViewById(R.id.untake_btns_view);
            extendBtn = view.findViewById(R.id.order_extend_btn);
            emsBtn = view.findViewById(R.id.look_ems_btn);
            takeBtn = view.findViewById(R.id.order_take_btn);
            // 交易完成
            finishOkView = view.findViewById(R.id.finish_ok_layout);
            lookMoreBtn = view.findViewById(R.id.look_more_btn);
            finishDelBtn = view.findViewById(R.id.finish_del_btn);
            // 交易结束（已关闭）
            finishView = view.findViewById(R.id.finish_btns_view);
            delBtn = view.findViewById(R.id.order_del_btn);
        }
    }

    /**
     * Each method receives the row index, not the order; orderFinishDel comes from the completed
     * group (status 3 or 4) and orderDel from the closed group (status -1).
     */
    public interface OrderListCallBack {
        void orderPay(int position);

        void orderCancel(int position);

        void orderDel(int position);

        void orderTake(int position);

        void orderExtend(int position);

        void orderEms(int position);

        void orderLookMore(int position);

        void orderFinishDel(int position);
    }
}
