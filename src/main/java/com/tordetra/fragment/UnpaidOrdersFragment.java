/*
 * Shows the signed-in user's unpaid orders in a pull-to-refresh list, loading them ten per page
 * from the order service and letting the user open, pay or cancel each one. onActivityCreated
 * wires the list and the error layout, then initDisplay fetches page 1. Each network reply arrives
 * in requestCompleted or requestEndedWithError, which rebuild the shared orders list and hand it
 * to the adapter. The paging state (pagenum, isPullUp, notContinue) is shared by the refresh
 * listener, the last-item listener, the broadcast receiver and the reply handlers. Payment
 * broadcasts and detail-screen results remove entries locally instead of refetching.
 */
package com.tordetra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talbetra.activity.BaseActivity;
import com.talbetra.net.VolleyRequest;
import com.talbetra.qqs.R;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.DesBase64Util;
import com.talbetra.util.ISupportVolley;
import com.talbetra.util.SystemUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.activity.MyOrdersActivity;
import com.tordetra.activity.OrderInfoActivity;
import com.tordetra.adapter.OrderListAdapter;
import com.tordetra.bean.OrderModel;
import com.tordetra.bean.ParentOrder;
import com.tordetra.contents.MySession;
import com.tordetra.contents.TaskName;
import com.tordetra.intaface.ErrorClickIntaface;
import com.tordetra.view.ErrorLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as the Volley callback for its own requests, as the adapter's per-row button callback and
 * as the error layout's retry callback.
 */
public class UnpaidOrdersFragment extends Fragment implements ISupportVolley, OrderListAdapter.OrderListCallBack, View.OnClickListener, ErrorClickIntaface {

    public static final String PARTNER = "";
    public static final String SELLER = "";
    public static final String RSA_PRIVATE = "";
    public static final String RSA_PUBLIC = "";
    private static final int SDK_PAY_FLAG = 1;

    private BaseActivity mActivity;

    /**
     * Static, so one queue is created lazily in onActivityCreated and shared by every instance of
     * this fragment.
     */
    public static RequestQueue mRequestQueue;

    private OrderListAdapter adapter;
    private PullToRefreshListView orderListView;
    /**
     * The adapter is given this one list again after every change, and the handlers rebuild it in
     * place rather than replacing the reference.
     */
    private List<ParentOrder> orders;

    private String orderStatus = "";

    /**
     * Holds the page last requested. It starts at 1, is reset to 1 on refresh, is raised on
     * pull-up and is lowered again if that pull-up request fails.
     */
    private int pagenum = 1;
    /**
     * True while the pending list request is an append of the next page rather than a full reload;
     * it decides whether a reply clears orders or extends it.
     */
    private boolean isPullUp = false;
    private boolean notLoadNext = false;
    /**
     * Set once a page comes back short or empty during paging; it stops further next-page loads
     * until a reload clears it.
     */
    private boolean notContinue = false;
    /**
     * Id of the order whose pay or cancel button was pressed last; the cancel reply uses it to
     * pick the row to remove.
     */
    private int clickBtnOrderId;
    private ErrorLoadLayout errorLoadLayout;
    private int flag;
    private String mMsgName;
    private TextView mMsgTv;

    /**
     * Request code for the order-detail screen, matched in onActivityResult.
     */
    public final int infoCode = 10010;
    private String payType = "aliPay";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity. The receiver is registered here and
        // unregistered in onDestroy.
        mActivity = (BaseActivity) activity;
        registerBoradcastReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_a, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list and error views are looked up in the second fragment held by MyOrdersActivity,
        // not in this fragment's own inflated view. If that view does not exist yet, nothing is
        // wired and no request is sent.
        MyOrdersActivity activity = (MyOrdersActivity) getActivity();
        View fragmentView = activity.fragments.get(1).getView();
        if (fragmentView != null) {
            if (mRequestQueue == null) {
                // The application context keeps the shared static queue from holding on to one
                // activity.
                mRequestQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
            }
            orders = new ArrayList<>();
            this.adapter = new OrderListAdapter(mActivity, this, R.layout.order_list_item);
            this.orderListView = (PullToRefreshListView) fragmentView.findViewById(R.id.all_order_list_view);
            orderListView.getRefreshableView().setAdapter(adapter);
            orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
            orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);
            errorLoadLayout = (ErrorLoadLayout) fragmentView.findViewById(R.id.error_layout);
            errorLoadLayout.setErrorCallBack(this);
            initDisplay();
        }
    }

    private void initDisplay() {
        // Pull-down resets to page 1 in reload mode, so the reply replaces the whole list.
        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                isPullUp = false;
                getOrderList(pagenum);
            }
        });
        // Without a connection only the no-network state is shown; chanceAgain retries later.
        if (SystemUtil.isNetworkConnected(mActivity)) {
            errorLoadLayout.isLoadBg();
            getOrderList(pagenum);
        } else {
            errorLoadLayout.isNoNet();
        }
    }

    private void getOrderList(int page) {
        // TreeMap keeps the request keys in sorted order before they are converted to JSON.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("userId", String.valueOf(MySession.getInstance().getUserId()));
        // Status and limit are fixed: status 0 for this tab, and ten per page. That is the same
        // size the paging checks in onLastItemVisible and requestCompleted compare against.
        map.put("orderStatus", "0");
        map.put("limit", String.valueOf(10));
        map.put("page", String.valueOf(page));
        VolleyRequest.StringRequestPost(TaskName.MY_ORDERS, mRequestQueue, "https://api.shop.example/order/my_order_list.html", ChangeUtil.Map2Json(map), this);
    }

    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {
        // A non-success code only shows the server message and ends the refresh. Otherwise the
        // model's parent orders are merged according to isPullUp.
        if (TaskName.MY_ORDERS.equals(task_name)) {
            JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                orderListView.onRefreshComplete();
            } else {
                String orderString = jsonObject.getString("model");
                OrderModel orderData = JSON.parseObject(orderString, OrderModel.class);
                ArrayList<ParentOrder> parentOrders = orderData.getListPOrders();
                // On an empty page during a reload, the list is cleared and the no-content state
                // is shown. During a pull-up, notContinue stays true and the list is left as it
                // is.
                if (parentOrders.size() == 0) {
                    notContinue = true;
                    if (!isPullUp) {
                        notContinue = false;
                        errorLoadLayout.setVisibility(View.VISIBLE);
                        orders.clear();
                        adapter.add(orders);
                        adapter.notifyDataSetChanged();
                        orderListView.onRefreshComplete();
                        // The unpaid count from the reply is broadcast under "ordersWaitNum", both
                        // here and after every non-empty page.
                        Intent mIntent = new Intent("ordersWaitNum");
                        mIntent.putExtra("ordersNum", orderData.getWaitPayCount());
                        mActivity.sendBroadcast(mIntent);
                        errorLoadLayout.isNoContent();
                    }
                } else {
                    errorLoadLayout.setVisibility(View.GONE);
                    // Example: a pull-up for page 3 returns 4 orders, so they are appended and
                    // notContinue becomes true, ending paging. A reload returning 10 orders clears
                    // the list first and keeps paging open.
                    if (!isPullUp) {
                        notContinue = false;
                        orders.clear();
                    } else {
                        if (parentOrders != null && parentOrders.size() < 10) {
                            notContinue = true;
                        }
                    }
                    if (parentOrders != null && parentOrders.size() > 0) {
                        orders.addAll(parentOrders);
                    }
                    adapter.add(orders);
                    adapter.notifyDataSetChanged();
                    orderListView.onRefreshComplete();
                    Intent mIntent = new Intent("ordersWaitNum");
                    mIntent.putExtra("ordersNum", orderData.getWaitPayCount());
                    mActivity.sendBroadcast(mIntent);
                }
            }
        }

        // When a cancel succeeds, the order is not refetched. The order matching clickBtnOrderId
        // is dropped from a copy of the list, and the copy is poured back into orders.
        if (TaskName.CANCEL_ORDER.equals(task_name)) {
            JSONObject jsonObject = JSON.parseObject(params.toString());
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            if (!"success".equals(code)) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            } else {
                String orderString = jsonObject.getString("model");
                Toast.makeText(mActivity, "取消成功", Toast.LENGTH_SHORT).show();

                ArrayList<ParentOrder> parentOrders = new ArrayList<>();
                parentOrders.addAll(orders);
                // Walking backwards keeps the remaining indexes valid while removing by index.
                for (int i = parentOrders.size() - 1; i >= 0; i--) {
                    ParentOrder p = parentOrders.get(i);
                    if (p.getId() == clickBtnOrderId) {
                        parentOrders.remove(i);
                    }
                }
                orders.clear();
                orders.addAll(parentOrders);

                adapter.add(orders);
                adapter.notifyDataSetChanged();
                orderListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        // Undoes the page increment made on pull-up, so the next last-item event requests the same
        // page again. For example, page 2 fails, pagenum returns to 1, and the next scroll asks
        // for page 2 again.
        if (TaskName.MY_ORDERS.equals(task_name) && isPullUp) {
            pagenum--;
        }
        orderListView.onRefreshComplete();
        // If nothing is shown yet, a failed list request switches to the no-network layout. Any
        // other failure, including a failed cancel, only shows a toast.
        if (TaskName.MY_ORDERS.equals(task_name) && orders.isEmpty()) {
            errorLoadLayout.setVisibility(View.VISIBLE);
            errorLoadLayout.isNoNet();
        } else {
            Toast.makeText(mActivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void orderPay(int position) {

        // Reads the first sub-order's item id, so each order must have at least one sub-order. The
        // order number, fee and item id go to the payment dialog as string arguments.
        ParentOrder payOrder = orders.get(position);
        clickBtnOrderId = payOrder.getId();
        payOrderNum = payOrder.getOrderNum();
        int itemId = payOrder.getListSubOrders().get(0).getItemId();
        if (orders.get(position) != null) {
            PayDialogFragment payDialogFragment = new PayDialogFragment();
            if (!payDialogFragment.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putString("orderNum", payOrderNum);
                bundle.putString("orderFee", payOrder.getOrderFee());
                bundle.putString("itemId", String.valueOf(itemId));
                payDialogFragment.setArguments(bundle);
                FragmentTransaction ft = mActivity.getSupportFragmentManager()
                        .beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                payDialogFragment.show(ft, "payDialogFragment");
            }
        }
    }

    ParentOrder clickOrder;

    @Override
    public void orderCancel(int position) {
        // Only records the order and asks for confirmation; the cancel request is sent from the
        // dialog's confirm button.
        clickBtnOrderId = orders.get(position).getId();
        String orderNum = orders.get(position).getOrderNum();
        showMessageDialog("确认取消？", "cancel", orderNum);
    }

    @Override
    public void orderDel(int position) {

    }

    @Override
    public void orderTake(int position) {

    }

    @Override
    public void orderExtend(int position) {

    }

    @Override
    public void orderEms(int position) {

    }

    @Override
    public void orderLookMore(int position) {

    }

    @Override
    public void orderFinishDel(int position) {

    }

    private void delOrder(String orderNum) {
        TreeMap<String, String> map = new TreeMap<>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);
        VolleyRequest.StringRequestPost(TaskName.DEL_ORDER, mRequestQueue,
                "https://api.shop.example/order/order_delete.html", ChangeUtil.Map2Json(map), this);
    }

    private void cancelOrder(String orderNum) {
        TreeMap<String, String> map = new TreeMap<>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);
        // The signature input joins userId, orderNum and token with commas. If
        // DesBase64Util.encrypt throws, the trace is printed and sign keeps its initial value, so
        // the request is still sent.
        String signString = "userId=" + userId + ",orderNum=" + orderNum + ",token=" + token;
        String sign = "";
        try {
            sign = DesBase64Util.encrypt(signString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("sign", sign);
        VolleyRequest.StringRequestPost(TaskName.CANCEL_ORDER, mRequestQueue,
                "https://api.shop.example/order/order_cancel.html", ChangeUtil.Map2Json(map), this);
    }

    private void extendOrder(String orderNum) {
        TreeMap<String, String> map = new TreeMap<>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);
        VolleyRequest.StringRequestPost(TaskName.EXTEND_ORDER, mRequestQueue,
                "https://api.shop.example/order/order_extend_deliver_time.html", ChangeUtil.Map2Json(map), this);
    }

    private void commentOrder(String orderNum) {
        TreeMap<String, String> map = new TreeMap<>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);
        VolleyRequest.StringRequestPost(TaskName.COMMENT_ORDER, mRequestQueue,
                "https://api.shop.example/order/order_finish_confirm.html", ChangeUtil.Map2Json(map), this);
    }

    /**
     * 显示确认框
     *
     * @param msg
     */
    private void showMessageDialog(final String msg, final String tag, final String orderNum) {
        // The dialog must be shown before its window gets the custom layout, so that the buttons
        // can be found in it.
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);
        TextView versionMsg = (TextView) window.findViewById(R.id.dialog_msg);
        versionMsg.setText(msg);
        TextView ok = (TextView) window.findViewById(R.id.agree_btn);
        ok.setText("是");
        // The order number rides on the button's tag and is read back in the click handler.
        ok.setTag(orderNum);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the "cancel" tag triggers a request; any other tag just closes the dialog.
                if ("cancel".equals(tag)) {
                    cancelOrder(String.valueOf(v.getTag()));
                }
                dlg.dismiss();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.cancel_btn);
        cancel.setText("否");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
                dlg.dismiss();
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions run one ahead of orders because the pull-to-refresh list counts its
            // header row first, hence position - 1.
            int orderId = orders.get(position - 1).getId();
            clickOrder = orders.get(position - 1);
            Intent intent = new Intent(mActivity, OrderInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", clickOrder);
            intent.putExtras(bundle);
            // The result comes back to onActivityResult under infoCode.
            startActivityForResult(intent, infoCode);
        }
    };

    /**
     * 实现加载动作接口
     */
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // The next page loads only when paging isn't stopped and at least one full page of 10
            // is shown. A first page shorter than 10 therefore never triggers paging.
            if (!notLoadNext && !notContinue && orders.size() >= 10) {
                isPullUp = true;
                pagenum++;
                getOrderList(pagenum);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {

        switch (requestCode) {
            case infoCode:
                // Expects "orderId" and "parentOrderStatus" extras as integer strings. An order is
                // removed only if its id matches and its status differs from the returned one,
                // meaning it left this state in the detail screen.
                if (data != null) {
                    String orderTag = data.getStringExtra("orderTag");
                    String orderId = data.getStringExtra("orderId");
                    String proOrderStatus = data.getStringExtra("parentOrderStatus");
                    ArrayList<ParentOrder> parentOrders = new ArrayList<>();
                    parentOrders.addAll(orders);
                    for (int i = parentOrders.size() - 1; i >= 0; i--) {
                        ParentOrder p = parentOrders.get(i);
                        if (p.getId() == Integer.parseInt(orderId) && p.getOrderStatus() != Integer.parseInt(proOrderStatus)) {
                            parentOrders.remove(i);
                        }
                    }
                    orders.clear();
                    orders.addAll(parentOrders);
                    adapter.add(orders);
                    adapter.notifyDataSetChanged();
                    orderListView.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onAttach.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    IntentFilter myIntentFilter;
    private String payOrderNum = "";

    //注册广播
    public void registerBoradcastReceiver() {
        myIntentFilter = new IntentFilter();
        // "rushUnPayOrders" triggers a full reload, and "payRush" removes one paid order by its
        // order number.
        myIntentFilter.addAction("rushUnPayOrders");
        myIntentFilter.addAction("payRush");
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("rushUnPayOrders")) {
                pagenum = 1;
                isPullUp = false;
                getOrderList(pagenum);
            }

            if (action.equals("payRush")) {
                String orderNum = intent.getStringExtra("orderNum");
                ArrayList<ParentOrder> parentOrders = new ArrayList<>();
                parentOrders.addAll(orders);
                // A missing or empty order number leaves the list untouched.
                if (orderNum == null || "".equals(orderNum))
                    return;
                for (int i = parentOrders.size() - 1; i >= 0; i--) {
                    ParentOrder p = parentOrders.get(i);
                    if (p.getOrderNum().equals(orderNum)) {
                        // Removes by object, and the backwards walk keeps the not-yet-visited
                        // indexes correct.
                        parentOrders.remove(p);
                    }
                }
                orders.clear();
                orders.addAll(parentOrders);
                adapter.add(orders);
                adapter.notifyDataSetChanged();
                orderListView.onRefreshComplete();
            }
        }
    };

    @Override
    public void chanceAgain() {
        // A retry from the error layout reloads pagenum, which is the last requested page and not
        // necessarily page 1.
        if (SystemUtil.isNetworkConnected(mActivity)) {
            errorLoadLayout.isLoadBg();
            getOrderList(pagenum);
        } else {
            errorLoadLayout.isNoNet();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
