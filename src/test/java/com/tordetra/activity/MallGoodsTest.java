/*
 * Robolectric tests for the Mall tab, the flash-sale list, the all-goods page and
 * SnapGoodsInfoActivity, checked against rows of the Backend store such as "mall_items" with their
 * nested "skus", "cart", "mall_modules" and "items". Tests that change a store row keep the old
 * value and put it back in finally, because the rows are edited in place and later tests read
 * them. openGoods builds a goods page and waits until buy_tv has text. value finds a SKU value
 * button by its label and lit reads its GoodsType light flag. cartNum reads quantities from the
 * cart table, hits counts Backend log lines to wait on requests, and next takes the next started
 * activity's intent.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talbetra.qqs.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.bean.GoodsType;
import com.tordetra.testsupport.App;
import com.tordetra.view.TypeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The Mall tab, the flash-sale and channel pages, and the goods page with its SKU sheet, cart, buy and share. */
@RunWith(RobolectricTestRunner.class)
public class MallGoodsTest {

    @Test
    public void goodsFromTheMallGoesIntoTheCart() {
        App.backend();
        App.signIn(3);
        // The cart count is read first so the assertion checks the increase rather than an
        // absolute number.
        int before = cartNum(3, 101);
        Activity mall = mallTab();
        // The looper is idled after the click so the list rebinds to the selected module before
        // its rows are searched.
        tabs(mall).getChildAt(1).performClick(); // 优选好物
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = null;
        ListView list = (ListView) mall.findViewById(R.id.lv_welfare);
        // Walks the list rows until one holds a GridView under lv_inner_welfare, and the first
        // cell of that grid is the goods that is clicked.
        for (int i = 0; grid == null && i < list.getChildCount(); i++) {
            View inner = list.getChildAt(i).findViewById(R.id.lv_inner_welfare);
            grid = inner instanceof GridView ? (GridView) inner : null;
        }
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        SnapGoodsInfoActivity goods = App.started(SnapGoodsInfoActivity.class, 5000);
        loaded(goods);
        assertEquals("日本进口真空保温杯", text(goods, R.id.info_title_tv));

        goods.findViewById(R.id.put_into_cat).performClick();
        assertEquals(View.VISIBLE, goods.findViewById(R.id.comment_layout).getVisibility());
        value(goods, "白色").performClick();
        value(goods, "350ml").performClick();
        assertEquals("￥129.00", text(goods, R.id.info_price));
        assertEquals("库存: 20件", text(goods, R.id.info_stock_num));
        // The quantity starts at 1 and this click raises it to 2, which is why the cart grows by
        // two.
        goods.findViewById(R.id.info_add_btn).performClick();
        goods.findViewById(R.id.comment_btn).performClick();
        toast("添加成功");
        assertEquals(before + 2, cartNum(3, 101));
        // A successful add closes the SKU sheet again.
        assertEquals(View.GONE, goods.findViewById(R.id.comment_layout).getVisibility());
    }

    @Test
    public void aLivingItemScoredTwoAndAHalfShowsTheTwoAndAHalfStars() {
        App.backend();
        JSONObject item = Backend.store().find("items", "id", 1);
        String score = item.getString("score");
        // The score is stored as the string "2.5", and the row must map it to the two_harf_score
        // drawable.
        item.put("score", "2.5");
        try {
            LivingPageActivity living = Robolectric.buildActivity(LivingPageActivity.class).setup().get();
            ListView list = ((PullToRefreshListView) living.findViewById(R.id.living_list_view)).getRefreshableView();
            // A one-element array lets the polling lambda keep the found row, since a lambda
            // cannot assign a local variable.
            View[] row = new View[1];
            App.idleUntil("the item's row", () -> {
                // Rows are matched by their title text because the list fills asynchronously and
                // the item's position is not fixed.
                for (int i = 0; row[0] == null && i < list.getChildCount(); i++) {
                    TextView title = (TextView) list.getChildAt(i).findViewById(R.id.living_item_title);
                    row[0] = title != null && item.getString("title").equals(title.getText().toString()) ? list.getChildAt(i) : null;
                }
                return row[0] != null;
            }, 10000);
            ImageView stars = (ImageView) row[0].findViewById(R.id.living_item_score);
            // getCreatedFromResId tells which drawable resource was put into the ImageView.
            assertEquals(R.drawable.two_harf_score, shadowOf(stars.getDrawable()).getCreatedFromResId());
        } finally {
            item.put("score", score);
        }
    }

    @Test
    public void skuSheetLightsOnlyExistingCombinationsAndRefusesSoldOutOnes() {
        App.backend();
        App.signIn(3);
        SnapGoodsInfoActivity goods = openGoods(1);
        goods.findViewById(R.id.put_into_cat).performClick();
        // 樱花粉 comes in 350ml only: 500ml goes grey and ignores clicks
        value(goods, "樱花粉").performClick();
        assertFalse(lit(goods, "500ml"));
        // The click on the unlit 500ml changes nothing, so the stock shown stays at 48.
        value(goods, "500ml").performClick();
        assertEquals("库存: 48件", text(goods, R.id.info_stock_num));
        // Clicking 樱花粉 a second time deselects it, which lights 500ml again.
        value(goods, "樱花粉").performClick();
        assertTrue(lit(goods, "500ml"));

        // 黑色 500ml exists but is sold out
        int before = cartNum(3, 104);
        value(goods, "黑色").performClick();
        value(goods, "500ml").performClick();
        assertEquals("库存: 0件", text(goods, R.id.info_stock_num));
        goods.findViewById(R.id.comment_btn).performClick();
        // The sold-out refusal is read straight from ShadowToast without waiting, so it is shown
        // during the click itself.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        // with both chosen only that pair is lit: 500ml is let go before 350ml can be chosen;
        // 黑色 350ml has 8, and another buyer takes all but one before this one confirms
        assertFalse(lit(goods, "350ml"));
        value(goods, "500ml").performClick();
        value(goods, "350ml").performClick();
        assertEquals("库存: 8件", text(goods, R.id.info_stock_num));
        goods.findViewById(R.id.info_add_btn).performClick();
        JSONObject sku = sku(1, 103);
        int stock = sku.getIntValue("stock");
        // The sheet still shows 8 while the store now holds 1, so the refusal with the remaining
        // count has to come from the add request's answer; that is why toast() polls for it.
        sku.put("stock", 1);
        try {
            goods.findViewById(R.id.comment_btn).performClick();
            toast("库存不足，仅剩1件");
        } finally {
            sku.put("stock", stock);
        }
        assertEquals(before, cartNum(3, 104));
        // Neither refused attempt may leave a cart row for SKU 103 or raise the one for SKU 104.
        assertEquals(0, cartNum(3, 103));
    }

    @Test
    public void buyButtonFollowsStatusBuyStatusAndType() {
        App.backend();
        // Goods 3 is a flash sale: "立即抢购" on a visible cart-and-buy pair, while goods 2 gets
        // "立即购买".
        SnapGoodsInfoActivity flash = openGoods(3);
        assertEquals("立即抢购", text(flash, R.id.buy_now));
        assertEquals(View.VISIBLE, flash.findViewById(R.id.goods_info_cat_buy_btn).getVisibility());
        assertEquals(View.INVISIBLE, flash.findViewById(R.id.goods_info_buy_btn).getVisibility());
        assertEquals("立即购买", text(openGoods(2), R.id.buy_now));

        assertSingleButton(openGoods(4), "即将开始");
        assertSingleButton(openGoods(5), "已售完");
        assertSingleButton(openGoods(6), "已下架");
        JSONObject sku301 = sku(3, 301);
        JSONObject sku302 = sku(3, 302);
        int s1 = sku301.getIntValue("stock");
        int s2 = sku302.getIntValue("stock");
        // With SKUs 301 and 302 both at zero stock, goods 3 must show "已抢光" as its single button.
        sku301.put("stock", 0);
        sku302.put("stock", 0);
        try {
            assertSingleButton(openGoods(3), "已抢光");
        } finally {
            sku301.put("stock", s1);
            sku302.put("stock", s2);
        }
    }

    /**
     * The single-button state shows the text in buy_tv, removes the cart-and-buy pair and makes
     * the buy button unclickable.
     */
    private static void assertSingleButton(SnapGoodsInfoActivity goods, String text) {
        assertEquals(text, text(goods, R.id.buy_tv));
        assertEquals(View.GONE, goods.findViewById(R.id.goods_info_cat_buy_btn).getVisibility());
        assertFalse(goods.findViewById(R.id.goods_info_buy_btn).isClickable());
    }

    @Test
    public void buyNowAsksToLogInThenOpensTheOrderWithFeesInCents() {
        App.backend();
        SnapGoodsInfoActivity goods = openGoods(1);
        goods.findViewById(R.id.buy_now).performClick();
        value(goods, "白色").performClick();
        value(goods, "500ml").performClick();
        goods.findViewById(R.id.info_add_btn).performClick();
        goods.findViewById(R.id.comment_btn).performClick();
        // Without a signed-in user, confirming starts LoginActivity; after signIn(3) the same
        // sheet, still open, starts BuildOrderActivity.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        App.signIn(3);
        goods.findViewById(R.id.comment_btn).performClick();
        Intent order = next();
        assertEquals(BuildOrderActivity.class.getName(), order.getComponent().getClassName());
        Bundle b = order.getExtras();
        // White 500ml is SKU 102 and the quantity is 2 after one add. Fees are in cents: 14900
        // each plus 800 logistics gives an orderFee of 2 * 14900 + 800 = 30600. The stock travels
        // under the key "stoke".
        assertEquals(102, b.getInt("skuId"));
        assertEquals(2, b.getInt("buyNum"));
        assertEquals(14900, b.getInt("itemFee"));
        assertEquals(800, b.getInt("logisticsFee"));
        assertEquals(2 * 14900 + 800, b.getInt("orderFee"));
        assertEquals(15, b.getInt("stoke"));

        // a goods without sale properties: its one SKU stands for it
        SnapGoodsInfoActivity plain = openGoods(9);
        plain.findViewById(R.id.buy_now).performClick();
        plain.findViewById(R.id.comment_btn).performClick();
        b = next().getExtras();
        assertEquals(901, b.getInt("skuId"));
        // With quantity 1, SKU 901's orderFee of 3900 is its item fee plus logistics.
        assertEquals(3900, b.getInt("orderFee"));
    }

    @Test
    public void buyNowRoundsThePriceToTheCent() {
        App.backend();
        App.signIn(3);
        JSONObject sku = sku(9, 901);
        int price = sku.getIntValue("price");
        sku.put("price", 1990); // "19.90": times 100 it is just under 1990 as a double
        try {
            SnapGoodsInfoActivity plain = openGoods(9);
            plain.findViewById(R.id.buy_now).performClick();
            plain.findViewById(R.id.comment_btn).performClick();
            Bundle b = next().getExtras();
            // Truncating 1989.9999… would give 1989, so 1990 shows that the fee is rounded to the
            // nearest cent.
            assertEquals(1990, b.getInt("itemFee"));
            assertEquals(1990 + b.getInt("logisticsFee"), b.getInt("orderFee"));
        } finally {
            sku.put("price", price);
        }
    }

    @Test
    public void aClearedQuantityCountsAsOne() {
        App.backend();
        App.signIn(3);
        SnapGoodsInfoActivity goods = openGoods(1);
        goods.findViewById(R.id.buy_now).performClick();
        value(goods, "白色").performClick();
        value(goods, "500ml").performClick();
        EditText num = (EditText) goods.findViewById(R.id.info_num_ed);
        // An emptied field counts as 1, so the add button makes it "2".
        num.setText("");
        goods.findViewById(R.id.info_add_btn).performClick();
        assertEquals("2", num.getText().toString());
        // Emptied again just before confirming, the quantity sent as buyNum is 1.
        num.setText("");
        goods.findViewById(R.id.comment_btn).performClick();
        Intent order = next();
        assertEquals(BuildOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getExtras().getInt("buyNum"));
    }

    @Test
    public void shareCountsOnTheGoodsAndCustomerServiceOpensTheChat() {
        App.backend();
        App.signIn(3);
        // The token requests are counted before the page opens, so the wait below sees a new
        // request made by this page.
        final int tokens = hits("/im/get_token.html?userId=3");
        final SnapGoodsInfoActivity goods = openGoods(8);
        final JSONObject item = Backend.store().find("mall_items", "id", 8);
        final int shares = item.getIntValue("shareNum");
        goods.findViewById(R.id.goods_info_share_icon).performClick();
        // The share click must raise shareNum on the store row by exactly one, and the share
        // dialog is found by its fragment tag.
        App.idleUntil("the share counter", () -> item.getIntValue("shareNum") == shares + 1, 10000);
        assertNotNull(goods.getSupportFragmentManager().findFragmentByTag("shareDialogFragment"));

        App.idleUntil("the IM token", () -> hits("/im/get_token.html?userId=3") > tokens, 10000);
        // settle gives the token answer time to be handled before customer service is tapped.
        settle();
        goods.findViewById(R.id.goods_info_custom_btn).performClick();
        boolean chat = false;
        // The chat start is detected by a "RongIM" log entry whose message begins with
        // "startCustomerServiceChat".
        for (org.robolectric.shadows.ShadowLog.LogItem log : org.robolectric.shadows.ShadowLog.getLogsForTag("RongIM")) {
            chat |= log.msg.startsWith("startCustomerServiceChat");
        }
        assertTrue(chat);
    }

    @Test
    public void mallRetryKeepsOneTabPerModuleAndMoreOpensTheFlashSales() {
        App.backend();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two mall_home requests are expected, the first load and the retry. The tab names must
        // still equal the module names once each, so the second answer must not append a second
        // set of tabs.
        final int homes = hits("/item/mall_home.html");
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        final Activity mall = main.getCurrentActivity();
        // "重新加载" tapped while the first answer is still on its way
        assertEquals(0, tabs(mall).getChildCount());
        mall.findViewById(R.id.error_layout).findViewById(R.id.again_btn).performClick();
        App.idleUntil("both answers", () -> hits("/item/mall_home.html") == homes + 2, 10000);
        settle();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs(mall).getChildCount(); i++) {
            names.add(((TextView) tabs(mall).getChildAt(i)).getText().toString());
        }
        List<String> modules = new ArrayList<String>();
        for (Object row : Backend.store().table("mall_modules")) {
            modules.add(((JSONObject) row).getString("name"));
        }
        assertEquals(modules, names);

        ListView list = (ListView) mall.findViewById(R.id.lv_welfare);
        // Row 1 of lv_welfare is the flash-sale module, and its foot_view opens SnapPageActivity.
        list.getChildAt(1).findViewById(R.id.foot_view).performClick(); // 限时抢购: 查看更多
        final SnapPageActivity snap = App.started(SnapPageActivity.class, 5000);
        final ListView snaps = ((PullToRefreshListView) snap.findViewById(R.id.list_view)).getRefreshableView();
        // The first two adapter entries are not flash sales, so the titles are read from position
        // 2.
        App.idleUntil("the flash sales", () -> snaps.getAdapter().getCount() > 2, 10000);
        List<String> titles = new ArrayList<String>();
        for (int i = 2; i < snaps.getAdapter().getCount(); i++) {
            titles.add(((com.tordetra.bean.SnapGoods) snaps.getAdapter().getItem(i)).getTitle());
        }
        // on sale now (earliest start first), then the coming one; the off-shelf and plain goods are not there
        assertEquals("[大豆香薰蜡烛 最后几十分钟, 降噪蓝牙耳机 限时抢购, 玫瑰护手霜礼盒 明日开抢]", titles.toString());
        // Position 4 is the third flash sale, the coming one, so the started goods page gets
        // goodsId 4, the goods that shows "即将开始".
        snaps.performItemClick(null, 4, 0);
        Intent next = next();
        assertEquals(SnapGoodsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getExtras().getInt("goodsId"));
    }

    @Test
    public void allGoodsPageSortsByPriceBothWaysInPagesOfTen() {
        App.backend();
        // A plain host activity starts the page with 0 as its second argument.
        WelfareHotActivity.start(Robolectric.buildActivity(Activity.class).create().get(), 0); // as the Mall tab's "more" below
        WelfareHotActivity hot = App.started(WelfareHotActivity.class, 5000);
        final PullToRefreshListView refresh = (PullToRefreshListView) hot.findViewById(R.id.list_view);
        final ListView list = refresh.getRefreshableView();
        final int all = Backend.store().table("mall_items").size();
        // More than ten goods guarantees that a second page exists to load.
        assertTrue(all > 10);
        App.idleUntil("the first page", () -> prices(list).size() == 10, 10000);
        // The first tap on the price tab sorts high to low and the second low to high, judged by
        // the first two prices of the first page.
        list.findViewById(R.id.prefer_price_tab).performClick();
        App.idleUntil("price, high to low", () -> prices(list).size() == 10 && prices(list).get(0) > prices(list).get(1), 10000);
        list.findViewById(R.id.prefer_price_tab).performClick();
        App.idleUntil("price, low to high", () -> prices(list).size() == 10 && prices(list).get(0) < prices(list).get(1), 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // Reporting an idle scroll state asks for the next page, and the wait ends once every
        // goods is listed.
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        App.idleUntil("the second page", () -> prices(list).size() == all, 10000);
        List<Double> prices = prices(list);
        for (int i = 1; i < prices.size(); i++) {
            assertTrue(prices.toString(), prices.get(i - 1) <= prices.get(i));
        }
        // every goods shows its name: with the source icon or as the plain title
        GridView grid = (GridView) list.findViewById(R.id.welf_item_list);
        // The grid is polled until every goods has a cell, because cells are laid out after the
        // data arrives.
        App.idleUntil("every goods laid out", () -> grid.getChildCount() == all, 5000);
        for (int i = 0; i < all; i++) {
            View cell = grid.getChildAt(i);
            TextView icon = (TextView) cell.findViewById(R.id.prefer_item_title);
            TextView plain = (TextView) cell.findViewById(R.id.not_prefer_item_title);
            // Whichever of the two title views is visible must carry the goods' title, ignoring
            // surrounding spaces.
            TextView shown = icon.getVisibility() == View.VISIBLE ? icon : plain;
            assertEquals(View.VISIBLE, shown.getVisibility());
            assertEquals(((com.tordetra.bean.PreferGood) grid.getAdapter().getItem(i)).getTitle(), shown.getText().toString().trim());
        }
    }

    /**
     * Flattens the prices of every PreferenceModel row's goods in list order and skips rows of
     * other types, such as headers; each price string is parsed as a double.
     */
    private static List<Double> prices(ListView list) {
        List<Double> prices = new ArrayList<Double>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof com.tordetra.bean.PreferenceModel) {
                for (com.tordetra.bean.PreferGood g : ((com.tordetra.bean.PreferenceModel) row).getItems()) {
                    prices.add(Double.parseDouble(g.getPrice()));
                }
            }
        }
        return prices;
    }

    @Test
    public void pullingUpAGoodsPageThatFailedToLoadKeepsTheScreen() {
        App.backend();
        // goodsId 999 has no goods, so the page shows "商品不存在". The upward drag on slidedetails,
        // from y 300 to 20, followed by a second of looper time, must leave the activity running.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapGoodsInfoActivity.class).putExtra("goodsId", 999);
        SnapGoodsInfoActivity goods = Robolectric.buildActivity(SnapGoodsInfoActivity.class, intent).setup().get();
        toast("商品不存在");
        View slide = goods.findViewById(R.id.slidedetails);
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 20, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(goods.isFinishing());
    }

    @Test
    public void openingTheGoodsPageAgainStartsNoMoreRequestThreads() {
        App.backend();
        openGoods(1);
        // The Volley dispatcher threads are counted after the first page opens, and opening the
        // same goods and another one must add none.
        int before = requestThreads();
        openGoods(1);
        openGoods(9);
        assertEquals(before, requestThreads());
    }

    /**
     * Counts live threads that are Volley NetworkDispatcher instances.
     */
    private static int requestThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t instanceof com.android.volley.NetworkDispatcher ? 1 : 0;
        }
        return n;
    }

    /**
     * Counts Backend log lines that contain the path; a line containing it twice still counts
     * once.
     */
    private static int hits(String path) {
        int n = 0;
        for (String line : Backend.logLines()) {
            n += line.contains(path) ? 1 : 0;
        }
        return n;
    }

    /** Lets an answer the stand-in has just logged reach the screen. */
    private static void settle() {
        // The condition turns true only after 500 ms of wall-clock time, and idleUntil keeps the
        // looper running until then.
        final long until = System.currentTimeMillis() + 500;
        App.idleUntil("a moment", () -> System.currentTimeMillis() > until, 5000);
    }

    /**
     * Each call takes the next started intent off the shadow application, so calls must follow the
     * order in which activities were started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Linear search of the item's nested "skus" for the id, returning null when there is no match.
     * Callers change the returned object in place and restore it in finally.
     */
    private static JSONObject sku(int itemId, int skuId) {
        for (Object o : Backend.store().find("mall_items", "id", itemId).getJSONArray("skus")) {
            if (((JSONObject) o).getIntValue("id") == skuId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Builds MainActivity, switches to tab 1 and waits until at least one module tab exists, so
     * the returned Mall activity has loaded its modules.
     */
    private static Activity mallTab() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        final Activity mall = main.getCurrentActivity();
        App.idleUntil("the modules", () -> tabs(mall).getChildCount() > 0, 10000);
        return mall;
    }

    /**
     * The first child of stl_tab is the LinearLayout that holds one view per module tab.
     */
    private static LinearLayout tabs(Activity mall) {
        return (LinearLayout) ((ViewGroup) mall.findViewById(R.id.stl_tab)).getChildAt(0);
    }

    private static SnapGoodsInfoActivity openGoods(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapGoodsInfoActivity.class).putExtra("goodsId", id);
        SnapGoodsInfoActivity goods = Robolectric.buildActivity(SnapGoodsInfoActivity.class, intent).setup().get();
        loaded(goods);
        return goods;
    }

    /**
     * Text in buy_tv marks the goods data as bound, and every goods test waits on it before
     * clicking.
     */
    private static void loaded(final SnapGoodsInfoActivity goods) {
        App.idleUntil("the goods", () -> text(goods, R.id.buy_tv).length() > 0, 10000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value button of the SKU sheet that shows this text. */
    private static TypeView value(Activity goods, String value) {
        // Finds views under types_layout whose text matches, takes the first and climbs its
        // parents to the enclosing TypeView. When several values share a label, the first match
        // wins.
        List<View> found = new ArrayList<View>();
        goods.findViewById(R.id.types_layout).findViewsWithText((ArrayList<View>) (List) found, value, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!(v instanceof TypeView)) {
            v = (View) v.getParent();
        }
        return (TypeView) v;
    }

    /**
     * The GoodsType stored as the button's tag holds whether the value is currently selectable.
     */
    private static boolean lit(Activity goods, String value) {
        return ((GoodsType) value(goods, value).getTag()).isLight();
    }

    private static void toast(final String text) {
        // Polls until the latest toast has exactly this text, for toasts shown after a request
        // answers.
        App.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Returns buyNum from the first cart row of this user with this SKU, or 0 when the user has no
     * such row.
     */
    private static int cartNum(int userId, int skuId) {
        for (JSONObject row : Backend.store().all("cart", "userId", userId)) {
            if (row.getIntValue("skuId") == skuId) {
                return row.getIntValue("buyNum");
            }
        }
        return 0;
    }
}
