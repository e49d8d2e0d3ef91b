/*
 * Drives the order screens end to end under Robolectric and checks both the screen and the
 * backend's store. Each test first copies a seeded order with copyOfSeedOrder, which also starts
 * the backend through App.backend(), so it must run before any screen is opened. The test then
 * opens My Orders from the Me tab, or the order detail, and clicks the real views. Rows are found
 * by order number among the laid-out children of the list. Backend calls finish asynchronously, so
 * every step that depends on them polls with App.idleUntil and a timeout. When a child screen
 * finishes, returnResult hands its result to the caller explicitly.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.testsupport.App;
import com.tordetra.testsupport.DevicePhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Store;

/** My orders (from the Me tab), order detail, tracking and refunds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {

    /**
     * A failed payment must leave the stored status at 0 (unpaid); cancelling must store -1 and
     * remove the row from the list.
     */
    @Test
    public void payingLeavesAnUnpaidOrderUnpaidAndCancelClosesIt() {
        JSONObject order = copyOfSeedOrder(1);
        MyOrdersActivity orders = openMyOrdersFromMe();
        ListView list = allOrders(orders);

        // The copy's order number is unique to this test, so row finds exactly this order and no
        // seeded one.
        row(list, order).findViewById(R.id.order_pay_btn).performClick();
        // The pay dialog is added as a fragment after the click has been processed, so the test
        // waits until the fragment manager holds the tag.
        App.idleUntil("the pay dialog", () -> orders.getSupportFragmentManager().findFragmentByTag("payDialogFragment") != null, 5000);
        DialogFragment pay = (DialogFragment) orders.getSupportFragmentManager().findFragmentByTag("payDialogFragment");
        assertEquals("￥99.00", ((TextView) pay.getView().findViewById(R.id.user_must_pay_price)).getText().toString());
        // Confirming in the dialog ends on PayFailActivity with the failure toast.
        pay.getView().findViewById(R.id.comment_btn).performClick();
        App.started(PayFailActivity.class, 10000);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // stored re-reads the order from the store, so this checks what the backend wrote, not the
        // test's own copy.
        assertEquals(0, stored(order).getIntValue("orderStatus"));

        // Cancelling asks for confirmation first; yes() presses the agree button of the latest
        // alert dialog.
        row(list, order).findViewById(R.id.cancel_order_btn).performClick();
        yes();
        App.idleUntil("the cancel", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(-1, stored(order).getIntValue("orderStatus"));
        // row returns null once no laid-out child carries this order number.
        assertEquals(null, row(list, order));
    }

    @Test
    public void aPayResultBroadcastFromAnotherAppOpensNoPayScreen() {
        JSONObject order = copyOfSeedOrder(1);
        MyOrdersActivity orders = openMyOrdersFromMe();
        row(allOrders(orders), order).findViewById(R.id.order_pay_btn).performClick();
        App.idleUntil("the pay dialog", () -> orders.getSupportFragmentManager().findFragmentByTag("payDialogFragment") != null, 5000);
        // The broadcast has the pay action and payCode 0 while the dialog is open; the looper is
        // idled so any receiver has run before the check that no activity was started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("wxPayAction").putExtra("payCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void detailShowsTrackingAndConfirmsAShippedOrder() throws Exception {
        // Seed order 3 is shown as shipped ("卖家已发货"), so its detail has tracking, confirm-receipt
        // and help controls.
        JSONObject order = copyOfSeedOrder(3);
        MyOrdersActivity orders = openMyOrdersFromMe();
        ListView list = allOrders(orders);
        // The row's own list position is passed, as a real tap would pass it.
        list.performItemClick(row(list, order), list.getPositionForView(row(list, order)), 0);
        final OrderInfoActivity info = App.started(OrderInfoActivity.class, 10000);
        App.idleUntil("the detail", () -> text(info, R.id.order_style_tv).contains("卖家已发货"), 10000);
        assertEquals("物流信息:【上海市】快件已到达 上海徐汇集散中心", text(info, R.id.ems_message));

        info.findViewById(R.id.order_ems_layout).performClick();
        final OrderEmsInfoActivity ems = App.started(OrderEmsInfoActivity.class, 10000);
        // The pull-to-refresh wrapper holds the real ListView, and that list's adapter count
        // includes header views.
        final ListView tracks = ((PullToRefreshListView) ems.findViewById(R.id.order_ems_list_view)).getRefreshableView();
        App.idleUntil("the tracks", () -> "顺丰速运".equals(text(ems, R.id.ems_info_comp)), 10000);
        assertEquals("SF1402351234567", text(ems, R.id.ems_info_code));
        // Three tracking entries plus the headers; with one header, for example, the expected
        // count is 4.
        assertEquals(3 + tracks.getHeaderViewsCount(), tracks.getAdapter().getCount());

        info.findViewById(R.id.order_line_help).performClick();
        // The help button writes a log entry under this tag, and the test checks that the first
        // entry carries the online-service text.
        assertTrue(ShadowLog.getLogsForTag("RongIM").get(0).msg.contains("在线客服"));
        info.findViewById(R.id.copy_order_num_btn).performClick();
        assertEquals(order.getString("orderNum"), clipboard(info).getText().toString());
        info.findViewById(R.id.order_take_btn).performClick();
        yes();
        App.idleUntil("the confirmed detail", () -> text(info, R.id.order_style_tv).contains("交易完成"), 10000);
        // Confirming receipt stores status 3 and shows the finished layout.
        assertEquals(3, stored(order).getIntValue("orderStatus"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.finish_ok_layout).getVisibility());
    }

    @Test
    public void refundWithAPhotoShowsInTheRefundDetail() throws Exception {
        JSONObject order = copyOfSeedOrder(2);
        String subOrderNum = order.getJSONArray("subOrders").getJSONObject(0).getString("subOrderNum");
        DevicePhotos.show(photo("refund-a"), photo("refund-b"));
        // The log size before the detail opens, so that only later lines are searched for the
        // upload-token request.
        final int tokens = Backend.logLines().size();
        OrderInfoActivity info = openDetail(order);

        refundButton(info).performClick();
        final ApplyOrderActivity apply = App.started(ApplyOrderActivity.class, 10000);
        ((Spinner) apply.findViewById(R.id.refund_case_spinner)).setSelection(2);   // 不想要了
        ((TextView) apply.findViewById(R.id.refund_price_edit)).setText("32.3");
        ((TextView) apply.findViewById(R.id.refund_say_edit)).setText("不想要了，请退款");
        final GridView grid = (GridView) apply.findViewById(R.id.pic_list);
        // The apply screen asks the backend for an upload token (a log line with "op=1"), and the
        // photos picked next are uploaded with it.
        App.idleUntil("the upload token", () -> Backend.logLines().stream().skip(tokens).anyMatch(l -> l.contains("op=1")), 10000);

        // 选两张，上传到七牛（替身），再在大图里删掉第一张
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Cell 0 of the still-empty grid opens the local photo picker.
        ScanLocalPicsActivity pick = App.started(ScanLocalPicsActivity.class, 10000);
        GridView pics = (GridView) pick.findViewById(R.id.pic_list);
        pics.getAdapter().getView(0, null, pics).findViewById(R.id.thumb_pic).performClick();
        pics.getAdapter().getView(1, null, pics).findViewById(R.id.thumb_pic).performClick();
        // After two picks the counter reads "2/3".
        assertEquals("2/3", text(pick, R.id.pic_counts));
        pick.findViewById(R.id.confrim_pic).performClick();
        // The longer wait covers the upload of both picked photos before the picker's result
        // arrives.
        returnResult(apply, pick, 30000);
        // Two photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        DelPicsActivity del = App.started(DelPicsActivity.class, 10000);
        // Cell 0 now opens the first of the two photos in the viewer, which shows "1/2".
        assertEquals("1/2", text(del, R.id.pic_index));
        del.findViewById(R.id.del_pic).performClick();
        del.findViewById(R.id.go_back).performClick();
        returnResult(apply, del, 10000);
        // One photo is left plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        apply.findViewById(R.id.apply_btn).performClick();
        returnResult(info, apply, 10000);
        JSONObject refund = Backend.store().all("refunds", "subOrderNum", subOrderNum).get(0);
        // The fee is stored in cents: "32.3" becomes 3230, and reason is the spinner position 2.
        assertEquals(3230, refund.getIntValue("fee"));
        assertEquals(2, refund.getIntValue("reason"));
        String key = refund.getJSONArray("images").getString(0);
        assertEquals(1, refund.getJSONArray("images").size());
        // Only the photo that was kept is referenced, and the store holds a file under its key.
        assertNotNull(Backend.store().file(key));

        // Once the detail reloads, the refund button's label turns to "审核中", and from then on it
        // opens the refund detail instead of the apply screen.
        App.idleUntil("the detail reloaded", () -> "审核中".equals(((TextView) refundButton(info)).getText().toString()), 10000);
        refundButton(info).performClick();
        final RefundOrderInfoActivity detail = App.started(RefundOrderInfoActivity.class, 10000);
        App.idleUntil("the refund detail", () -> "审核中".equals(text(detail, R.id.refund_status)), 10000);
        // The detail formats 3230 cents back as "32.30".
        assertEquals("32.30", text(detail, R.id.refund_price));
        assertEquals("不想要了", text(detail, R.id.refund_why));
        assertEquals("不想要了，请退款", text(detail, R.id.refund_info));
        // The photo is loaded from the stored upload, so this wait is longer than the others.
        App.idleUntil("the uploaded photo", () -> ((ImageView) detail.findViewById(R.id.refund_item_image_one))
                .getDrawable() != null, 15000);
    }

    @Test
    public void extendingTwiceIsRefusedTheSecondTime() {
        // Seed order 3 is shipped; the first extension succeeds and the second is refused with a
        // toast, while the stored extended flag stays true.
        JSONObject order = copyOfSeedOrder(3);
        MyOrdersActivity orders = openMyOrdersFromMe();
        ListView list = allOrders(orders);
        row(list, order).findViewById(R.id.order_extend_btn).performClick();
        App.idleUntil("the first extension", () -> "延长成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        row(list, order).findViewById(R.id.order_extend_btn).performClick();
        App.idleUntil("the second extension", () -> "您已经延长过收货时间".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(stored(order).getBooleanValue("extended"));
    }

    @Test
    public void refundAboveTheFeeIsCutBackToTheFee() {
        JSONObject order = copyOfSeedOrder(2);
        OrderInfoActivity info = openDetail(order);
        refundButton(info).performClick();
        ApplyOrderActivity apply = App.started(ApplyOrderActivity.class, 10000);
        ((Spinner) apply.findViewById(R.id.refund_case_spinner)).setSelection(1);
        ((TextView) apply.findViewById(R.id.refund_price_edit)).setText("60");
        // 60 is above what seed order 2 allows, so the screen refuses with a toast, writes 59 back
        // into the field and stores no refund.
        apply.findViewById(R.id.apply_btn).performClick();
        assertEquals("您最多只能申请订单实付金额", ShadowToast.getTextOfLatestToast());
        assertEquals("59", text(apply, R.id.refund_price_edit));
        assertEquals(0, Backend.store().all("refunds", "subOrderNum",
                order.getJSONArray("subOrders").getJSONObject(0).getString("subOrderNum")).size());
    }

    @Test
    public void backFromMyOrdersAfterAPaymentShowsTheMeTab() {
        // My Orders is opened directly, without the "from" extra; going back switches the existing
        // MainActivity to tab 3, starts MainActivity and finishes My Orders.
        App.backend();
        App.signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        orders.findViewById(R.id.go_back).performClick();
        App.idleUntil("the Me tab", () -> main.getTabHost().getCurrentTab() == 3, 5000);
        App.started(MainActivity.class, 5000);
        assertTrue(orders.isFinishing());
    }

    @Test
    public void backFromADetailThatFailedToLoadClosesIt() {
        // 另一台设备上已删除的订单：详情请求答"订单不存在"，返回键和返回箭头都只关掉详情
        App.backend();
        App.signIn(1);
        // An order with this id and number makes the detail request answer "订单不存在".
        com.tordetra.bean.ParentOrder gone = new com.tordetra.bean.ParentOrder();
        gone.setId(999999);
        gone.setOrderNum("9000000000000");
        android.content.Intent open = new android.content.Intent().putExtra("order", gone);
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, open).setup().get();
        App.idleUntil("the failed detail", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        info.findViewById(R.id.go_back).performClick();
        assertTrue(info.isFinishing());

        // The toast is cleared so the second wait needs a new toast and is not satisfied by the
        // first one.
        ShadowToast.reset();
        OrderInfoActivity again = Robolectric.buildActivity(OrderInfoActivity.class, open).setup().get();
        App.idleUntil("the failed detail", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // This is the hardware back path through onKeyDown, as opposed to the arrow used above.
        again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** A new order of user 1 like a seed order (same status, goods and tracking), newest of the list. */
    static JSONObject copyOfSeedOrder(int seedId) {
        // This starts the backend if needed, so callers may use it as their first step.
        App.backend();
        Store store = Backend.store();
        // The store is shared with the backend serving requests, so taking the next id and adding
        // the row happen under its lock.
        synchronized (store) {
            // Serialising and parsing again gives a deep copy, so the seed row and its sub-orders
            // are left untouched.
            JSONObject order = JSON.parseObject(store.find("orders", "id", seedId).toJSONString());
            int id = store.nextId("orders");
            // The number is "9", then the current milliseconds, then the id; for example,
            // milliseconds 1000 and id 12 give "9100012".
            String num = "9" + System.currentTimeMillis() + id;
            order.put("id", id);
            order.put("orderNum", num);
            order.put("createDate", Store.time(System.currentTimeMillis()));
            JSONArray subs = order.getJSONArray("subOrders");
            for (int i = 0; i < subs.size(); i++) {
                // Sub-order ids are id*100+i and numbers are num+"0"+(i+1), so id 12 yields 1200
                // and 1201 with numbers ending "01" and "02".
                subs.getJSONObject(i).put("id", id * 100 + i);
                subs.getJSONObject(i).put("subOrderNum", num + "0" + (i + 1));
            }
            store.table("orders").add(order);
            return order;
        }
    }

    /**
     * The backend's current row for the order, found by order number, so it shows changes the
     * screens made.
     */
    static JSONObject stored(JSONObject order) {
        return Backend.store().find("orders", "orderNum", order.getString("orderNum"));
    }

    /** Signed in as the demo user, Me tab → 我的订单, as MyPageActivity opens it (from "me"). */
    static MyOrdersActivity openMyOrdersFromMe() {
        // Signing in has to happen before MainActivity is built, so that the Me tab loads as this
        // user.
        App.signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().setCurrentTab(3);
        // The embedded "me" activity is created only after the tab switch is processed, so the
        // test waits for it before clicking.
        App.idleUntil("the Me tab", () -> main.getLocalActivityManager().getActivity("me") != null, 5000);
        main.getLocalActivityManager().getActivity("me").findViewById(R.id.me_order_view).performClick();
        MyOrdersActivity orders = App.started(MyOrdersActivity.class, 10000);
        // The "from" extra shows that the screen was opened the way the Me page opens it.
        assertEquals("me", orders.getIntent().getStringExtra("from"));
        return orders;
    }

    static ListView allOrders(MyOrdersActivity orders) {
        // fragments.get(0) is the fragment holding the all-orders list.
        final ListView list = ((PullToRefreshListView) orders.fragments.get(0).getView()
                .findViewById(R.id.all_order_list_view)).getRefreshableView();
        // The test waits for more than one laid-out child; a single child is not taken as loaded.
        App.idleUntil("the orders", () -> list.getChildCount() > 1, 10000);
        return list;
    }

    /** The shown row of the order, or null. */
    static View row(ListView list, JSONObject order) {
        // Children are read only after layout, so they match the adapter's current data.
        App.idleUntil("a layout", () -> !list.isLayoutRequested(), 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are searched; headers, footers and other views without an
            // order number are skipped, and an order scrolled out of view gives null.
            TextView num = (TextView) list.getChildAt(i).findViewById(R.id.order_num);
            if (num != null && order.getString("orderNum").equals(num.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static OrderInfoActivity openDetail(JSONObject order) {
        MyOrdersActivity orders = openMyOrdersFromMe();
        ListView list = allOrders(orders);
        View row = row(list, order);
        list.performItemClick(row, list.getPositionForView(row), 0);
        final OrderInfoActivity info = App.started(OrderInfoActivity.class, 10000);
        // The goods list's first row, which holds the refund button, appears only after the detail
        // has loaded.
        App.idleUntil("the detail", () -> refundButton(info) != null, 10000);
        return info;
    }

    /** 第一件商品的退款按钮 */
    static View refundButton(Activity info) {
        ListView items = (ListView) info.findViewById(R.id.my_order_list);
        // null while the goods list has no rows, which is the case openDetail polls on.
        return items.getChildCount() == 0 ? null : items.getChildAt(0).findViewById(R.id.refund_btn);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static android.content.ClipboardManager clipboard(Activity activity) {
        return (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
    }

    static void yes() {
        // The confirmation dialogs use a custom layout with an agree button, found on the most
        // recently shown alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.agree_btn).performClick();
    }

    /** Waits until the started screen finishes and hands its result to the screen that started it. */
    static void returnResult(Activity caller, final Activity started, long ms) {
        // The started screen finishes on its own once it is done, and the wait fails after ms
        // milliseconds.
        App.idleUntil(started.getClass().getSimpleName() + " finished", started::isFinishing, ms);
        // The started intent identifies the request, and the result code and data are read from
        // the finished screen.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        // The looper is idled so that the caller's work in onActivityResult has run before the
        // test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A photo on the device's storage, as the camera would have left it. */
    static File photo(String name) throws Exception {
        // DCIM under external storage is created if it is missing, which is where the picker
        // scans.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        // A 64×48 image with its top-left quarter filled, so the JPEG is not uniform.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 32, 24);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
