/*
 * Walks the shop-owner screens reached from the Me tab under Robolectric, against Backend's store
 * and request log. meTab boots StartActivity, signs in and opens tab 3. newUser clones user 3 into
 * a fresh row with a chosen president status and, for status 2, adds a presidents row holding a
 * balance in cents. Screens load over requests, so steps poll with until, and answered waits for a
 * matching log line and then lets 300 ms pass for the app to handle the answer. Money is held in
 * cents in the store and compared with screen text through Store.yuan.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.bean.AddsCity;
import com.tordetra.bean.AddsProvince;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

/** The shop owner: applying, the profile, members, rewards, and cash withdrawal, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class PresidentTest {

    @Test
    public void qualifyingUserAppliesAndSavesTheProfile() {
        // Status 1 gives no presidents row; this user is expected to qualify, unlike seeded user 1
        // in the next test.
        int userId = newUser(1, 0);
        MyPageActivity me = meTab(userId);
        int log = Backend.logLines().size();
        me.findViewById(R.id.become_pres_layout).performClick();
        ApplyProprieterActivity apply = App.started(ApplyProprieterActivity.class, 5000);
        // The apply screen first fetches user info; waiting for that request ensures the user's
        // data is in before Apply is used.
        answered(log, "user_info.html?op=fetch&userId=" + userId);

        // the agreement link opens the protocol page; Apply waits for the tick
        TextView agree = (TextView) apply.findViewById(R.id.tv_agree_action);
        Spanned text = (Spanned) agree.getText();
        // The agreement text carries a ClickableSpan, and calling its onClick directly, as a tap
        // on it would, must start ProtocolActivity.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agree);
        App.started(ProtocolActivity.class, 5000);
        View applyButton = apply.findViewById(R.id.bt_apply);
        assertFalse(applyButton.isEnabled());
        apply.findViewById(R.id.checkbox_select).performClick();
        assertTrue(applyButton.isEnabled());
        applyButton.performClick();
        ChangeProprieterActivity profile = App.started(ChangeProprieterActivity.class, 5000);
        // param_isforapply true marks the profile as opened for applying; it fetches
        // get_president.html and, for a new applicant, shows an empty name.
        assertTrue(profile.getIntent().getBooleanExtra("param_isforapply", false));
        answered(log, "get_president.html?userId=" + userId);
        assertEquals("", text(profile, R.id.et_name));

        // name and phone are required
        type(profile, R.id.et_name, "周新");
        profile.findViewById(R.id.bt_save).performClick();
        assertEquals("姓名或手机号不能为空", ShadowToast.getTextOfLatestToast());

        // With the phone filled as well, the save succeeds; the presidents row's three fields are
        // joined with "|" so that one assertion checks them all.
        type(profile, R.id.et_wechat_num, "zhouxin_wx");
        type(profile, R.id.et_phone_num, "13900000001");
        profile.findViewById(R.id.bt_save).performClick();
        until("profile saved", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = Backend.store().find("presidents", "userId", userId);
        assertEquals("周新|zhouxin_wx|13900000001",
                saved.getString("name") + "|" + saved.getString("wxNum") + "|" + saved.getString("phoneNum"));
        // Saving also raises the user's userPresidentStatus to 2.
        assertEquals(2, user(userId).getIntValue("userPresidentStatus"));

        // the SaveEvent turns the Me tab's block into the president's
        until("president block", () -> me.findViewById(R.id.i_am_pres_layout).getVisibility() == View.VISIBLE);
        // The apply block is hidden, and iam_who reads "我是社长".
        assertEquals(View.GONE, me.findViewById(R.id.become_pres_layout).getVisibility());
        assertEquals("我是社长", text(me, R.id.iam_who));

        // go_back on the profile must finish both the profile and the apply screen beneath it.
        profile.findViewById(R.id.go_back).performClick();
        assertTrue(profile.isFinishing() && apply.isFinishing());
    }

    @Test
    public void nonQualifyingUserGetsTheDialog() {
        // Seeded user 1 is expected not to meet the conditions.
        MyPageActivity me = meTab(1);
        int log = Backend.logLines().size();
        me.findViewById(R.id.become_pres_layout).performClick();
        ApplyProprieterActivity apply = App.started(ApplyProprieterActivity.class, 5000);
        answered(log, "user_info.html?op=fetch&userId=1");
        apply.findViewById(R.id.checkbox_select).performClick();
        apply.findViewById(R.id.bt_apply).performClick();

        // Apply shows a dialog whose message starts with "未达到申请条件" and starts no activity;
        // agree_btn only closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString().startsWith("未达到申请条件"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.findViewById(R.id.agree_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void presidentSeesMembersRewardsAndOneReward() {
        // User 2 is the seeded president, whose members, incomes and cash account come from the
        // store.
        MyPageActivity me = meTab(2);
        me.findViewById(R.id.my_members_layout).performClick();
        MyMembersActivity members = App.started(MyMembersActivity.class, 5000);
        ListView memberList = list(members, R.id.lv_members_list);
        HashSet<String> expected = new HashSet<String>();
        // The expected members are the users whose superiorUserId is 2; the names are compared as
        // sets because order is not checked.
        for (JSONObject member : Backend.store().all("users", "superiorUserId", 2)) {
            expected.add(member.getString("userName"));
        }
        until("members", () -> rows(memberList).size() == expected.size());
        HashSet<String> shown = new HashSet<String>();
        for (List<String> row : rows(memberList)) {
            // The name is taken as the last text in each row, in the order collect walks the row's
            // views.
            shown.add(row.get(row.size() - 1));
        }
        assertEquals(expected, shown);

        me.findViewById(R.id.my_moneys_layout).performClick();
        MyRewardsActivity rewards = App.started(MyRewardsActivity.class, 5000);
        // tv_zjl must show the sum of incomeNum over all of user 2's incomes, while tv_tx shows
        // the presidents balance; both are in cents and formatted by Store.yuan.
        List<JSONObject> incomes = Backend.store().all("incomes", "userId", 2);
        int total = 0;
        for (JSONObject income : incomes) {
            total += income.getIntValue("incomeNum");
        }
        String balance = "￥" + Store.yuan(balance(2));
        until("reward totals", () -> balance.equals(text(rewards, R.id.tv_tx)));
        assertEquals("￥" + Store.yuan(total), text(rewards, R.id.tv_zjl));
        ListView rewardList = list(rewards, R.id.lv_my_rewards);
        until("rewards", () -> rows(rewardList).size() == incomes.size());

        // order number, date, state, amount, type, buyer
        List<String> second = rows(rewardList).get(1);
        // Clicks adapter position 2, which is expected to be the row read at index 1 above, since
        // rows skips headers; the detail screen must then show that row's order number.
        rewardList.performItemClick(null, 2, 2);
        RewardDetailActivity detail = App.started(RewardDetailActivity.class, 5000);
        until("the reward", () -> second.get(0).equals(text(detail, R.id.tv_order_number)));
        // Finds the income by that order number, to check param_id, the reward amount, the member
        // name and the order fee.
        JSONObject income = Backend.store().find("incomes", "orderNum", second.get(0));
        assertEquals(income.getIntValue("id"), detail.getIntent().getIntExtra("param_id", 0));
        assertEquals(second.get(3), text(detail, R.id.tv_reward_amount));
        assertEquals(second.get(5), text(detail, R.id.tv_member_name));
        assertEquals(Store.yuan(income.getIntValue("orderFee")), text(detail, R.id.tv_order_amount));
    }

    @Test
    public void presidentWithdrawsPartOfTheBalance() {
        MyPageActivity me = meTab(2);
        me.findViewById(R.id.my_moneys_layout).performClick();
        MyRewardsActivity rewards = App.started(MyRewardsActivity.class, 5000);
        int before = balance(2);
        until("reward totals", () -> ("￥" + Store.yuan(before)).equals(text(rewards, R.id.tv_tx)));
        ApplyCrashActivity cash = withdrawScreen(rewards, 2);
        assertEquals("￥" + Store.yuan(before), text(cash, R.id.tv_cash));
        // "5,5" as a keyboard commits it: the field takes the digits only, and the screen runs on
        EditText amount = (EditText) cash.findViewById(R.id.et_tx_num);
        amount.onCreateInputConnection(new EditorInfo()).commitText("5,5", 1);
        assertEquals("55", amount.getText().toString());

        // an amount above the balance disables the button
        View button = cash.findViewById(R.id.bt_cash);
        // before + 1 cents is one cent over the balance, which must disable the button; "10" is
        // within it and enables the button again.
        type(cash, R.id.et_tx_num, Store.yuan(before + 1));
        assertFalse(button.isEnabled());
        type(cash, R.id.et_tx_num, "10");
        assertTrue(button.isEnabled());
        int withdrawals = Backend.store().all("withdrawals", "userId", 2).size();
        button.performClick();
        CashSuccessActivity success = App.started(CashSuccessActivity.class, 5000);
        // Withdrawing 10 yuan lowers the stored balance by 1000 cents, and the rewards screen's
        // tv_tx, without its currency sign, must show the new balance in yuan.
        assertEquals(before - 1000, balance(2));
        assertEquals((before - 1000) / 100.0, Double.parseDouble(text(rewards, R.id.tv_tx).substring(1)), 0.001);

        success.findViewById(R.id.bt_cash_history).performClick();
        CrashHistoryActivity history = App.started(CrashHistoryActivity.class, 5000);
        ListView historyList = list(history, R.id.lv_crash_history);
        until("history", () -> rows(historyList).size() == withdrawals + 1);
        // number, date, bank, account, amount, state, tax, fee, amount paid
        List<String> newest = rows(historyList).get(0);
        // The newest history row comes first; its number is the last id issued, nextId minus one,
        // and its amount column reads "10.00".
        assertEquals(String.valueOf(Backend.store().nextId("withdrawals") - 1), newest.get(0));
        assertEquals("10.00", newest.get(4));
    }

    @Test
    public void aSecondWithdrawalInTheSameVisitStartsFromTheNewBalance() {
        // 3530 cents is 35.30; accountFor gives the user a cash account, so withdrawals go
        // through.
        int userId = newUser(2, 3530);
        JSONObject account = accountFor(userId);
        MyPageActivity me = meTab(userId);
        me.findViewById(R.id.my_moneys_layout).performClick();
        MyRewardsActivity rewards = App.started(MyRewardsActivity.class, 5000);
        until("reward totals", () -> "￥35.30".equals(text(rewards, R.id.tv_tx)));

        // The second withdraw screen must open at 22.80, which is 35.30 minus 12.50, not at the
        // balance the rewards screen first loaded; 7.25 more then leaves 15.55, or 1555 cents in
        // the store.
        assertEquals("￥35.30", text(withdraw(rewards, userId, "12.50"), R.id.tv_cash));
        assertEquals("￥22.80", text(withdraw(rewards, userId, "7.25"), R.id.tv_cash));
        assertEquals("￥15.55", text(rewards, R.id.tv_tx));
        assertEquals(1555, balance(userId));
    }

    @Test
    public void presidentWithoutAnAccountFillsItIn() {
        // accountFor is not called, so this user has no cash account.
        int userId = newUser(2, 500);
        MyPageActivity me = meTab(userId);
        me.findViewById(R.id.my_moneys_layout).performClick();
        MyRewardsActivity rewards = App.started(MyRewardsActivity.class, 5000);
        until("reward totals", () -> "￥5.00".equals(text(rewards, R.id.tv_tx)));
        ApplyCrashActivity cash = withdrawScreen(rewards, userId);
        type(cash, R.id.et_tx_num, "1");
        // Without an account, the tap opens ChangeCashActivity with the refusal toast, and the
        // balance stays at 500.
        cash.findViewById(R.id.bt_cash).performClick();
        ChangeCashActivity account = App.started(ChangeCashActivity.class, 5000);
        until("refusal", () -> "还没有填写提现信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, balance(userId));

        type(account, R.id.et_sfz_name, "周新");
        type(account, R.id.et_sfz_num, "11010119900101123X");
        type(account, R.id.et_bank_name, "工商银行");
        type(account, R.id.et_subbranch_name, "杭州分行");
        type(account, R.id.et_bank_num, "6222020200112233445");
        // province and city from addressDetail.json
        account.findViewById(R.id.adds_province_btn).performClick();
        ListView provinces = (ListView) account.findViewById(R.id.adds_provinces_list_view);
        AddsProvince province = null;
        // The loop stops only on a match, so "浙江省" must be among the adapter's items.
        for (int i = 0; province == null; i++) {
            if ("浙江省".equals(((AddsProvince) provinces.getAdapter().getItem(i)).getName())) {
                province = (AddsProvince) provinces.getAdapter().getItem(i);
                provinces.performItemClick(null, i, i);
            }
        }
        account.findViewById(R.id.adds_city_btn).performClick();
        ListView cities = (ListView) account.findViewById(R.id.adds_citys_list_view);
        AddsCity city = (AddsCity) cities.getAdapter().getItem(0);
        cities.performItemClick(null, 0, 0);
        // city_tv is expected to hold the first three characters of the chosen city's name.
        assertEquals("浙江省/" + city.getName().substring(0, 3), text(account, R.id.province_tv) + "/" + text(account, R.id.city_tv));
        account.findViewById(R.id.bt_save).performClick();
        until("account saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = Backend.store().find("cash_accounts", "userId", userId);
        // The store keeps province and city ids, not their names.
        assertEquals(province.getId() + "/" + city.getId(), row.getString("bankProvince") + "/" + row.getString("bankCity"));
        assertEquals("6222020200112233445", row.getString("accountNum"));
    }

    @Test
    public void aLoneDecimalPointDoesNotCrashAndCentsAreSentWhole() {
        int userId = newUser(2, 500);
        JSONObject account = accountFor(userId);
        MyPageActivity me = meTab(userId);
        me.findViewById(R.id.my_moneys_layout).performClick();
        MyRewardsActivity rewards = App.started(MyRewardsActivity.class, 5000);
        until("reward totals", () -> "￥5.00".equals(text(rewards, R.id.tv_tx)));
        ApplyCrashActivity cash = withdrawScreen(rewards, userId);

        // a decimal point typed first counts as 0; tapping withdraw sends nothing
        type(cash, R.id.et_tx_num, ".");
        View button = cash.findViewById(R.id.bt_cash);
        // "." counts as 0, so the button stays enabled, yet the tap leaves the screen open and the
        // balance unchanged.
        assertTrue(button.isEnabled());
        button.performClick();
        assertFalse(cash.isFinishing());
        assertEquals(500, balance(userId));

        // 1.15 goes out as 115 hundredths, not 114.99999999999999
        int log = Backend.logLines().size();
        type(cash, R.id.et_tx_num, "1.15");
        button.performClick();
        App.started(CashSuccessActivity.class, 5000);
        answered(log, "cashing.html?userId=" + userId);
        boolean whole = false;
        for (String line : Backend.logLines().subList(log, Backend.logLines().size())) {
            // The line must contain "inCashing=115.0" followed by a space, so a value such as
            // 114.99999999999999 does not match; afterwards 500 - 115 leaves 385.
            whole |= line.contains("cashing.html?userId=" + userId) && line.contains("&inCashing=115.0 ");
        }
        assertTrue(whole);
        assertEquals(385, balance(userId));
    }

    @Test
    public void theSavedAccountsCityCanBeChangedWithoutPickingTheProvinceAgain() {
        int userId = newUser(2, 0);
        // Cloning user 2's account keeps every field valid, and only the userId, province and city
        // are replaced.
        JSONObject saved = (JSONObject) Backend.store().find("cash_accounts", "userId", 2).clone();
        saved.put("userId", userId);
        // 浙江省/杭州市 from addressDetail.json; the province has a second city
        saved.put("bankProvince", "330000");
        saved.put("bankCity", "330100");
        // The row goes straight into the store, and ChangeCashActivity is built directly rather
        // than reached through the Me tab.
        Backend.store().table("cash_accounts").add(saved);
        App.signIn(userId);
        ChangeCashActivity account = Robolectric.buildActivity(ChangeCashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeCashActivity.class)).setup().get();
        // Both the account number and a non-empty city text are awaited, so the saved data has
        // loaded before the city picker opens.
        until("the saved account", () -> saved.getString("accountNum").equals(text(account, R.id.et_bank_num))
                && !text(account, R.id.city_tv).isEmpty());

        // the city picker lists the saved province's cities
        account.findViewById(R.id.adds_city_btn).performClick();
        assertEquals(View.VISIBLE, account.findViewById(R.id.adds_list_layout).getVisibility());
        ListView cities = (ListView) account.findViewById(R.id.adds_citys_list_view);
        int other = -1;
        // Takes any city whose id differs from the saved one; the last such index wins.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            if (!saved.getString("bankCity").equals(String.valueOf(((AddsCity) cities.getAdapter().getItem(i)).getId()))) {
                other = i;
            }
        }
        assertTrue(other >= 0);
        AddsCity city = (AddsCity) cities.getAdapter().getItem(other);
        cities.performItemClick(null, other, other);
        account.findViewById(R.id.bt_save).performClick();
        until("account saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = Backend.store().find("cash_accounts", "userId", userId);
        // The saved province id must stay while only the city changes.
        assertEquals(saved.getString("bankProvince") + "/" + city.getId(), row.getString("bankProvince") + "/" + row.getString("bankCity"));
    }

    @Test
    public void savingTheAccountKeepsTheTokenIdAndAccountNumberOutOfTheUrl() {
        int userId = newUser(2, 0);
        JSONObject saved = accountFor(userId);
        App.signIn(userId);
        ChangeCashActivity account = Robolectric.buildActivity(ChangeCashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeCashActivity.class)).setup().get();
        until("the saved account", () -> saved.getString("accountNum").equals(text(account, R.id.et_bank_num)));
        // Every request line after this mark must leave out the account number, identityId and the
        // user's token.
        int log = Backend.logLines().size();
        account.findViewById(R.id.bt_save).performClick();
        until("account saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        for (String line : Backend.logLines().subList(log, Backend.logLines().size())) {
            assertFalse(line, line.contains(saved.getString("accountNum")) || line.contains(saved.getString("identityId"))
                    || line.contains(user(userId).getString("token")));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the program signed in as userId and opens the Me tab, once it shows the user's name. */
    private static MyPageActivity meTab(int userId) {
        // App.backend() runs before signIn, then StartActivity is built, and MainActivity is
        // awaited for up to 20 s.
        App.backend();
        App.signIn(userId);
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.started(MainActivity.class, 20000);
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        // The Me tab's activity is fetched from the local activity manager under its "me" id.
        MyPageActivity me = (MyPageActivity) main.getLocalActivityManager().getActivity("me");
        String name = user(userId).getString("userName");
        // Waiting for the user's name ensures the tab has loaded this user's data.
        until("the Me tab", () -> name.equals(text(me, R.id.diary_item_name)));
        return me;
    }

    /** A user of this test's own, at the given president status; a president gets a balance (cents). */
    private static int newUser(int status, int balance) {
        App.backend();
        Store store = Backend.store();
        // Holds the store's lock while taking nextId and adding the row, so that, for any code
        // locking the store too, the id is still unused when the row is added.
        synchronized (store) {
            // Cloning user 3 keeps the other fields valid; the phone suffix is 1000 + id, so id 40
            // gives "13900001040".
            JSONObject row = (JSONObject) user(3).clone();
            int id = store.nextId("users");
            row.put("id", id);
            row.put("userName", "周新" + id);
            row.put("userPhone", "1390000" + (1000 + id));
            row.put("token", "president-test-" + id);
            row.put("userInviteCode", "PT" + id);
            row.put("userPresidentStatus", status);
            store.table("users").add(row);
            // Only status 2 gets a presidents row, and with it the balance that balance() reads.
            if (status == 2) {
                JSONObject president = new JSONObject();
                president.put("userId", id);
                president.put("balance", balance);
                store.table("presidents").add(president);
            }
            return id;
        }
    }

    /** Taps 提现 on the rewards screen, once the withdraw screen has its cash info. */
    private static ApplyCrashActivity withdrawScreen(MyRewardsActivity rewards, int userId) {
        // The log is marked before the tap, so answered only matches the new get_cash_info
        // request.
        int log = Backend.logLines().size();
        rewards.findViewById(R.id.bt_tx).performClick();
        ApplyCrashActivity cash = App.started(ApplyCrashActivity.class, 5000);
        answered(log, "get_cash_info.html?userId=" + userId);
        return cash;
    }

    /** Taps 提现 on the rewards screen and withdraws amount; answers the withdraw screen, once it has moved on. */
    private static ApplyCrashActivity withdraw(MyRewardsActivity rewards, int userId, String amount) {
        // Returns the withdraw screen once CashSuccessActivity has started, so the caller can read
        // the tv_cash value that screen showed when it opened.
        ApplyCrashActivity cash = withdrawScreen(rewards, userId);
        type(cash, R.id.et_tx_num, amount);
        cash.findViewById(R.id.bt_cash).performClick();
        App.started(CashSuccessActivity.class, 5000);
        return cash;
    }

    /** Gives userId a copy of user 2's saved cash account, and returns the copy. */
    private static JSONObject accountFor(int userId) {
        // The clone keeps user 2's own row unchanged when userId is replaced.
        JSONObject account = (JSONObject) Backend.store().find("cash_accounts", "userId", 2).clone();
        account.put("userId", userId);
        Backend.store().table("cash_accounts").add(account);
        return account;
    }

    private static JSONObject user(int userId) {
        return Backend.store().find("users", "id", userId);
    }

    private static int balance(int userId) {
        return Backend.store().find("presidents", "userId", userId).getIntValue("balance");
    }

    /** Waits for the stand-in to answer, after log line from, a request whose line holds part; then lets the app handle it. */
    private static void answered(final int from, final String part) {
        until(part, () -> {
            List<String> lines = Backend.logLines();
            // Locks the log list while walking its subList, so it is not changed mid-walk by code
            // that locks it too.
            synchronized (lines) {
                for (String line : lines.subList(from, lines.size())) {
                    if (line.contains(part)) {
                        return true;
                    }
                }
            }
            return false;
        });
        // A matching log line only proves that the request was answered; the extra 300 ms, polled
        // through until, gives the app time to handle the response.
        final long settled = System.currentTimeMillis() + 300;
        until("the answer handled", () -> System.currentTimeMillis() > settled);
    }

    private static void until(String what, Callable<Boolean> done) {
        // Every wait in this class gets the same 10 s limit.
        App.idleUntil(what, done, 10000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The texts of each item row of a list (header and footer views left out). */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Item positions run from the header count up to the count minus the footer count; each
        // row is built fresh by getView with no convert view.
        int first = list.getHeaderViewsCount();
        for (int i = first; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collect(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts);
        }
        return rows;
    }

    /**
     * Depth-first: each TextView's text is added in child order (buttons and edit fields are
     * TextViews too), groups are walked, and other views are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
