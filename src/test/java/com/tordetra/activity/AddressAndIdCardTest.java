/*
 * Drives the address list, the address form and the ID card screens through their real views, each
 * test on a fresh user from CartCheckoutTest.newUser so no earlier rows show up. Taps go through
 * performClick, and App.idleUntil waits for each answer before the test checks the screen and the
 * matching Backend.store() rows. The addAddress, save, type and pick helpers fill the forms. List
 * positions follow CartCheckoutTest.row: 0 is the refresh header, 1 holds the "new address"
 * button, and addresses start at 2.
 */
package com.tordetra.activity;

import static com.tordetra.activity.CartCheckoutTest.newUser;
import static com.tordetra.activity.CartCheckoutTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** Addresses (MyAddsActivity, AddAddsActivity) and ID cards (IdentityCardManager, AddIdentityCardActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddressAndIdCardTest {

    /**
     * Adds a default Beijing address, then a non-default Shanghai one, then moves the default to
     * the second and checks both the icons and the stored isDefault flags.
     */
    @Test
    public void addAnAddressAndMakeItDefault() {
        App.backend();
        int user = newUser("陈默");
        App.signIn(user);
        ActivityController<MyAddsActivity> c = Robolectric.buildActivity(MyAddsActivity.class).setup();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.adds_list_view)).getRefreshableView();

        addAddress(list, "北京市", "北京市", "朝阳区", true);
        // The list shows the new address only after this pause and resume. The count of 3 is the
        // refresh header, the button row and one address.
        c.pause().resume();
        App.idleUntil("the first address", () -> list.getAdapter().getCount() == 3, 10000);
        addAddress(list, "上海市", "上海市", "徐汇区", false);
        c.pause().resume();
        // A count of 4 means the second address sits at position 3, under the first at 2.
        App.idleUntil("the second address", () -> list.getAdapter().getCount() == 4, 10000);
        assertEquals("北京市朝阳区建国路1号", ((TextView) row(list, 2).findViewById(R.id.take_user_adds)).getText().toString());
        // The second address was saved with its default mark cleared, so its row shows the
        // unselected icon.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.unselect_adds_icon).getVisibility());

        // Tapping the unselected icon on row 3 asks for it to become the default. The wait ends
        // once that row shows the selected icon instead.
        row(list, 3).findViewById(R.id.unselect_adds_icon).performClick();
        App.idleUntil("the new default", () -> row(list, 3).findViewById(R.id.select_adds_icon).getVisibility() == View.VISIBLE, 10000);
        // Only one address stays default: the first row goes back to the unselected icon.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.unselect_adds_icon).getVisibility());
        // Rows come back in the order they were added, so index 0 is the Beijing address and index
        // 1 the Shanghai one.
        List<JSONObject> rows = Backend.store().all("addresses", "userId", user);
        assertEquals(0, rows.get(0).getIntValue("isDefault"));
        assertEquals(1, rows.get(1).getIntValue("isDefault"));
        // This is the same county code that CartCheckoutTest.address writes for its 徐汇区 address.
        assertEquals(310104, rows.get(1).getIntValue("county"));
    }

    /**
     * Each save with a field missing gives the toast for the first empty field. The fields are
     * checked in this order: name, phone, postcode, province, city, district, detail. The test
     * fills them one at a time and checks each toast in turn.
     */
    @Test
    public void addressFieldsAreCheckedInOrder() {
        App.backend();
        int user = newUser("许检查");
        App.signIn(user);
        AddAddsActivity add = Robolectric.buildActivity(AddAddsActivity.class,
                new android.content.Intent().putExtra("op", "add")).setup().get();
        save(add, "请填写收货人姓名");
        type(add, R.id.adds_name, "许检查");
        save(add, "请填写收货人电话");
        // "12345" is not a valid mobile number but passes the form's own check. Only the server
        // turns it down, in the last step.
        type(add, R.id.adds_phone, "12345");
        save(add, "请填写收货人邮编");
        type(add, R.id.adds_city_code, "210000");
        save(add, "请选择收货人所在省份");
        pick(add, R.id.adds_province_btn, R.id.adds_provinces_list_view, "江苏省");
        save(add, "请选择收货人所在城市");
        pick(add, R.id.adds_city_btn, R.id.adds_citys_list_view, "南京市");
        save(add, "请选择收货人所在行政区");
        pick(add, R.id.adds_district_btn, R.id.adds_districts_list_view, "鼓楼区");
        save(add, "请填写收货人详细地址");
        type(add, R.id.adds_desc_edit, "中山北路1号");
        add.findViewById(R.id.adds_save).performClick();
        // 本地检查都过了，手机号由后台检查；保存按钮可以再点
        App.idleUntil("the stand-in's answer", () -> add.findViewById(R.id.adds_save).isEnabled(), 10000);
        // The server's refusal comes back as this toast, and no address row is stored.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().all("addresses", "userId", user).isEmpty());
    }

    /**
     * Adds an ID card from the card manager. A 5-digit number is refused on the spot, a valid
     * 18-character number is saved, and the manager then lists one card.
     */
    @Test
    public void addAnIdCard() {
        App.backend();
        int user = newUser("林然");
        App.signIn(user);
        IdentityCardManager cards = Robolectric.buildActivity(IdentityCardManager.class).setup().get();
        cards.findViewById(R.id.bt_add_idcard).performClick();
        AddIdentityCardActivity add = App.started(AddIdentityCardActivity.class, 5000);
        type(add, R.id.et_sfz_name, "林然");
        // Too short for the 18-digit rule, so the save below ends in the refusal toast and the
        // page stays open.
        type(add, R.id.et_sfz_number, "12345");
        add.findViewById(R.id.bt_save).performClick();
        App.idleUntil("the refusal", () -> "请填写正确的18位身份证号码".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The same page is reused, so only the number changes and the name typed earlier stays.
        type(add, R.id.et_sfz_number, "11010519900307123X");
        add.findViewById(R.id.bt_save).performClick();
        App.idleUntil("the saved card", add::isFinishing, 10000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The card manager's activity result is not delivered by itself here, so the add page's
        // result code and intent are handed to it by hand. The list below reflects that result.
        shadowOf(cards).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView list = (ListView) cards.findViewById(R.id.lv_idcard);
        assertEquals(1, list.getAdapter().getCount());
        JSONObject card = Backend.store().all("idcards", "userId", user).get(0);
        assertEquals("林然", card.getString("userName"));
        // The user had no cards, so the first one saved is stored as the default.
        assertEquals(1, card.getIntValue("isDefault"));
    }

    /** 地址列表头上的"新建地址"，填好表单保存。 */
    private static void addAddress(ListView list, String province, String city, String district, boolean isDefault) {
        // Row 1 is the list's header holding the add button, not an address.
        row(list, 1).findViewById(R.id.add_adds_btn).performClick();
        AddAddsActivity add = App.started(AddAddsActivity.class, 5000);
        type(add, R.id.adds_name, "陈默");
        type(add, R.id.adds_phone, "13911112222");
        type(add, R.id.adds_city_code, "100020");
        pick(add, R.id.adds_province_btn, R.id.adds_provinces_list_view, province);
        pick(add, R.id.adds_city_btn, R.id.adds_citys_list_view, city);
        pick(add, R.id.adds_district_btn, R.id.adds_districts_list_view, district);
        // A different street for each province keeps the two rows' texts apart in the checks.
        type(add, R.id.adds_desc_edit, "北京市".equals(province) ? "建国路1号" : "漕溪北路1号");
        // The form starts with the default mark set; the first address is saved without a tap and
        // ends up default. One tap on select_adds_icon clears it.
        if (!isDefault) {
            add.findViewById(R.id.select_adds_icon).performClick();
        }
        add.findViewById(R.id.adds_save).performClick();
        // The add page finishes only after a successful save, so waiting on isFinishing waits for
        // the server's answer.
        App.idleUntil("the saved address", add::isFinishing, 10000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the toast right after the click with no wait, because the form's own field checks
     * show their toasts at once.
     */
    private static void save(AddAddsActivity add, String message) {
        add.findViewById(R.id.adds_save).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** 打开省/市/区的选择列表，点名字对的一行。 */
    private static void pick(Activity activity, int button, int listId, String name) {
        // The button opens the matching province, city or district list. Each row is built fresh
        // with getView so its adds_name text can be read.
        activity.findViewById(button).performClick();
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) item.findViewById(R.id.adds_name)).getText().toString())) {
                // The list's item id is the position here, and the same value is passed for both.
                list.performItemClick(item, i, i);
                return;
            }
        }
        // Fails the test when no row has that name, for example when the city list was not filled
        // for the chosen province.
        throw new AssertionError("no " + name);
    }
}
