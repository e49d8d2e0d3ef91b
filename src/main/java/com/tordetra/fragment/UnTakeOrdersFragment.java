/*
 * Shows a paged list of the signed-in user's orders with status "2" and lets the user confirm
 * receipt, extend the delivery deadline, view shipping details or open an order. Every request
 * goes through a shared Volley queue, and its reply comes back to requestCompleted or
 * requestEndedWithError, which branch on the task name. Pull-to-refresh, the "rushUnTakeOrders"
 * broadcast and the retry callback reload page 1. Scrolling to the last row appends the next page.
 * The fields pagenum, isPullUp and notContinue are shared by these triggers and the reply handler:
 * they decide whether a reply replaces the list or extends it, and when paging stops. Setup must
 * run in this order: onAttach stores the host and registers the receiver, then onActivityCreated
 * wires the list and requests the first page.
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
import com.tordetra.activity.OrderEmsInfoActivity;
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
 * Acts as the Volley result listener, the adapter's per-row button callback and the retry target
 * of the error layout, so every network reply and row action is handled inside this one class.
 */
public class UnTakeOrdersFragment extends Fragment implements
        ISupportVolley, OrderListAdapter.OrderListCallBack, View.OnClickListener, ErrorClickIntaface {

    // 商户PID
    public static final String PARTNER = "";
    // 商户收款账号
    public static final String SELLER = "";
    // 商户私钥
    public static final String RSA_PRIVATE = "";
    // 公钥
    public static final String RSA_PUBLIC = "";

    private OrderListAdapter adapter;
    private BaseActivity mActivity;
    /**
     * Static, so a single queue is shared by every instance. It is created the first time a view
     * is set up and reused after that.
     */
    public static RequestQueue mRequestQueue;
    private TextView mMsgTv;
    private String mMsgName;

    private PullToRefreshListView orderListView;

    private ErrorLoadLayout errorLoadLayout;

    /**
     * Holds the rows of every page loaded so far. The adapter is always given this whole list
     * again, never a single page.
     */
    private List<ParentOrder> orders;
    private String orderStatus = "";
    private int flag;
    /**
     * The 1-based page last requested. Load-more increments it, a failed load-more decrements it,
     * and a refresh resets it to 1.
     */
    private int pagenum = 1;
    /**
     * True while the pending MY_ORDERS request is a next-page load, so its rows are appended
     * instead of replacing the list.
     */
    private boolean isPullUp = false;
    private boolean notLoadNext = false;
    /**
     * Set once a load-more returns fewer than 10 rows. It blocks further load-more until a
     * first-page reload clears it.
     */
    private boolean notContinue = false;

    /**
     * Id of the order whose row button was pressed last. A successful COMMENT_ORDER reply removes
     * the row with this id.
     */
    private int clickBtnOrderId;

    // 订单详情页的请求码
    public final int infoCode = 10010;

    private String payType = "aliPay";
    private String payOrderNum = "";
    private static final int SDK_PAY_FLAG = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host extends BaseActivity. Registering the
        // receiver here means a reload broadcast can arrive as soon as the fragment is attached;
        // onDestroy unregisters it.
        mActivity = (BaseActivity) activity;
        registerBoradcastReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_a, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is found in the view of the host's fragment at index 3, not in this fragment's
        // own view.
        MyOrdersActivity activity = ((MyOrdersActivity) getActivity());
        View fragmentView = activity.fragments.get(3).getView();

        // If that fragment has no view yet, nothing is set up: orders, adapter and the list stay
        // null, and no request is made.
        if (fragmentView != null) {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(mActivity);
            }
            orders = new ArrayList<ParentOrder>();
            adapter = new OrderListAdapter(mActivity, this,
                R.layout.order_list_item);
            orderListView = (PullToRefreshListView) fragmentView.findViewById(R.id.all_order_list_view);

            orderListView.getRefreshableView().setAdapter(adapter);
            orderListView.setOnLastItemVisibleListener(lastItemVisibleListener);
            orderListView.getRefreshableView().setOnItemClickListener(itemClickListener);

            errorLoadLayout=(ErrorLoadLayout) fragmentView.findViewById(R.id.error_layout);
            errorLoadLayout.setErrorCallBack(this);

            // Must come after the list and the error layout are looked up, because initDisplay
            // uses both.
            initDisplay();
        }
    }

    public UnTakeOrdersFragment() {
    }

    /**
     * 设置下拉刷新监听并加载第一页
     */
    private void initDisplay() {

        orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting isPullUp makes the reply replace the list instead of appending to it.
                pagenum = 1;
                isPullUp = false;
                getOrderList(pagenum);
            }

        });
        // With no connection, no request is made and the no-network state is shown; the retry
        // callback chanceAgain can load the page later.
        if(SystemUtil.isNetworkConnected(mActivity)){
            errorLoadLayout.isLoadBg();
            getOrderList(pagenum);
        }else{
            errorLoadLayout.isNoNet();
        }

    }

    // ListView的滑动到底部监听
    private PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // Load-more needs at least 10 rows on screen, which is one full page. For example, a
            // first page of 7 rows never pages further, and neither does any load after a short
            // page has set notContinue.
            if (!notLoadNext && !notContinue && orders.size() >= 10) {
                isPullUp = true;
                pagenum++;
                getOrderList(pagenum);
            }
        }

    };

    /**
     * 获取数据
     *
     * @param pageNo
     */
    private void getOrderList(int pageNo) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("userId", String.valueOf(MySession.getInstance().getUserId()));
        // Status "2" limits the server list to this tab's orders. The limit of 10 must match the
        // thresholds of 10 used in lastItemVisible and requestCompleted.
        map.put("orderStatus", "2");
        map.put("limit", String.valueOf(10));
        map.put("page", String.valueOf(pageNo));

        // Runs asynchronously. The reply comes back to requestCompleted, or to
        // requestEndedWithError, under the task name MY_ORDERS.
        VolleyRequest.StringRequestPost(TaskName.MY_ORDERS, mRequestQueue,
            "https://api.store.example/order/my_order_list.html", ChangeUtil.Map2Json(map), this);

    }

    @Override
    public void requestStarted(String task_name) {

    }

    @Override
    public void requestCompleted(String task_name, Object params) {

        // Each reply is JSON with code, message and model fields. Only the code "success" is
        // treated as accepted; any other code shows the server message as a toast.
        if (TaskName.MY_ORDERS.equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            if ("success".equals(code)) {
                String orderString = json.getString("model");
                OrderModel orderData = JSON.parseObject(orderString,
                    OrderModel.class);
                ArrayList<ParentOrder> parentOrders = orderData.getListPOrders();
                // An empty page on load-more just sets notContinue. An empty first page clears the
                // list, shows the no-content state and broadcasts the count.
                if (parentOrders.size() == 0) {
                    notContinue = true;
                    if (!isPullUp) {
                        // Cleared again so that a later refresh that returns rows can page
                        // normally.
                        notContinue = false;
                        errorLoadLayout.setVisibility(View.VISIBLE);
                        orders.clear();
                        adapter.add(orders);
                        adapter.notifyDataSetChanged();
                        orderListView.onRefreshComplete();
                        Intent mIntent = new Intent("ordersTakeNum");
                        // The "ordersTakeNum" broadcast carries the server's yes-deliver count for
                        // any receivers of that action.
                        mIntent.putExtra("ordersNum", orderData.getYesDeliverCount());
                        mActivity.sendBroadcast(mIntent);
                        errorLoadLayout.isNoContent();
                    }
                } else {
                    errorLoadLayout.setVisibility(View.GONE);
                    // A first page replaces the list. A load-more appends, and a page of fewer
                    // than 10 rows marks the end; for example, a third page of 6 rows is appended
                    // and sets notContinue.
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
                    // Stops the refresh spinner whether the reply came from pull-to-refresh or
                    // from load-more.
                    orderListView.onRefreshComplete();
                    Intent mIntent = new Intent("ordersTakeNum");
                    mIntent.putExtra("ordersNum", orderData.getYesDeliverCount());
                    mActivity.sendBroadcast(mIntent);
                }

            } else {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                // On a failure code the list is left as it was, and only the spinner is stopped.
                orderListView.onRefreshComplete();
            }

        }

        if (TaskName.EXTEND_ORDER.equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            if ("success".equals(code)) {
                String statusString = json.getString("model");
                // The model "1" means the deadline was extended and "2" means it had already been
                // extended. Any other value shows no message.
                if ("1".equals(statusString)) {
                    Toast.makeText(mActivity, "延长成功", Toast.LENGTH_SHORT).show();
                }

                if ("2".equals(statusString)) {
                    Toast.makeText(mActivity, "您已经延长过收货时间", Toast.LENGTH_SHORT)
                            .show();
                }

            } else {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }

        }

        if (TaskName.COMMENT_ORDER.equals(task_name)) {
            JSONObject json = JSON.parseObject(params.toString());
            String code = json.getString("code");
            String message = json.getString("message");
            if ("success".equals(code)) {
                String statusString = json.getString("model");
                if ("1".equals(statusString)) {
                    // Filters a copy of the list, walking backwards so that removals do not shift
                    // entries not yet visited. Every row whose id matches the confirmed order is
                    // dropped.
                    ArrayList<ParentOrder> list = new ArrayList<ParentOrder>();
                    list.addAll(orders);
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ParentOrder p = list.get(i);
                        if (p.getId() == clickBtnOrderId) {
                            list.remove(p);
                        }
                    }
                    orders.clear();
                    orders.addAll(list);
                    adapter.add(orders);
                    adapter.notifyDataSetChanged();
                    orderListView.onRefreshComplete();
                }
            } else {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }

        }


    }

    @Override
    public void requestEndedWithError(String task_name, VolleyError error) {
        if (TaskName.MY_ORDERS.equals(task_name)) {
            // Rolls back the page increment, so the next load-more asks for the same page again.
            if (isPullUp) {
                pagenum--;
            }
            orderListView.onRefreshComplete();
            // The no-network state replaces the list only when nothing is on screen; rows already
            // loaded stay visible.
            if (orders.isEmpty()) {
                errorLoadLayout.isNoNet();
            }
        }
        // Shown for a failure of any task, not only MY_ORDERS.
        Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
    }

    IntentFilter myIntentFilter;

    public void registerBoradcastReceiver() {
        myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("rushUnTakeOrders");
        // 注册广播
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads page 1 in the same way as pull-to-refresh, so other screens can make this
            // list refresh.
            if (intent.getAction().equals("rushUnTakeOrders")) {
                pagenum = 1;
                isPullUp = false;
                getOrderList(pagenum);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAttach.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * 删除订单
     *
     * @param orderNum
     */
    private void delOrder(String orderNum) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);

        VolleyRequest.StringRequestPost(TaskName.DEL_ORDER, mRequestQueue,
            "https://api.store.example/order/order_delete.html", ChangeUtil.Map2Json(map), this);

    }

    /**
     * 取消订单
     *
     * @param orderNum
     */
    private void cancelOrder(String orderNum) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);

        VolleyRequest.StringRequestPost(TaskName.CANCEL_ORDER, mRequestQueue,
            "https://api.store.example/order/order_cancel.html", ChangeUtil.Map2Json(map), this);

    }

    /**
     * 延长自动收货日期
     *
     * @param orderNum
     */
    private void extendOrder(String orderNum) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);

        // The sign covers userId, orderNum and token joined in this fixed order with commas. If
        // encryption throws, the request is still sent with sign left at its initial value.
        String signString = "userId=" + userId + ",orderNum=" + orderNum
            + ",token=" + token;
        String sign = "";
        try {
            sign = DesBase64Util.encrypt(signString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("sign", sign);

        VolleyRequest.StringRequestPost(TaskName.EXTEND_ORDER, mRequestQueue,
            "https://api.store.example/order/order_extend_deliver_time.html", ChangeUtil.Map2Json(map), this);

    }

    /**
     * 确认收货
     *
     * @param orderNum
     */
    private void commentOrder(String orderNum) {
        // Reached only through the confirm button of the dialog opened by orderTake.
        TreeMap<String, String> map = new TreeMap<String, String>();
        String userId = String.valueOf(MySession.getInstance().getUserId());
        String token = MySession.getInstance().getToken();
        map.put("userId", userId);
        map.put("token", token);
        map.put("orderNum", orderNum);

        // Built the same way as the extend-order sign: userId, orderNum and token in this order.
        String signString = "userId=" + userId + ",orderNum=" + orderNum
            + ",token=" + token;
        String sign = "";
        try {
            sign = DesBase64Util.encrypt(signString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("sign", sign);

        VolleyRequest.StringRequestPost(TaskName.COMMENT_ORDER, mRequestQueue,
            "https://api.store.example/order/order_finish_confirm.html", ChangeUtil.Map2Json(map), this);

    }

    /**
     * 点击事件的监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Starts the detail screen through the fragment's own startActivityForResult, so its
        // result comes back to onActivityResult with infoCode.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position 起始为1，列表头部占了一个位置
            int orderId = orders.get(position - 1).getId();
            ParentOrder order = orders.get(position - 1);
            Intent intent = new Intent(mActivity, OrderInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", order);
            intent.putExtras(bundle);
            startActivityForResult(intent, infoCode);

        }
    };

    // 待付款的接口
    @Override
    public void orderPay(int position) {


    }

    @Override
    public void orderCancel(int position) {

    }

    // 待取消、已完成时的刪除
    @Override
    public void orderDel(int position) {

    }

    @Override
    public void orderTake(int position) {
        // Here the position from the adapter is used directly, with no header offset. The id is
        // stored for the COMMENT_ORDER handler, and the request is sent only after the user
        // confirms in the dialog.
        clickBtnOrderId = orders.get(position).getId();
        String orderNum = orders.get(position).getOrderNum();
        showMessageDialog("确认收货？", "comment", orderNum);
    }

    @Override
    public void orderExtend(int position) {
        // Unlike confirming receipt, this sends the request at once, without a dialog.
        clickBtnOrderId = orders.get(position).getId();
        String orderNum = orders.get(position).getOrderNum();
        extendOrder(orderNum);
    }

    @Override
    public void orderEms(int position) {
        // Passes only the order number and starts the screen from the host activity, so no result
        // comes back here.
        clickBtnOrderId = orders.get(position).getId();
        String orderNum = orders.get(position).getOrderNum();
        Intent intent = new Intent(mActivity, OrderEmsInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderNum", orderNum);
        intent.putExtras(bundle);

        mActivity.startActivity(intent);
    }

    @Override
    public void orderLookMore(int position) {

    }

    @Override
    public void orderFinishDel(int position) {

    }

    /**
     * The order number rides on the confirm button's tag and is read back when it is clicked. Only
     * the tag "comment" sends a request; any other tag just closes the dialog.
     */
    private void showMessageDialog(String msg, final String tag, String orderNum) {
        final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.a_dialog_view);
        TextView versionMsg = (TextView) window.findViewById(R.id.dialog_msg);
        versionMsg.setText(msg);
        TextView ok = (TextView) window.findViewById(R.id.agree_btn);
        ok.setText("是");
        ok.setTag(orderNum);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("comment".equals(tag)) {
                    commentOrder(String.valueOf(v.getTag()));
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case infoCode:
                if (data != null) {
                    // The detail screen returns the order id and its current parent status as
                    // strings. Integer.parseInt throws NumberFormatException if either is missing
                    // or not numeric.
                    String orderTag = data.getStringExtra("orderTag");
                    String orderId = data.getStringExtra("orderId");
                    String proOrderStatus = data.getStringExtra("parentOrderStatus");
                    ArrayList<ParentOrder> parentOrders = new ArrayList<ParentOrder>();
                    parentOrders.addAll(orders);
                    for (int i = parentOrders.size() - 1; i >= 0; i--) {
                        ParentOrder p = parentOrders.get(i);
                        // A row is dropped when its status differs from the returned one, meaning
                        // it has left this list. For example, order 42 shown with status 2 is
                        // removed if "4" comes back and kept if "2" comes back.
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
    public void onClick(View v) {

    }

    @Override
    public void chanceAgain() {
        // Retries the current pagenum with isPullUp unchanged, so a retry repeats whichever kind
        // of load failed last.
        if(SystemUtil.isNetworkConnected(mActivity)){
            errorLoadLayout.isLoadBg();
            getOrderList(pagenum);
        }else{
            errorLoadLayout.isNoNet();
        }
    }
}
