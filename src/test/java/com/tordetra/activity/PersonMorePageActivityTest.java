/*
 * Drives PersonMorePageActivity under Robolectric against Backend's store and request log, reusing
 * MyPageActivityTest's helpers for users, diaries, list rows, texts and waits. Each test seeds
 * users, diaries, follows or favourites, signs in, and opens the page either by tapping through
 * MainActivity or by building it from intent extras. It then taps views and polls with
 * App.idleUntil until the list or a text shows the change. Assertions check both the UI and
 * Backend's store or log, so a test proves the page displayed a change and also sent it. Result
 * codes and result intents set on leaving are read through Robolectric's shadow of the activity.
 */
package com.tordetra.activity;

import static com.tordetra.activity.MyPageActivityTest.call;
import static com.tordetra.activity.MyPageActivityTest.list;
import static com.tordetra.activity.MyPageActivityTest.mainOnTab;
import static com.tordetra.activity.MyPageActivityTest.newUser;
import static com.tordetra.activity.MyPageActivityTest.publish;
import static com.tordetra.activity.MyPageActivityTest.row;
import static com.tordetra.activity.MyPageActivityTest.rows;
import static com.tordetra.activity.MyPageActivityTest.text;
import static com.tordetra.activity.MyPageActivityTest.waitText;
import static com.tordetra.activity.MyPageActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordetra.bean.DiaryItem;
import com.tordetra.bean.PersonNexus;
import com.talbetra.qqs.R;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** A person's page: follow from a diary, the follow and fan lists, a person with nothing published. */
@RunWith(RobolectricTestRunner.class)
public class PersonMorePageActivityTest {

    /**
     * Reads userName straight from Backend's "users" table, so assertions compare against what the
     * store holds rather than against a literal.
     */
    private static String name(int userId) {
        return Backend.store().find("users", "id", userId).getString("userName");
    }

    private static boolean follows(int userId, int personId) {
        // Scans every "follows" row for userId and reports whether one points at personId; this
        // checks the store itself after a follow or unfollow tap, apart from what the page shows.
        for (com.alibaba.fastjson.JSONObject f : Backend.store().all("follows", "userId", userId)) {
            if (f.getIntValue("personId") == personId) {
                return true;
            }
        }
        return false;
    }

    /** The feed row of a diary, -1 while it is not shown. */
    private static int at(ListView feed, int diary) {
        // Walks the first rows(feed) positions, fetching each item through MyPageActivityTest.item
        // and comparing its DiaryItem id; it is polled inside idleUntil, so -1 means the diary has
        // not loaded yet rather than a failure.
        for (int i = 0; i < rows(feed); i++) {
            if (((DiaryItem) MyPageActivityTest.item(feed, i)).getId() == diary) {
                return i;
            }
        }
        return -1;
    }

    /** The person page as MyPageActivity opens it for its follow or fan count. */
    private static PersonMorePageActivity nexus(int personId, String type, int count) {
        // showView and startType are both "nexus", nexusType picks the follows or fans list, and
        // count is the starting count; the unfollow test opens with 1 and expects 0 back after one
        // unfollow.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonMorePageActivity.class)
                .putExtra("personId", personId).putExtra("nexusType", type).putExtra("showView", "nexus")
                .putExtra("startType", "nexus").putExtra("count", count);
        // setup() runs create, start and resume, so loading has begun when the page is returned;
        // callers still wait for rows.
        return Robolectric.buildActivity(PersonMorePageActivity.class, i).setup().get();
    }

    @Test
    public void followSomeoneFromADiaryAndFindThemInMyFollowList() {
        int he = newUser();
        int diary = publish(he, "his");
        int me = newUser();
        App.signIn(me);
        // Tab 2's current activity is the diary feed, cast to DiaryPageActivity so its
        // onActivityResult can be called later.
        MainActivity main = mainOnTab(2);
        DiaryPageActivity diaries = (DiaryPageActivity) main.getCurrentActivity();
        ListView feed = list(diaries, R.id.list_view);
        // The feed fills asynchronously and at() returns -1 until the row appears, so this waits
        // up to 10 s before the row is tapped.
        App.idleUntil("his diary", () -> at(feed, diary) >= 0, 10000);

        // Tapping the author's head in the row starts PersonMorePageActivity for him; App.started
        // waits up to 5 s for it.
        row(feed, at(feed, diary)).findViewById(R.id.diary_item_user_head_view).performClick();
        PersonMorePageActivity page = App.started(PersonMorePageActivity.class, 5000);
        // Waiting for the fan count to read "0粉丝" ensures the profile has loaded before its name
        // and follow button are checked.
        waitText(page, R.id.person_fans, "0粉丝");
        assertEquals(name(he), text(page, R.id.persion_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_follow).getVisibility());

        // After the follow toast, item_no_follow must show and the store must hold a follows row
        // from me to him.
        page.findViewById(R.id.follow_btn).performClick();
        waitToast("关注成功");
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_no_follow).getVisibility());
        assertTrue(follows(me, he));
        // his fans now hold me; back on his page the count has grown
        page.findViewById(R.id.person_fans).performClick();
        // The fan list has header views, so its first fan sits at getHeaderViewsCount(); that is
        // where the PersonNexus holding my id is read.
        ListView fans = list(page, R.id.person_nexus_list_view);
        App.idleUntil("me among his fans", () -> rows(fans) == 1
                && ((PersonNexus) fans.getAdapter().getItem(fans.getHeaderViewsCount())).getUserId() == me, 10000);
        // The first go_back only leaves the fan list for his profile, whose fan count must now
        // read "1粉丝".
        page.findViewById(R.id.go_back).performClick();
        waitText(page, R.id.person_fans, "1粉丝");

        // The second go_back finishes the page with personCode as its result code and isFollow
        // true in its result intent.
        page.findViewById(R.id.go_back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(page.personCode, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("isFollow", false));
        // The test hands that result to the feed by calling onActivityResult with request code
        // 2000; the feed must then mark the diary's author as followed.
        diaries.onActivityResult(2000, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(((DiaryItem) MyPageActivityTest.item(feed, at(feed, diary))).getUserInfo().isHasFollowed());

        // Tab 3 holds MyPageActivity; its follow count must reach "1关注" before tapping it opens my
        // follow list.
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        MyPageActivity mine = (MyPageActivity) main.getCurrentActivity();
        waitText(mine, R.id.person_follows, "1关注");
        mine.findViewById(R.id.person_follows).performClick();
        PersonMorePageActivity followList = App.started(PersonMorePageActivity.class, 5000);
        // In list mode the name field holds the list title "我关注的" rather than a person's name.
        assertEquals("我关注的", text(followList, R.id.persion_name));
        ListView list = list(followList, R.id.person_nexus_list_view);
        App.idleUntil("him in my follow list", () -> rows(list) == 1, 10000);
        assertEquals(name(he), text(row(list, 0), R.id.diary_item_name));
        assertEquals("取消关注", text(row(list, 0), R.id.item_follow));
    }

    @Test
    public void unfollowFromMyFollowListHandsBackTheNewCount() {
        int he = newUser();
        int me = newUser();
        call("/user/follow_user.html?op=add&userId=" + me + "&personId=" + he);
        App.signIn(me);
        // Opened directly with count 1, the count that matches the one follow.
        PersonMorePageActivity page = nexus(me, "follows", 1);
        ListView list = list(page, R.id.person_nexus_list_view);
        App.idleUntil("my follow list", () -> rows(list) == 1, 10000);

        // Tapping the row's button unfollows: the toast arrives, the store row is gone, and the
        // button flips to "+关注" while the row stays in the list.
        row(list, 0).findViewById(R.id.item_follow).performClick();
        waitToast("取消关注成功");
        assertFalse(follows(me, he));
        assertEquals("+关注", text(row(list, 0), R.id.item_follow));
        // go_back hands back nexusCode and a count of 0, one less than the 1 given at open.
        page.findViewById(R.id.go_back).performClick();
        assertEquals(page.nexusCode, shadowOf(page).getResultCode());
        assertEquals(0, shadowOf(page).getResultIntent().getIntExtra("count", -1));
    }

    @Test
    public void aPersonWithNoDiariesShowsTheirFavouritesFromTheMenu() {
        int he = newUser();
        // He has one favourite added through favorite.html but no diaries, so the published list
        // starts empty while the favourites list later holds one row.
        call("/favorite.html?op=add&type=4&dataId=1&userId=" + he);
        App.signIn(newUser());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonMorePageActivity.class)
                .putExtra("personId", he).putExtra("showView", "person").putExtra("startType", "person");
        PersonMorePageActivity page = Robolectric.buildActivity(PersonMorePageActivity.class, i).setup().get();
        waitText(page, R.id.person_fans, "0粉丝");
        ListView list = list(page, R.id.person_fun_list_view);
        assertEquals(0, rows(list));
        // With nothing published, item_eva and item_theme are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.item_eva).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.item_theme).getVisibility());

        // person_allow_icon opens a PopupWindow menu; the shadow of the application returns the
        // latest popup, so coll_btn can be tapped inside it.
        page.findViewById(R.id.person_allow_icon).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.coll_btn).performClick();
        // Picking favourites closes the menu, switches the header to "TA收藏的" and shows
        // item_special, all before the favourite row loads.
        assertFalse(menu.isShowing());
        assertEquals("TA收藏的", text(page, R.id.person_show_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_special).getVisibility());
        App.idleUntil("his favourite diary", () -> rows(list) == 1, 10000);

        // Marks the log length so that only requests sent after the share tap are searched.
        int shares = Backend.logLines().size();
        page.findViewById(R.id.go_share).performClick();
        // The share tap must show a dialog fragment tagged "shareDialogFragment" and also send a
        // counter.html request; both are waited for.
        App.idleUntil("the share dialog",
                () -> page.getSupportFragmentManager().findFragmentByTag("shareDialogFragment") != null, 5000);
        App.idleUntil("the share counter", () -> Backend.logLines().subList(shares, Backend.logLines().size())
                .stream().anyMatch(l -> l.contains("/counter.html")), 10000);
    }

    @Test
    public void theBackKeyOnAProfileOpenedFromMyFollowListReturnsToTheList() {
        int he = newUser();
        int me = newUser();
        call("/user/follow_user.html?op=add&userId=" + me + "&personId=" + he);
        App.signIn(me);
        PersonMorePageActivity page = nexus(me, "follows", 1);
        ListView list = list(page, R.id.person_nexus_list_view);
        App.idleUntil("my follow list", () -> rows(list) == 1, 10000);

        // Tapping a row's head switches this same activity to his profile view rather than
        // starting a new one, so the name field then reads his name.
        row(list, 0).findViewById(R.id.nexus_item_user_head).performClick();
        waitText(page, R.id.persion_name, name(he));
        assertEquals(View.VISIBLE, page.findViewById(R.id.person_view).getVisibility());

        // Both key down and key up are dispatched; on a profile opened from the list, back must
        // return to nexus_view with the list title instead of finishing.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.nexus_view).getVisibility());
        assertEquals("我关注的", text(page, R.id.persion_name));
        // Returning to the list must load its one row again while the page stays open.
        App.idleUntil("my follow list again", () -> rows(list) == 1, 10000);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aFollowTapBeforeTheProfileLoadsDoesNothing() {
        App.signIn(newUser());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonMorePageActivity.class)
                .putExtra("personId", Integer.MAX_VALUE).putExtra("showView", "person").putExtra("startType", "person");
        PersonMorePageActivity page = Robolectric.buildActivity(PersonMorePageActivity.class, i).setup().get();
        waitToast("用户不存在");
        // After the follow tap, the main looper is idled so that any posted work runs; then no
        // follow_user.html request may appear after this mark.
        int from = Backend.logLines().size();
        page.findViewById(R.id.follow_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Backend.logLines().subList(from, Backend.logLines().size()).stream()
                .anyMatch(l -> l.contains("follow_user.html")));
    }
}
