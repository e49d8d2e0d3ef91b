/*
 * Exercises the Home tab's feed against the Backend store: paging, pull-down refresh, channel
 * choice, favourites, banners, album specials, article taps, the read-time event, an unknown
 * channel and a short channel. Each test starts the backend first, then either reaches
 * MainActivity through StartActivity (startMain) or builds it directly with cached tabs. The
 * helpers at the end find a channel's fragment by its "tabId" argument, then its inner ListView
 * and its unwrapped HomeListAdapter. titles rebuilds the expected article order from the store's
 * tables, and logAfter returns only the request log lines added after a mark. Because the requests
 * run on other threads, every check waits through App.idleUntil.
 */
package com.tordetra.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.activity.AlbumDetailActivity;
import com.tordetra.activity.DiaryInfoPageActivity;
import com.tordetra.activity.EvaInfoActivity;
import com.tordetra.activity.HomePageActivity;
import com.tordetra.activity.LoginActivity;
import com.tordetra.activity.MainActivity;
import com.tordetra.activity.SnapGoodsInfoActivity;
import com.tordetra.activity.StartActivity;
import com.tordetra.activity.ThemeInfoActivity;
import com.tordetra.activity.WebActivity;
import com.tordetra.adapter.HomeListAdapter;
import com.tordetra.bean.Article;
import com.tordetra.bean.HomeTab;
import com.tordetra.contents.MySession;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The Home tab's feed: channels, banners, album specials, paged articles, the favourite button and the read-time event. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {

    @Test
    public void aChannelsArticlesPageOnAndTheFavouriteToggles() {
        App.backend();
        // Signing in user 3 makes the requests carry userId=3 and stores the favourites under that
        // user.
        App.signIn(3);
        MainActivity main = startMain();
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("home");
        HomeTabFragment all = fragment(home, "0");
        HomeListAdapter feed = adapter(all);
        App.idleUntil("the first page", () -> feed.getCount() > 0, 10000);
        List<String> expected = titles(0);
        // The first page holds 10 articles. The next assertion compares the whole list after page
        // 2, so channel 0's shown articles must number between 11 and 20.
        assertEquals(expected.subList(0, 10), titlesShown(feed));

        // the last row in sight asks for page 2, which is appended
        int logged = Backend.logLines().size();
        scrollToEnd(all);
        App.idleUntil("the second page", () -> feed.getCount() > 10, 10000);
        assertEquals(expected, titlesShown(feed));
        // The request for page 2 uses limit=10, so it follows the first ten articles.
        assertTrue(logAfter(logged).contains("POST /article_list.html?categoryId=0&limit=10&page=2&userId=3 -> success"));

        // back at the top, one pull-down starts again from the first page
        list(all).setSelection(0);
        // The looper runs once so that the list is laid out at the top before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        logged = Backend.logLines().size();
        App.pullDown(all.getView().findViewById(R.id.list_view));
        // A count of exactly 10 shows that the refresh replaced the two loaded pages rather than
        // adding to them.
        App.idleUntil("the refresh", () -> feed.getCount() == 10, 10000);
        assertEquals(expected.subList(0, 10), titlesShown(feed));
        // A refresh of the "all" channel fetches home_content, not article_list. The log lines are
        // passed as the message for a failure.
        assertTrue(logAfter(logged).toString(), logAfter(logged).contains("GET /home_content.html?version=4&userId=3 -> success"));

        // a channel picked from the "all channels" grid shows its own articles
        home.findViewById(R.id.more_tab_view).performClick();
        GridView grid = (GridView) home.findViewById(R.id.home_all_tabs_grid);
        // Grid position 2 is the channel whose tabId is "2" here. The view argument is null
        // because only the position and id reach the listener.
        grid.performItemClick(null, 2, 2);
        // The channel's fragment is null until it is created and has a view, so the wait checks
        // both conditions.
        App.idleUntil("channel 2", () -> fragment(home, "2") != null && adapter(fragment(home, "2")).getCount() > 0, 10000);
        HomeListAdapter digital = adapter(fragment(home, "2"));
        assertEquals(titles(2), titlesShown(digital));

        // the favourite button adds, then cancels, at the stand-in
        Article first = digital.getItem(0);
        int favourites = first.getFavoriteNum();
        ListView list = list(fragment(home, "2"));
        // Each click uses a freshly bound row, so the button acts on the item's current favourite
        // state.
        digital.getView(0, null, list).findViewById(R.id.home_item_coll).performClick();
        App.idleUntil("favourite added", () -> first.isHasFavorite(), 10000);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The count rises by exactly one on add, and the store gains a favourites row for user 3
        // with this type and id.
        assertEquals(favourites + 1, first.getFavoriteNum());
        assertNotNull(favourite(3, first.getType(), first.getId()));
        digital.getView(0, null, list).findViewById(R.id.home_item_coll).performClick();
        App.idleUntil("favourite cancelled", () -> !first.isHasFavorite(), 10000);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // Cancelling removes that store row again, so the lookup returns null.
        assertNull(favourite(3, first.getType(), first.getId()));

        // leaving the tab sends the channel's read time
        int events = Backend.store().all("eventLogs", "eventId", "E_CHAN_ART").size();
        main.getTabHost().setCurrentTab(1);
        App.idleUntil("the read-time event", () -> Backend.store().all("eventLogs", "eventId", "E_CHAN_ART").size() > events, 10000);
        JSONObject event = Backend.store().all("eventLogs", "eventId", "E_CHAN_ART").get(events);
        assertEquals(3, event.getIntValue("userId"));
        // du only has to be non-negative, since the time spent in the tab varies from run to run.
        assertTrue(event.getLongValue("du") >= 0);
    }

    @Test
    public void bannersSpecialsAndArticlesOpenTheirScreens() {
        // No user is signed in here; banners and article taps do not depend on one.
        App.backend();
        HomePageActivity home = (HomePageActivity) startMain().getLocalActivityManager().getActivity("home");
        HomeTabFragment all = fragment(home, "0");
        App.idleUntil("the first page", () -> adapter(all).getCount() > 0, 10000);
        ListView list = list(all);
        list.setSelection(0);
        // The banner header is looked up only after the list has been put back at the top and laid
        // out.
        App.idleUntil("layout", () -> all.getView().findViewById(R.id.banner_pager) != null, 5000);

        ViewPager pager = (ViewPager) all.getView().findViewById(R.id.banner_pager);
        List<JSONObject> banners = Backend.store().all("banners", "slot", "home");
        // The counter starts on the first banner, as "1/N", where N is the number of home-slot
        // banners in the store.
        assertEquals("1/" + banners.size(), ((TextView) all.getView().findViewById(R.id.banner_num)).getText().toString());
        for (int i = 0; i < banners.size(); i++) {
            JSONObject banner = banners.get(i);
            ((android.view.View) pager.getAdapter().instantiateItem(pager, i)).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            int dataId = banner.getIntValue("dataId");
            // Types 1 to 5 open evaluation, theme, web, diary and snap-goods screens; every other
            // type opens the album screen.
            switch (banner.getIntValue("type")) {
                case 1:
                    assertOpens(next, EvaInfoActivity.class, "evaId", dataId);
                    break;
                case 2:
                    assertOpens(next, ThemeInfoActivity.class, "themeId", dataId);
                    break;
                case 3:
                    // A web banner is identified by loadTag 3 and its url, not by dataId.
                    assertOpens(next, WebActivity.class, "loadTag", 3);
                    assertEquals(banner.getString("url"), next.getStringExtra("url"));
                    break;
                case 4:
                    assertOpens(next, DiaryInfoPageActivity.class, "diaryId", dataId);
                    break;
                case 5:
                    assertOpens(next, SnapGoodsInfoActivity.class, "goodsId", dataId);
                    break;
                default:
                    assertOpens(next, AlbumDetailActivity.class, "param_id", dataId);
                    break;
            }
        }

        GridView specials = (GridView) all.getView().findViewById(R.id.home_special_grid);
        assertEquals(4, specials.getAdapter().getCount());
        // The special at grid position 1 opens the album whose param_id is 2.
        specials.getAdapter().getView(1, null, specials).findViewById(R.id.home_special_icon).performClick();
        assertOpens(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), AlbumDetailActivity.class, "param_id", 2);

        // channel 0 carries the banner header and the list's own header: its first article is at position 2
        Article second = adapter(all).getItem(1);
        // List position 3 is adapter item 1, the second article.
        list.performItemClick(null, 3, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Type 2 opens the theme screen with themeId; every other type opens the evaluation screen
        // with evaId.
        assertOpens(next, second.getType() == 2 ? ThemeInfoActivity.class : EvaInfoActivity.class,
                second.getType() == 2 ? "themeId" : "evaId", second.getId());
        // The "position" extra is the adapter index 1, not the list position 3.
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void aChannelTheServerNoLongerHasAndALoggedOutFavourite() {
        App.backend();
        // Logging out makes a favourite tap lead to LoginActivity instead of a request.
        MySession.getInstance().logout();
        // the cached channel list (StartActivity without network) may name a channel the server has dropped
        ArrayList<HomeTab> tabs = new ArrayList<HomeTab>();
        HomeTab gone = new HomeTab();
        // Channel 99 has no index set, and channel 1 gets index 1.
        gone.setId(99);
        gone.setName("旧频道");
        tabs.add(gone);
        HomeTab food = new HomeTab();
        food.setId(1);
        food.setName("美食");
        food.setIndex(1);
        tabs.add(food);
        // MainActivity is built directly with the "tabs" extra, so StartActivity does not fetch a
        // channel list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putParcelableArrayListExtra("tabs", tabs)).setup().get();
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("home");
        App.idleUntil("the answer for channel 99", () -> "频道不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The server's refusal for channel 99 leaves its list empty.
        assertEquals(0, adapter(fragment(home, "99")).getCount());

        HomeListAdapter food1 = adapter(fragment(home, "1"));
        App.idleUntil("channel 1", () -> food1.getCount() > 0, 10000);
        assertFalse(food1.getItem(0).isHasFavorite());
        int logged = Backend.logLines().size();
        food1.getView(0, null, list(fragment(home, "1"))).findViewById(R.id.home_item_coll).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The condition is already true, so this runs the main looper once and returns; 300 is
        // only the timeout.
        App.idleUntil("a moment", () -> true, 300);
        // No favourite request is logged after the tap.
        assertFalse(String.join("\n", logAfter(logged)).contains("/favorite.html"));
    }

    @Test
    public void theNoMoreFooterOfAShortChannelOpensNothing() {
        App.backend();
        HomePageActivity home = (HomePageActivity) startMain().getLocalActivityManager().getActivity("home");
        home.findViewById(R.id.more_tab_view).performClick();
        ((GridView) home.findViewById(R.id.home_all_tabs_grid)).performItemClick(null, 2, 2);
        App.idleUntil("channel 2", () -> fragment(home, "2") != null && adapter(fragment(home, "2")).getCount() > 0, 10000);
        HomeTabFragment digital = fragment(home, "2");
        // Fewer than 10 articles fit on one page, so there is no page 2 to load.
        assertTrue(titles(2).size() < 10);

        // the last row in sight of a short channel attaches the "no more" footer
        scrollToEnd(digital);
        ListView list = list(digital);
        // The only footer is the "no more" footer that the scroll attached.
        assertEquals(1, list.getFooterViewsCount());
        // Clearing the queued intents makes any activity the footer click starts the next one
        // returned.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The footer is the last position of the wrapped list.
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, list.getAdapter().getItemId(footer));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * StartActivity moves on to MainActivity; the helper then waits until the Home tab's channel
     * strip has names.
     */
    private static MainActivity startMain() {
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.started(MainActivity.class, 20000);
        App.showHome(main);
        return main;
    }

    private static void assertOpens(Intent next, Class<?> screen, String key, int value) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A missing extra reads as -1, so it fails unless the expected value is -1.
        assertEquals(value, next.getIntExtra(key, -1));
    }

    private static void scrollToEnd(HomeTabFragment f) {
        PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.list_view);
        ListView list = ptr.getRefreshableView();
        // getCount includes the header and footer views, so this selects the last position of the
        // wrapped list.
        list.setSelection(list.getCount() - 1);
        // A margin of 2 allows the last position to be a footer that is not yet fully in sight.
        App.idleUntil("the last row", () -> list.getLastVisiblePosition() >= list.getCount() - 2, 5000);
        // setSelection moves the list without a touch scroll, so the idle scroll state that the
        // feed reacts to is sent by hand.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Titles of a channel's shown articles (topics and evaluations, status 1), newest first, as the stand-in keeps them. */
    private static List<String> titles(int categoryId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (String table : new String[]{"topics", "evaluations"}) {
            for (Object o : Backend.store().table(table)) {
                JSONObject row = (JSONObject) o;
                // Only rows with status 1 count. categoryId 0 means every category, as for the
                // "all" channel.
                if (row.getIntValue("status") == 1 && (categoryId == 0 || row.getIntValue("categoryId") == categoryId)) {
                    rows.add(row);
                }
            }
        }
        // createDate strings are compared lexically, newest first.
        rows.sort((a, b) -> b.getString("createDate").compareTo(a.getString("createDate")));
        List<String> titles = new ArrayList<String>();
        for (JSONObject row : rows) {
            titles.add(row.getString("title"));
        }
        return titles;
    }

    private static List<String> titlesShown(HomeListAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }

    /**
     * Returns the first of user userId's favourites that matches both type and dataId, or null if
     * none does.
     */
    private static JSONObject favourite(int userId, int type, int dataId) {
        for (JSONObject f : Backend.store().all("favorites", "userId", userId)) {
            if (f.getIntValue("type") == type && f.getIntValue("dataId") == dataId) {
                return f;
            }
        }
        return null;
    }

    private static List<String> logAfter(int from) {
        List<String> lines = Backend.logLines();
        // Copying detaches the result from the live log, so lines logged later do not change it.
        return new ArrayList<String>(lines.subList(from, lines.size()));
    }

    static HomeTabFragment fragment(HomePageActivity home, String tabId) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so the helper returns null until the channel
            // is shown.
            if (f instanceof HomeTabFragment && tabId.equals(f.getArguments().getString("tabId")) && f.getView() != null) {
                return (HomeTabFragment) f;
            }
        }
        return null;
    }

    static ListView list(HomeTabFragment f) {
        return ((PullToRefreshListView) f.getView().findViewById(R.id.list_view)).getRefreshableView();
    }

    static HomeListAdapter adapter(HomeTabFragment f) {
        // Unwrapping the header adapter gives indexes that match the articles without the header
        // offset.
        return (HomeListAdapter) ((HeaderViewListAdapter) list(f).getAdapter()).getWrappedAdapter();
    }
}
