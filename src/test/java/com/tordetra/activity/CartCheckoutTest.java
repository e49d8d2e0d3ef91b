/*
 * Takes the cart tab, the two order pages and payment from a filled cart to a stored order, and
 * checks the rules checkout depends on: lost items, stock, ID cards, cent-exact totals and network
 * failures. Test data is written straight into Backend.store() through the static helpers at the
 * bottom, which AddressAndIdCardTest also imports. Prices, fees and order totals are in cents,
 * while the screens show yuan. The cart is reached as tab 4 of MainActivity, and the screens
 * reload it on the "updateCart" broadcast.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.contents.TaskName;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Store;

/** Cart tab, checkout and payment: the cart up to the unpaid order, and the rules checkout rests on. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {

    /**
     * Selects a T-shirt and two bags of rice, builds the pre-order and submits it. Payment fails
     * here, yet the two unpaid orders are stored, the rice stock drops, and the cart ends up
     * empty.
     */
    @Test
    public void checkoutTheCartUpToTheUnpaidOrder() {
        App.backend();
        int user = newUser("周新");
        cart(user, 2, 201, 1);   // T恤 59.00，供应商 1，免运费
        cart(user, 8, 801, 2);   // 大米 89.00 ×2，供应商 3，运费 10.00
        address(user, "周新");
        // The rice stock is read before checkout so the later check can expect a drop of exactly
        // the two bought.
        int stock = sku(8, 801).getIntValue("stock");
        App.signIn(user);

        CatPageActivity cart = (CatPageActivity) MyPageActivityTest.mainOnTab(4).getCurrentActivity();
        ListView list = list(cart);
        // Three adapter rows are the refresh header and the two cart items, at positions 1 and 2.
        App.idleUntil("the cart's rows", () -> list.getAdapter().getCount() == 3, 10000);
        for (int i = 1; i <= 2; i++) {
            row(list, i).findViewById(R.id.cat_item_unselect_img).performClick();
        }
        // The cart total has no freight yet: 59 + 2 × 89 = 237, shown without decimals.
        assertEquals("￥237", text(cart, R.id.user_must_pay_price));
        cart.findViewById(R.id.comment_btn).performClick();

        BuildCatOrderActivity order = App.started(BuildCatOrderActivity.class, 5000);
        // The pre-order adds supplier 3's 10.00 freight: 237 + 10 = 247.00. This page shows two
        // decimals.
        App.idleUntil("the pre-order", () -> "￥247.00".equals(text(order, R.id.user_must_pay_price)), 10000);
        assertEquals(View.VISIBLE, order.findViewById(R.id.adds_view).getVisibility());
        order.findViewById(R.id.comment_btn).performClick();

        // No pay status was set, so payment fails and the app moves on to PayFailActivity with the
        // failure toast.
        App.started(PayFailActivity.class, 10000);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        List<JSONObject> orders = Backend.store().all("orders", "userId", user);
        // The two items come from different suppliers and give two orders, both unpaid
        // (orderStatus 0) and holding a copy of the default address.
        assertEquals(2, orders.size());
        for (JSONObject o : orders) {
            assertEquals(0, o.getIntValue("orderStatus"));
            assertEquals("周新", o.getString("addressName"));
            assertEquals("上海市徐汇区漕溪北路88号", o.getString("addressDetail"));
        }
        // The two order fees add up to 5900 + 17800 + 1000 = 24700 cents, which matches the
        // ￥247.00 shown.
        assertEquals(5900 + 2 * 8900 + 1000, orders.get(0).getIntValue("orderFee") + orders.get(1).getIntValue("orderFee"));
        assertEquals(stock - 2, sku(8, 801).getIntValue("stock"));
        assertTrue(Backend.store().all("cart", "userId", user).isEmpty());
        // 下单后的 updateCart 让购物车重新加载：已空
        App.idleUntil("the emptied cart", () -> cart.findViewById(R.id.small_error_layout).getVisibility() == View.VISIBLE, 10000);
    }

    /**
     * Shows that a lost item blocks checkout, then that edit mode deletes it after the confirm
     * dialog. Last, it shows that a quantity changed during editing is saved when editing ends.
     */
    @Test
    public void aLostItemBlocksCheckoutAndEditModeDeletesAfterAConfirm() {
        App.backend();
        int user = newUser("钱多");
        int valid = cart(user, 2, 202, 1);
        int lost = cart(user, 6, 601, 1);    // 下架的旧款托特包
        App.signIn(user);
        CatPageActivity cart = (CatPageActivity) MyPageActivityTest.mainOnTab(4).getCurrentActivity();
        ListView list = list(cart);
        App.idleUntil("the cart's rows", () -> list.getAdapter().getCount() == 3, 10000);
        // Row 2 is the second cart row, the item that is no longer on sale, and it shows the
        // lost-item layout.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.has_lose_layout).getVisibility());

        row(list, 1).findViewById(R.id.cat_item_unselect_img).performClick();
        row(list, 2).findViewById(R.id.cat_item_unselect_img).performClick();
        cart.findViewById(R.id.comment_btn).performClick();
        assertEquals("您不能购买已经过期的商品", ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen, so nothing is queued to start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 编辑：只留失效的一件选中，确认后删除
        cart.findViewById(R.id.edit_view).performClick();
        // In edit mode, tapping the selected icon on row 1 deselects the valid item. Only the lost
        // one stays selected, so the button reads "删除(1)".
        row(list, 1).findViewById(R.id.cat_item_select_img).performClick();
        assertEquals("删除(1)", text(cart, R.id.comment_btn));
        cart.findViewById(R.id.comment_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除？", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
        confirm.findViewById(R.id.agree_btn).performClick();
        App.idleUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(Backend.store().find("cart", "id", lost));
        // After the delete the list holds the header and the one valid item.
        assertEquals(2, list.getAdapter().getCount());

        // 编辑中改数量，完成时数量存到后台
        row(list, 1).findViewById(R.id.info_add_btn).performClick();
        cart.findViewById(R.id.edit_comment_btn).performClick();
        App.idleUntil("the quantities", () -> Backend.store().find("cart", "id", valid).getIntValue("buyNum") == 2, 10000);
    }

    /**
     * Opens the cart tab with no active network, which shows the no-network layout. The retry
     * button then loads the cart once the network is back.
     */
    @Test
    public void offlineTheCartShowsNoNetAndTheRetryLoadsIt() {
        App.backend();
        int user = newUser("孙离线");
        cart(user, 2, 203, 1);
        App.signIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        CatPageActivity cart = (CatPageActivity) main.getCurrentActivity();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.no_net_layout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        cart.findViewById(R.id.again_btn).performClick();
        App.idleUntil("the cart's row", () -> list(cart).getAdapter().getCount() == 2, 10000);
        assertEquals(View.GONE, cart.findViewById(R.id.error_layout).getVisibility());
        // Once loaded, the loading dialog is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Asks for one more than the stock of sku 205. The pre-order answer shows the stock left and
     * turns off the submit button.
     */
    @Test
    public void aFailedPreOrderDisablesTheSubmitButton() {
        App.backend();
        int user = newUser("郑缺货");
        int stock = sku(2, 205).getIntValue("stock");     // 这个规格只剩几件
        // The cart row asks for stock + 1, which is just over what the server will sell.
        int id = cart(user, 2, 205, stock + 1);
        App.signIn(user);
        // The pre-order screen takes cart row ids and quantities as comma-ended lists in the same
        // order, e.g. "7," and "4,".
        BuildCatOrderActivity order = Robolectric.buildActivity(BuildCatOrderActivity.class,
                new Intent().putExtra("ids", id + ",").putExtra("buyNums", (stock + 1) + ",")).setup().get();
        App.idleUntil("the pre-order's answer", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("库存不足，仅剩" + stock + "件", ShadowToast.getTextOfLatestToast());
        assertFalse(order.findViewById(R.id.comment_btn).isEnabled());

        // 请求本身出错（网络、超时）时同样不能提交
        order.findViewById(R.id.comment_btn).setEnabled(true);
        order.requestEndedWithError(TaskName.BUILD_CAT_ORDER, new VolleyError());
        assertFalse(order.findViewById(R.id.comment_btn).isEnabled());
    }

    /**
     * A cross-border item needs an ID card. With none, submitting is refused. With a card in
     * another person's name, submitting is refused again and no order is made.
     */
    @Test
    public void aCrossBorderOrderNeedsAnIdCardInTheConsigneesName() {
        App.backend();
        int user = newUser("冯海淘");
        int id = cart(user, 1, 101, 1);      // 跨境的保温杯
        address(user, "冯海淘");
        App.signIn(user);
        ActivityController<BuildCatOrderActivity> c = Robolectric.buildActivity(BuildCatOrderActivity.class,
                new Intent().putExtra("ids", id + ",").putExtra("buyNums", "1,")).setup();
        BuildCatOrderActivity order = c.get();
        // 129.00 for the item plus 8.00 freight gives 137.00.
        App.idleUntil("the pre-order", () -> "￥137.00".equals(text(order, R.id.user_must_pay_price)), 10000);
        assertEquals(View.VISIBLE, order.findViewById(R.id.add_code_view).getVisibility());
        order.findViewById(R.id.comment_btn).performClick();
        assertEquals("请填写完整的身份证号码", ShadowToast.getTextOfLatestToast());

        // 另一个人的身份证：回到本页时重新读默认地址和身份证
        card(user, "冯大海", "310104198805051234");
        // The page reads the default address and card again when it resumes, so the card added
        // just before shows up.
        c.pause().resume();
        App.idleUntil("the default card", () -> order.findViewById(R.id.codes_view).getVisibility() == View.VISIBLE, 10000);
        assertEquals("收货地址: 上海市徐汇区漕溪北路88号", text(order, R.id.take_user_adds));
        order.findViewById(R.id.comment_btn).performClick();
        assertEquals("请确保身份证号码和收货人一致", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().all("orders", "userId", user).isEmpty());
    }

    /**
     * Buy-now on BuildOrderActivity with a card and address on file. The pay status is set to
     * "9000", the app goes to PaySuccessActivity, and the stored order is still unpaid with the
     * consignee and card names copied in.
     */
    @Test
    public void buyNowPaidByTheTestSwitchReachesPaySuccessWhileTheOrderStaysUnpaid() {
        App.backend();
        int user = newUser("吴桐");
        address(user, "吴桐");
        card(user, "吴桐", "310104199203031234");
        App.signIn(user);
        // 商品页"立即购买"放的参数（分）：保温杯 129.00，运费 8.00
        Intent buyNow = new Intent().putExtra("orderFee", 13700).putExtra("coupon", 0).putExtra("logisticsFee", 800)
                .putExtra("buyNum", 1).putExtra("itemId", 1).putExtra("skuId", 101).putExtra("itemFee", 12900)
                .putExtra("stoke", 20);
        BuildOrderActivity order = Robolectric.buildActivity(BuildOrderActivity.class, buyNow).setup().get();
        // This page shows the total with no decimals, unlike BuildCatOrderActivity's "￥137.00".
        App.idleUntil("the pre-order", () -> "￥137".equals(text(order, R.id.user_must_pay_price)), 10000);
        assertEquals(View.VISIBLE, order.findViewById(R.id.codes_view).getVisibility());
        // PayTask.testResultStatus sets what the payment call reports. The finally block puts
        // "6001" back so later tests do not get "9000".
        PayTask.testResultStatus = "9000";
        try {
            order.findViewById(R.id.comment_btn).performClick();
            App.started(PaySuccessActivity.class, 10000);
        } finally {
            PayTask.testResultStatus = "6001";
        }
        JSONObject made = Backend.store().all("orders", "userId", user).get(0);
        // The client's payment result does not change the stored order's status, which stays at 0.
        assertEquals(0, made.getIntValue("orderStatus"));
        assertEquals("吴桐", made.getString("addressName"));
        assertEquals("吴桐", made.getString("cardName"));
        assertEquals(13700, made.getIntValue("orderFee"));
    }

    /**
     * A "wxPayAction" broadcast sent through the application by some other sender must not count
     * as a payment: the page stays open and no result screen starts.
     */
    @Test
    public void aPayResultBroadcastFromAnotherAppIsNotTakenAsPaid() {
        App.backend();
        App.signIn(newUser("郑立"));
        Intent buyNow = new Intent().putExtra("orderFee", 13700).putExtra("logisticsFee", 800).putExtra("buyNum", 1)
                .putExtra("itemId", 1).putExtra("skuId", 101).putExtra("itemFee", 12900).putExtra("stoke", 20);
        BuildOrderActivity order = Robolectric.buildActivity(BuildOrderActivity.class, buyNow).setup().get();
        App.idleUntil("the pre-order", () -> "￥137".equals(text(order, R.id.user_must_pay_price)), 10000);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("wxPayAction").putExtra("payCode", 0));
        // The main looper is run so any receiver gets the broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(order.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Raising the quantity on the order page from 1 to 2 gives exactly 2 × 1990 = 3980 cents,
     * shown as ￥39.80, with no cent lost to rounding.
     */
    @Test
    public void aQuantityChangeOnTheOrderPageKeepsEveryCent() {
        App.backend();
        int user = newUser("陈角分");
        int item = itemPriced(1990, 30);      // 19.90 元一件，免运费
        // itemPriced gives its only sku the id item × 100 + 1, so the cart row uses that id.
        int id = cart(user, item, item * 100 + 1, 1);
        App.signIn(user);
        BuildCatOrderActivity order = Robolectric.buildActivity(BuildCatOrderActivity.class,
                new Intent().putExtra("ids", id + ",").putExtra("buyNums", "1,")).setup().get();
        App.idleUntil("the pre-order", () -> "￥19.90".equals(text(order, R.id.user_must_pay_price)), 10000);
        // The goods rows load after the total, so the test waits for the plus button before
        // tapping it.
        App.idleUntil("the goods row", () -> order.findViewById(R.id.info_add_btn) != null, 5000);
        order.findViewById(R.id.info_add_btn).performClick();
        assertEquals("￥39.80", text(order, R.id.user_must_pay_price));
    }

    /**
     * Opening the cart tab registers a receiver for "updateCart". Destroying MainActivity must
     * remove it again.
     */
    @Test
    public void theCartLetsGoOfItsReceiverWhenItsScreenIsDestroyed() {
        App.backend();
        App.signIn(newUser("韩旋转"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("updateCart")));
        c.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("updateCart")));
    }

    /**
     * With the network up but Backend stopped, the cart request fails. The screen shows the
     * failure toast and the retry layout.
     */
    @Test
    public void whenTheCartRequestFailsTheScreenSaysSoAndOffersTheRetry() {
        App.backend();
        int user = newUser("何断线");
        cart(user, 2, 203, 1);
        App.signIn(user);
        // online, but nothing answers: the cart request ends with an error
        Backend.stop();
        try {
            CatPageActivity cart = (CatPageActivity) MyPageActivityTest.mainOnTab(4).getCurrentActivity();
            App.idleUntil("the failure's toast", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
            assertEquals(View.VISIBLE, cart.findViewById(R.id.no_net_layout).getVisibility());
        } finally {
            // Backend is started again even when a check fails, so the tests that follow can reach
            // it.
            Backend.start();
        }
    }

    /**
     * A 29-cent item must show as ￥0.29, with the cent kept, not rounded away.
     */
    @Test
    public void theCartTotalKeepsTheCentOfA29CentItem() {
        App.backend();
        int user = newUser("许二九");
        int item = itemPriced(29, 30);        // 0.29 元一件
        cart(user, item, item * 100 + 1, 1);
        App.signIn(user);
        CatPageActivity cart = (CatPageActivity) MyPageActivityTest.mainOnTab(4).getCurrentActivity();
        ListView list = list(cart);
        App.idleUntil("the cart's row", () -> list.getAdapter().getCount() == 2, 10000);
        row(list, 1).findViewById(R.id.cat_item_unselect_img).performClick();
        assertEquals("￥0.29", text(cart, R.id.user_must_pay_price));
    }

    /**
     * Deletes every cart item, then adds one back and sends "updateCart". The cart reloads and can
     * go to checkout again.
     */
    @Test
    public void afterDeletingEveryItemTheReloadedCartChecksOutAgain() {
        App.backend();
        int user = newUser("曹清空");
        cart(user, 2, 204, 1);
        App.signIn(user);
        CatPageActivity cart = (CatPageActivity) MyPageActivityTest.mainOnTab(4).getCurrentActivity();
        ListView list = list(cart);
        App.idleUntil("the cart's row", () -> list.getAdapter().getCount() == 2, 10000);
        cart.findViewById(R.id.edit_view).performClick();
        row(list, 1).findViewById(R.id.cat_item_unselect_img).performClick();
        cart.findViewById(R.id.comment_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        App.idleUntil("the delete", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // 商品页加入购物车后发 updateCart，购物车重新加载
        cart(user, 2, 204, 1);
        // The same broadcast a goods page sends after adding to the cart.
        cart.sendBroadcast(new Intent("updateCart"));
        App.idleUntil("the reloaded row", () -> list.getAdapter().getCount() == 2, 10000);
        row(list, 1).findViewById(R.id.cat_item_unselect_img).performClick();
        cart.findViewById(R.id.comment_btn).performClick();
        App.started(BuildCatOrderActivity.class, 5000);
    }

    // ------------------------------------------------------------------ 本任务的测试数据（也供地址、身份证测试用）

    /** 一个没有购物车、地址、身份证的新用户。 */
    static int newUser(String name) {
        // System.nanoTime makes each token unique, so users made in one run never share a token.
        return add("users", "userName", name, "token", "job-cart-" + System.nanoTime());
    }

    /**
     * Returns the new cart row's id, which tests later pass in "ids" or look up with store.find.
     */
    static int cart(int user, int itemId, int skuId, int buyNum) {
        return add("cart", "userId", user, "itemId", itemId, "skuId", skuId, "buyNum", buyNum);
    }

    /** 上海市徐汇区的默认地址。 */
    static void address(int user, String name) {
        // The address is stored as region codes plus a street, and is marked default so the order
        // pages pick it up.
        add("addresses", "userId", user, "userName", name, "userMobile", "13900001111", "postCode", "200030",
                "province", 310000, "city", 310100, "county", 310104, "detail", "漕溪北路88号", "isDefault", 1);
    }

    /** 默认身份证。 */
    static void card(int user, String name, String number) {
        // Adds a card marked as default, the one the order pages read.
        add("idcards", "userId", user, "userName", name, "userCard", number, "isDefault", 1);
    }

    /** 在替身的表里加一行（id 接着表里最大的），答它的 id。 */
    static int add(String table, Object... keysAndValues) {
        // Holding the store's lock keeps nextId and the insert together, so no other holder of the
        // lock can take the same id in between.
        Store store = Backend.store();
        synchronized (store) {
            JSONObject row = new JSONObject();
            row.put("id", store.nextId(table));
            // keysAndValues holds key, value pairs. An odd count makes the last key read past the
            // end and throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                row.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            store.table(table).add(row);
            // The id is read back from the row, so the caller gets the value nextId gave.
            return row.getIntValue("id");
        }
    }

    /** 一件新商品（照 T恤 2 的样子），只有一个规格 id×100+1，价格为 price 分。 */
    static int itemPriced(int price, int stock) {
        // Copies item 2 and gives the copy a new id and a single sku. For example, nextId 9 makes
        // sku 901 at the given price and stock.
        Store store = Backend.store();
        synchronized (store) {
            // Going through the JSON string makes a deep copy, so changing the sku below leaves
            // item 2's own sku unchanged.
            JSONObject item = com.alibaba.fastjson.JSON.parseObject(store.find("mall_items", "id", 2).toJSONString());
            int id = store.nextId("mall_items");
            item.put("id", id);
            JSONObject sku = item.getJSONArray("skus").getJSONObject(0);
            sku.put("id", id * 100 + 1);
            sku.put("price", price);
            sku.put("stock", stock);
            // A new array holding only the first sku drops item 2's other skus from the copy.
            com.alibaba.fastjson.JSONArray skus = new com.alibaba.fastjson.JSONArray();
            skus.add(sku);
            item.put("skus", skus);
            store.table("mall_items").add(item);
            return id;
        }
    }

    static JSONObject sku(int itemId, int skuId) {
        // Looks through the item's skus for a matching id and returns null when none match. An
        // unknown itemId makes find's result null, and getJSONArray then throws.
        for (Object o : Backend.store().find("mall_items", "id", itemId).getJSONArray("skus")) {
            if (((JSONObject) o).getIntValue("id") == skuId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static ListView list(Activity activity) {
        // The cart and order screens put their rows in a PullToRefreshListView, and the rows live
        // in its inner ListView.
        return ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** 一行（0 是下拉刷新的头）。 */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row view, whose click listeners act on
        // the real data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
