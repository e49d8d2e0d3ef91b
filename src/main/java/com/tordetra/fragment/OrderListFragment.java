/*
 * Shows the signed-in user's orders in a pull-to-refresh list, ten per page, through a shared
 * Volley queue. Pull-down (onRefresh) restarts at page 1, and reaching the last row requests the
 * next page. requestCompleted replaces the list or appends to it depending on isPullUp, and marks
 * the end when a page holds fewer than ten. A failed page rolls pagenum back.
 */
package com.tordetra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tordetra.adapter.OrderListAdapter;
import com.tordetra.bean.OrderModel;
import com.tordetra.bean.ParentOrder;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrderListFragment extends BaseListFragment implements OrderListAdapter.OrderListCallBack, ISupportVolley
{
	public static RequestQueue mRequestQueue;
	private static final int COMMENT_REQUEST = 1;

	OrderListAdapter adapter;

	private int pagenum = 1;
	/**
	 * Set once a load-more page returns fewer than ten orders; it blocks automatic loading until a
	 * refresh clears it.
	 */
	private boolean notContinue = false;
	private boolean isPullUp = false;
	private String tag;
	private String token;

	private List<ParentOrder> orders;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		// A transparent selector hides the default row press highlight.
		orderListView.getRefreshableView().setSelector(new ColorDrawable(0));
		// getArguments() must be non-null here, so the fragment has to be created with a Bundle.
		tag = getArguments().getString("tag");
		adapter = new OrderListAdapter(getActivity(), this, R.layout.order_list_item);
		orders = new ArrayList<ParentOrder>();
		orderListView.getRefreshableView().setAdapter(adapter);
		orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
		onRefresh(orderListView);
	}

	// 到ListView底部自动加载数据
	private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
	{
		@Override
		public void onLastItemVisible()
		{
			// Loads more only when the end has not been reached and at least one full page is
			// shown. For example, 7 orders after the first page means there is no next page to ask
			// for.
			if (!notContinue)
				if (orders.size() >= 10)
				{
					isPullUp = true;
					pagenum++;
					getOrderList();
				}
		}
	};

	/**
	 * 下拉框被拉动的时候回调
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// getToken() must not return null, because equals is called on it. An empty token skips
		// the request and leaves the list unchanged.
		token = MySession.getInstance().getToken();
		if (!token.equals(""))
		{
			pagenum = 1;
			notContinue = false;
			isPullUp = false;
			getOrderList();
		}
	}

	/**
	 * 获取订单列表
	 */
	private void getOrderList()
	{
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("userId", String.valueOf(MySession.getInstance().getUserId()));
		if (!"".equals(tag))
			map.put("orderStatus", tag);
		// This page size of 10 has to match the checks against 10 in the last-item listener and in
		// requestCompleted.
		map.put("limit", String.valueOf(10));
		map.put("page", String.valueOf(pagenum));
		VolleyRequest.StringRequestPost(TaskName.MY_ORDERS, mRequestQueue, "https://api.mall.example/order/my_order_list.html", ChangeUtil.Map2Json(map), this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case COMMENT_REQUEST:
			if (resultCode == Activity.RESULT_OK)
			{
				onRefresh(orderListView);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void orderPay(int position)
	{

	}

	@Override
	public void orderCancel(int position)
	{

	}

	@Override
	public void orderDel(int position)
	{

	}

	@Override
	public void orderTake(int position)
	{

	}

	@Override
	public void orderExtend(int position)
	{

	}

	@Override
	public void orderEms(int position)
	{

	}

	@Override
	public void orderLookMore(int position)
	{

	}

	@Override
	public void orderFinishDel(int position)
	{

	}

	@Override
	public void requestStarted(String task_name)
	{

	}

	@Override
	public void requestCompleted(String task_name, Object params)
	{
		if(TaskName.MY_ORDERS.equals(task_name)){
			JSONObject json = JSON.parseObject(params.toString());
			String code = json.getString("code");
			String message = json.getString("message");
			// A non-success code shows the server message and stops the spinner without touching
			// the list or the paging fields.
			if (!"success".equals(code))
			{
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				orderListView.onRefreshComplete();
			}
			else
			{
				String orderString = json.getString("model");
				OrderModel orderData = JSON.parseObject(orderString, OrderModel.class);
				ArrayList<ParentOrder> parentOrders = orderData.getListPOrders();
				// A refresh clears the old rows. A load-more keeps them and sets notContinue if
				// the page is short; for example, page 3 returning 4 orders appends them and stops
				// further loads.
				if (!isPullUp)
				{
					notContinue = false;
					orders.clear();
				}
				else
				{
					if (parentOrders != null && parentOrders.size() < 10)
						notContinue = true;
				}
				if (parentOrders != null && parentOrders.size() > 0)
				{
					orders.addAll(parentOrders);
				}
				adapter.add(orders);
				adapter.notifyDataSetChanged();

				// 刷新完成后，必须调用该方法，否则下拉框不会自动消失
				orderListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void requestEndedWithError(String task_name, VolleyError error)
	{
		if (TaskName.MY_ORDERS.equals(task_name))
		{
			// Undoes the page bump from the last-item listener so the same page is asked for next
			// time; a refresh already uses page 1.
			if (isPullUp)
				pagenum--;
			orderListView.onRefreshComplete();
			Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
		}
	}

}
