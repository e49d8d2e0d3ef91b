/*
 * Binds each CatOrder to a row that shows the supplier, warehouse, freight, coupon and total, plus
 * a nested list of its sub-orders. Each row gets its own CatSubOrderListAdapter, with this adapter
 * as that adapter's callback. Minus and add clicks on sub-orders reach this adapter and are
 * relayed unchanged to the host's CatOrderCallBack. The host therefore handles sub-order quantity
 * clicks without touching the nested adapters.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.view.MyListView;
import com.talbetra.view.MyTextView;
import com.tordetra.bean.CatOrder;
import com.tordetra.bean.CatSubOrder;

import java.util.ArrayList;

public class CatOrderListAdapter extends BaseListAdapter<CatOrder> implements CatSubOrderListAdapter.CatSubOrderCallBack {

	private Context mContext;
	private CatOrderCallBack catOrderCallBack;

	public CatOrderListAdapter(Context context,CatOrderCallBack callBack) {
		super(context);
		mContext=context;
		catOrderCallBack=callBack;
		setItemViewResource(R.layout.cat_orders_list_item);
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
		CatOrder item = getItem(position);

		MyTextView startTitle=(MyTextView)view.findViewById(R.id.start_order_title);
		MyTextView endTitle=(MyTextView)view.findViewById(R.id.end_order_title);
		startTitle.setText(item.getSupplierName());
		endTitle.setText(item.getWarehouseName());

		MyTextView freightTv=(MyTextView)view.findViewById(R.id.order_freight);
		// Amounts are shown as returned by the bean, prefixed with the yen sign.
		freightTv.setText("￥"+item.getLogisticsFee());

		MyTextView favTv=(MyTextView)view.findViewById(R.id.order_fav);
		favTv.setText("￥"+item.getCoupon());

		MyTextView totelPriceTv=(MyTextView)view.findViewById(R.id.order_total_price);
		totelPriceTv.setText("￥"+item.getOrderFee());

		ArrayList<CatSubOrder> orders=item.getSubOrders();
		// A new sub-order adapter is built and attached on every bind, so a recycled row never keeps
		// another order's sub-orders; it is filled only when this order has at least one sub-order.
		CatSubOrderListAdapter adapter=new CatSubOrderListAdapter(mContext, this);
		MyListView listView=(MyListView)view.findViewById(R.id.cat_sub_order_list);
		listView.setAdapter(adapter);
		// A null or empty sub-order list leaves the freshly attached nested adapter empty.
		if(orders!=null&&orders.size()>0){
			adapter.addAll(orders);
			adapter.notifyDataSetChanged();
		}

		return view;
	}

	@Override
	public void minusBtn(CatSubOrder item) {
		// Both relays pass the same CatSubOrder through, so the host can identify which sub-order
		// was clicked.
		catOrderCallBack.minusGoodsBtn(item);
	}

	@Override
	public void addBtn(CatSubOrder item) {
		catOrderCallBack.addGoodsBtn(item);
	}

	public interface CatOrderCallBack{
		void minusGoodsBtn(CatSubOrder item);
		void addGoodsBtn(CatSubOrder item);
	}
}
