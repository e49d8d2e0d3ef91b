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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talbetra.qqs.R;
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
        int before = cartNum(3, 101);
        Activity mall = mallTab();
        tabs(mall).getChildAt(1).performClick(); // 优选好物
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = null;
        ListView list = (ListView) mall.findViewById(R.id.lv_welfare);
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
        goods.findViewById(R.id.info_add_btn).performClick();
        goods.findViewById(R.id.comment_btn).performClick();
        toast("添加成功");
        assertEquals(before + 2, cartNum(3, 101));
        assertEquals(View.GONE, goods.findViewById(R.id.comment_layout).getVisibility());
    }

    private static Activity mallTab() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.sendBroadcast(new Intent("GoFirstAction").putExtra("select", 1));
        App.idleUntil("the Mall tab", () -> main.getTabHost().getCurrentTab() == 1, 5000);
        final Activity mall = main.getCurrentActivity();
        App.idleUntil("the modules", () -> tabs(mall).getChildCount() > 0, 10000);
        return mall;
    }

    private static LinearLayout tabs(Activity mall) {
        return (LinearLayout) ((ViewGroup) mall.findViewById(R.id.stl_tab)).getChildAt(0);
    }

    private static SnapGoodsInfoActivity openGoods(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapGoodsInfoActivity.class).putExtra("goodsId", id);
        SnapGoodsInfoActivity goods = Robolectric.buildActivity(SnapGoodsInfoActivity.class, intent).setup().get();
        loaded(goods);
        return goods;
    }

    private static void loaded(final SnapGoodsInfoActivity goods) {
        App.idleUntil("the goods", () -> text(goods, R.id.buy_tv).length() > 0, 10000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value button of the SKU sheet that shows this text. */
    private static TypeView value(Activity goods, String value) {
        List<View> found = new ArrayList<View>();
        goods.findViewById(R.id.types_layout).findViewsWithText((ArrayList<View>) (List) found, value, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!(v instanceof TypeView)) {
            v = (View) v.getParent();
        }
        return (TypeView) v;
    }

    private static boolean lit(Activity goods, String value) {
        return ((GoodsType) value(goods, value).getTag()).isLight();
    }

    private static void toast(final String text) {
        App.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static int cartNum(int userId, int skuId) {
        for (JSONObject row : Backend.store().all("cart", "userId", userId)) {
            if (row.getIntValue("skuId") == skuId) {
                return row.getIntValue("buyNum");
            }
        }
        return 0;
    }
}
