/*
 * Exercises the Me tab and the screens opened from it, using data that the helpers create over
 * HTTP as a separate client would: registering users, publishing diaries, and adding follows,
 * favourites and comments. The test then signs that user in, drives the real activities, and
 * compares what they show with the backend's store and request log. List contents are read through
 * the adapters, and rows, row and item subtract header views so that index 0 is the first data
 * row. Network results are awaited with App.idleUntil, directly or through waitText and waitToast,
 * each with a timeout.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.talbetra.view.MyGridView;
import com.tordetra.bean.PersonNote;
import com.tordetra.bean.PersonNoteData;
import com.tordetra.contents.MySession;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The Me tab: counts and my diaries from the stand-in, collections, messages and log-out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest {

    // ---------------------------------------------------------------- helpers (also used by PersonMorePageActivityTest)

    /** One request to the stand-in, as another client of the shop would send it; returns the model. */
    static JSONObject call(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example" + pathAndQuery).openConnection();
            InputStream in = c.getInputStream();
            JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            in.close();
            // Any answer whose code is not "success" fails the test, and the backend's message is
            // included in the failure.
            assertEquals(pathAndQuery + ": " + answer.getString("message"), "success", answer.getString("code"));
            return answer.getJSONObject("model");
        } catch (java.io.IOException e) {
            // IOException is turned into AssertionError, so callers need no throws clause.
            throw new AssertionError(pathAndQuery, e);
        }
    }

    /** A new user registers with the stand-in (SMS code from its log, verify, register); returns the user id. */
    static int newUser() {
        App.backend();
        // The phone number is "139" plus eight zero-padded digits taken from nanoTime modulo 10^8;
        // for example, 123456789012 gives "13956789012".
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        call("/verify_mobile.html?op=fetch&mobile=" + phone);
        String code = null;
        // The verification code is taken from the log: the last line starting "sms <phone> " wins,
        // and the code is its text after the last space. If no line matches, "null" is sent as the
        // code.
        for (String line : Backend.logLines()) {
            if (line.startsWith("sms " + phone + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        call("/verify_mobile.html?op=verify&mobile=" + phone + "&code=" + code);
        return call("/register.html?op=normal&s=1&userPhone=" + phone
                + "&userPassword=abc123&repeatPassword=abc123").getIntValue("userId");
    }

    /** The user publishes a diary with one photo; returns its id. */
    static int publish(int userId, String text) {
        // The diary is saved with status 3 and one image named after the user id.
        return call("/save_note.html?op=add&s=1&status=3&userId=" + userId + "&description=" + text
                + "&images=note" + userId + ".png").getIntValue("id");
    }

    static MainActivity mainOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab view is clicked as a user would click it, then the test waits until the host
        // reports that tab.
        main.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
        App.idleUntil("tab " + tab, () -> main.getTabHost().getCurrentTab() == tab, 5000);
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(final Activity a, final int id, final String text) {
        App.idleUntil(text, () -> text.equals(text(a, id)), 10000);
    }

    static void waitToast(final String text) {
        App.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The number of data rows (headers and footers left out). */
    static int rows(ListView list) {
        // For example, a count of 12 with one header and one footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Data row i as the list's adapter draws it. */
    static View row(ListView list, int i) {
        // This builds a new view from the adapter instead of taking the on-screen child, so rows
        // off screen can be read too.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static Object item(ListView list, int i) {
        return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /** The ids of the diaries in the Me page's photo grid (the "add" cell has no id). */
    private static List<Integer> gridIds(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        // Data row 0 is one PersonNoteData holding every grid cell, and the add cell has id 0.
        for (PersonNote n : ((PersonNoteData) item(list, 0)).getNotes()) {
            ids.add(n.getId());
        }
        return ids;
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void meTabShowsTheStandInsCountsAndMyDiariesAndDeletesOne() {
        // User 4 follows the new user, so the page shows one fan, and both diaries appear newest
        // first.
        int me = newUser();
        int first = publish(me, "first");
        int second = publish(me, "second");
        call("/user/follow_user.html?op=add&userId=4&personId=" + me);
        App.signIn(me);

        MyPageActivity page = (MyPageActivity) mainOnTab(3).getCurrentActivity();
        waitText(page, R.id.person_fans, "1粉丝");
        assertEquals("0关注", text(page, R.id.person_follows));
        ListView list = list(page, R.id.my_fun_list_view);
        // The whole photo grid sits in a single data row.
        App.idleUntil("my diaries", () -> rows(list) == 1, 10000);
        // newest first, then the "write a diary" cell
        assertEquals(List.of(second, first, 0), gridIds(list));
        // an ordinary user sees the way to become a president
        assertEquals(View.VISIBLE, page.findViewById(R.id.become_pres_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.i_am_pres_layout).getVisibility());

        // Edit mode shows a delete button on each diary cell.
        page.findViewById(R.id.edit_view).performClick();
        MyGridView grid = (MyGridView) row(list, 0).findViewById(R.id.note_item_list);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.del_btn).getVisibility());
        cell.findViewById(R.id.del_btn).performClick();
        waitToast("删除成功");
        assertEquals(List.of(first, 0), gridIds(list));
        // Deleting a diary keeps the row in the store and sets its status to -1.
        assertEquals(-1, Backend.store().find("notes", "id", second).getIntValue("status"));
    }

    @Test
    public void presidentBlockFollowsTheStatus() {
        // User 2 is shown as a president, and the member count equals the number of users whose
        // superiorUserId is 2.
        App.backend();
        App.signIn(2);
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        waitText(page, R.id.iam_who, "我是社长");
        assertEquals(View.VISIBLE, page.findViewById(R.id.i_am_pres_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.become_pres_layout).getVisibility());
        assertEquals(String.valueOf(Backend.store().all("users", "superiorUserId", 2).size()),
                text(page, R.id.my_members_num));
    }

    @Test
    public void aNewUserHasOnlyTheWriteCellAndNoFavourites() {
        App.signIn(newUser());
        MyPageActivity page = (MyPageActivity) mainOnTab(3).getCurrentActivity();
        ListView list = list(page, R.id.my_fun_list_view);
        App.idleUntil("the write cell", () -> rows(list) == 1, 10000);
        assertEquals(List.of(0), gridIds(list));
        // With no diaries the edit control is INVISIBLE, so it still takes its space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.edit_view).getVisibility());

        page.findViewById(R.id.me_eva_view).performClick();
        MyCollPageActivity coll = App.started(MyCollPageActivity.class, 5000);
        // An empty favourites list shows the error layout instead of rows.
        App.idleUntil("no favourites", () -> coll.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals(0, rows(list(coll, R.id.coll_fun_list_view)));
    }

    @Test
    public void removeAFavouriteFromACollectionTab() {
        int me = newUser();
        // One favourite of type 4 and one of type 3; the first tab shows the diary and item_eva
        // switches to the evaluations.
        call("/favorite.html?op=add&type=4&dataId=1&userId=" + me);
        call("/favorite.html?op=add&type=3&dataId=2&userId=" + me);
        App.signIn(me);
        MyPageActivity page = (MyPageActivity) mainOnTab(3).getCurrentActivity();
        page.findViewById(R.id.me_eva_view).performClick();
        MyCollPageActivity coll = App.started(MyCollPageActivity.class, 5000);
        ListView list = list(coll, R.id.coll_fun_list_view);
        App.idleUntil("the favourite diary", () -> rows(list) == 1, 10000);

        coll.findViewById(R.id.item_eva).performClick();
        App.idleUntil("the favourite evaluation", () -> rows(list) == 1
                && text(row(list, 0), R.id.coll_item_title).equals(
                        Backend.store().find("evaluations", "id", 2).getString("title")), 10000);
        coll.findViewById(R.id.edit_view).performClick();
        row(list, 0).findViewById(R.id.del_btn).performClick();
        waitToast("删除成功");
        assertEquals(0, rows(list));
        // Only the evaluation favourite is removed; the diary favourite stays in the store.
        assertEquals(1, Backend.store().all("favorites", "userId", me).size());
    }

    /**
     * An overload for views, used on adapter-built rows.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void openACommentOnMyDiaryAndLandOnTheDiary() {
        int me = newUser();
        int diary = publish(me, "mine");
        // User 4 comments on the new user's diary, which creates the message this test opens.
        call("/comment.html?op=add&userId=4&replyId=&type=4&dataId=" + diary + "&content=nice");
        App.signIn(me);
        MyPageActivity page = (MyPageActivity) mainOnTab(3).getCurrentActivity();
        page.findViewById(R.id.me_msg_view).performClick();
        MessagePageActivity center = App.started(MessagePageActivity.class, 5000);
        center.findViewById(R.id.msg_comm_view).performClick();
        MessageCommMePageActivity comments = App.started(MessageCommMePageActivity.class, 5000);
        ListView list = list(comments, R.id.comm_me_list_view);
        App.idleUntil("the comment", () -> rows(list) == 1, 10000);
        assertEquals("nice", text(row(list, 0), R.id.message_cont));

        row(list, 0).findViewById(R.id.item_cont_view).performClick();
        // The started intent is only inspected, not launched: it must target the diary screen with
        // this diary's id.
        Intent next = shadowOf(comments).getNextStartedActivity();
        assertEquals(DiaryInfoPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(diary, next.getIntExtra("diaryId", 0));
    }

    @Test
    public void logOutFromTheSettingsAndTheMeTabAsksForLogin() {
        App.signIn(newUser());
        MainActivity main = mainOnTab(3);
        MyPageActivity page = (MyPageActivity) main.getCurrentActivity();
        waitText(page, R.id.person_fans, "0粉丝");
        page.findViewById(R.id.go_setting).performClick();
        SettingActivity setting = App.started(SettingActivity.class, 5000);
        assertEquals(View.GONE, setting.findViewById(R.id.me_top_view_2).getVisibility());
        // The log is cleared so that the push log entries checked below come from the log-out
        // only.
        ShadowLog.clear();

        setting.findViewById(R.id.login_out).performClick();
        App.started(LoginActivity.class, 5000);
        assertTrue(setting.isFinishing());
        assertFalse(MySession.getInstance().isLogin());
        boolean reload = false;
        // Log-out must broadcast "loadMy" so that the Me tab reloads.
        for (Intent sent : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            reload |= "loadMy".equals(sent.getAction());
        }
        assertTrue("the Me tab is told to load again", reload);
        App.idleUntil("the push alias reset", () -> !ShadowLog.getLogsForTag("JPush").isEmpty(), 5000);
        // The push alias is reset to an empty string with null tags.
        assertEquals("alias \"\" tags null", ShadowLog.getLogsForTag("JPush").get(0).msg);

        // Once logged out, tapping the Me tab starts the login screen.
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        App.started(LoginActivity.class, 5000);
    }
    @Test
    public void theFansCountGoesWithMyFansList() {
        // One follow from user 4, so the fans screen is opened with count 1.
        int me = newUser();
        call("/user/follow_user.html?op=add&userId=4&personId=" + me);
        App.signIn(me);
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        waitText(page, R.id.person_fans, "1粉丝");

        page.findViewById(R.id.person_fans).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonMorePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fans", next.getStringExtra("nexusType"));
        assertEquals(1, next.getIntExtra("count", -1));
    }

    @Test
    public void tenCommentsAndAnEmptySecondPageEndThePaging() {
        // Ten comments fill the first page, so the list asks for a second page when scrolled to
        // the end.
        int me = newUser();
        int diary = publish(me, "mine");
        for (int i = 0; i < 10; i++) {
            call("/comment.html?op=add&userId=4&replyId=&type=4&dataId=" + diary + "&content=c" + i);
        }
        App.signIn(me);
        MessageCommMePageActivity comments = Robolectric.buildActivity(MessageCommMePageActivity.class).setup().get();
        PullToRefreshListView refresh = (PullToRefreshListView) comments.findViewById(R.id.comm_me_list_view);
        ListView list = refresh.getRefreshableView();
        App.idleUntil("ten comments", () -> rows(list) == 10, 10000);
        // The log size from this point, so that only requests made by the scrolls below are
        // searched.
        int from = Backend.logLines().size();

        // This reports every item as visible up to the last one, and the idle state then starts
        // loading the next page.
        refresh.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // An empty page 2 adds the end-of-list footer and shows no error.
        App.idleUntil("the empty second page ends the list", () -> list.getFooterViewsCount() == 1, 10000);
        assertTrue(Backend.logLines().subList(from, Backend.logLines().size())
                .stream().anyMatch(l -> l.contains("my_message_list.html?type=1") && l.contains("page=2")));
        assertEquals(10, rows(list));
        assertEquals(View.GONE, comments.findViewById(R.id.error_layout).getVisibility());

        // the rows already shown are all there is: another scroll asks for no further page
        refresh.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A further scroll only toasts "没有更多了"; the idle looper confirms that no request for page
        // 3 was made.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Backend.logLines().subList(from, Backend.logLines().size())
                .stream().anyMatch(l -> l.contains("my_message_list.html?type=1") && l.contains("page=3")));
        assertEquals(10, rows(list));
    }

    @Test
    public void tappingTheEndOfListFooterOnTheEvaluationTabOpensNothing() {
        int me = newUser();
        call("/favorite.html?op=add&type=3&dataId=2&userId=" + me);
        App.signIn(me);
        MyPageActivity page = (MyPageActivity) mainOnTab(3).getCurrentActivity();
        page.findViewById(R.id.me_eva_view).performClick();
        MyCollPageActivity coll = App.started(MyCollPageActivity.class, 5000);
        ListView list = list(coll, R.id.coll_fun_list_view);
        App.idleUntil("the favourites page", () -> coll.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE
                || rows(list) > 0, 10000);

        coll.findViewById(R.id.item_eva).performClick();
        App.idleUntil("the favourite evaluation and the end footer", () -> rows(list) == 1
                && list.getFooterViewsCount() == 1, 10000);
        // The footer follows the headers and data rows; with no headers and one row, its position
        // is 1.
        int footer = list.getHeaderViewsCount() + rows(list);
        View foot = list.getAdapter().getView(footer, null, list);
        list.performItemClick(foot, footer, list.getAdapter().getItemId(footer));
        // Tapping the footer opens nothing, leaves the screen open and keeps the single row.
        assertFalse(coll.isFinishing());
        assertEquals(1, rows(list));
    }
}
