/*
 * Opens the topic, evaluation and album pages, either from the Home feed through homeFeed and open
 * or directly with id extras. Each test then checks what the page shows against Backend.store()
 * rows: favourites, comments, share counts and read-time events. Results from a page to the screen
 * that opened it are delivered by hand, with receiveResult or a direct onActivityResult call. Some
 * tests sign in as seeded user ids 4, 5 or 6 and others run signed out.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talbetra.qqs.R;
import com.tordetra.fragment.HomeTabFragment;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** Topic, evaluation and album pages reached from the Home tab: detail, web page, comments, favourite, share, read time. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {

    /**
     * Opens the first type-2 feed item and favourites it. The read time is logged when the page
     * pauses, and going back hands the feed a result that updates that article's favourite count.
     */
    @Test
    public void aTopicFromTheFeedIsFavouritedAndTheFeedSeesIt() {
        App.backend();
        App.signIn(5);
        HomeTabFragment feed = homeFeed();
        int index = 0;
        while (adapterItemType(feed, index) != 2) {
            index++;
        }
        com.tordetra.bean.Article article = adapter(feed).getItem(index);
        // The list has two header rows before the adapter's items, so adapter index i sits at list
        // position i + 2.
        list(feed).performItemClick(null, index + 2, 0);
        ActivityController<ThemeInfoActivity> page = open(ThemeInfoActivity.class);
        ThemeInfoActivity theme = page.get();
        App.idleUntil("the topic", () -> theme.findViewById(R.id.load_bg).getVisibility() == View.GONE, 10000);
        // The page loads the topic's native route with the signed-in user's token added.
        assertEquals("https://m.shop.example/native#/nativeSexyTopicDetail/" + article.getId() + "?token=seed-token-5",
                shadowOf(webView(theme)).getLastLoadedUrl());
        assertEquals(String.valueOf(article.getFavoriteNum()), text(theme, R.id.item_coll_num));

        theme.findViewById(R.id.item_coll).performClick();
        App.idleUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(String.valueOf(article.getFavoriteNum() + 1), text(theme, R.id.item_coll_num));
        assertNotNull(favourite(5, 2, article.getId()));

        // the read time goes to the event log when the page leaves the screen
        int events = Backend.store().all("eventLogs", "eventId", "E_DETAIL_TOPIC").size();
        page.pause().resume();
        App.idleUntil("the read-time event", () -> Backend.store().all("eventLogs", "eventId", "E_DETAIL_TOPIC").size() > events, 10000);
        // The new event is the one at index events, and its dataId is the topic's id.
        assertEquals(article.getId(), Backend.store().all("eventLogs", "eventId", "E_DETAIL_TOPIC").get(events).getIntValue("dataId"));

        // back to the feed, which takes the change from the result
        theme.findViewById(R.id.go_back).performClick();
        Intent result = shadowOf(theme).getResultIntent();
        assertEquals("add", result.getStringExtra("collTag"));
        // The result carries the feed position the topic was opened from, so the feed can update
        // the right article.
        assertEquals(index, result.getIntExtra("position", -1));
        int favourites = article.getFavoriteNum();
        // feed.itemCode is the request code the feed used, and it is passed in by hand because the
        // result is not sent on its own.
        feed.onActivityResult(feed.itemCode, shadowOf(theme).getResultCode(), result);
        assertTrue(article.isHasFavorite());
        assertEquals(favourites + 1, article.getFavoriteNum());
        // The favourite row this test added is removed from the store again.
        Backend.store().table("favorites").remove(favourite(5, 2, article.getId()));
    }

    /**
     * Opens the first special album from the feed. It checks the comment count against type-8
     * comments, opens a sub-album's topic, and posts a comment that raises the count. Then it adds
     * and cancels a favourite, shares once, and finally checks that a pause logs the read time.
     */
    @Test
    public void anAlbumTakesACommentFromItsCommentView() {
        App.backend();
        App.signIn(4);
        HomeTabFragment feed = homeFeed();
        GridView specials = (GridView) feed.getView().findViewById(R.id.home_special_grid);
        specials.getAdapter().getView(0, null, specials).findViewById(R.id.home_special_icon).performClick();
        ActivityController<AlbumDetailActivity> page = open(AlbumDetailActivity.class);
        AlbumDetailActivity album = page.get();
        App.idleUntil("the album", () -> album.findViewById(R.id.load_bg).getVisibility() == View.GONE, 10000);
        JSONObject row = Backend.store().find("albums", "id", 1);
        // Comments whose type is 8 and dataId is 1 make up the count the album's bar should show.
        int comments = Backend.store().all("comments", "dataId", 1).stream().filter(c -> c.getIntValue("type") == 8).mapToInt(c -> 1).sum();
        assertEquals("专辑详情", text(album, R.id.tv_title));
        View bar = album.findViewById(R.id.comment_view);
        assertEquals(String.valueOf(comments), ((TextView) bar.findViewById(R.id.item_comm_num)).getText().toString());
        RecyclerView items = (RecyclerView) album.findViewById(R.id.lv_album_detail);
        // The adapter holds the album's items plus two more rows, a header and a footer.
        App.idleUntil("the sub-albums", () -> items.getAdapter().getItemCount() == row.getJSONArray("items").size() + 2, 5000);

        // a sub-album opens its topic (header first, so it is at position 1)
        items.measure(0, 0);
        items.layout(0, 0, 480, 4000);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent sub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThemeInfoActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(row.getJSONArray("items").getJSONObject(0).getIntValue("dataId"), sub.getIntExtra("themeId", -1));

        bar.findViewById(R.id.item_comm).performClick();
        CommentPageActivity comment = App.started(CommentPageActivity.class, 5000);
        ((TextView) comment.findViewById(R.id.comm_edit)).setText("收藏了，周末照着做");
        comment.findViewById(R.id.send_btn).performClick();
        App.idleUntil("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        App.idleUntil("the album's count", () -> ((TextView) bar.findViewById(R.id.item_comm_num)).getText().toString()
                .equals(String.valueOf(comments + 1)), 5000);
        // The comment just sent is the last row in the comments table.
        JSONObject stored = Backend.store().table("comments").getJSONObject(Backend.store().table("comments").size() - 1);
        assertEquals("收藏了，周末照着做", stored.getString("content"));
        assertEquals(8, stored.getIntValue("type"));
        assertEquals(4, stored.getIntValue("userId"));

        // the bar's favourite and share reach the stand-in too
        int shares = row.getIntValue("shareNum");
        bar.findViewById(R.id.item_coll).performClick();
        App.idleUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNotNull(favourite(4, 8, 1));
        // A second tap on the same button cancels the favourite and removes the row.
        bar.findViewById(R.id.item_coll).performClick();
        App.idleUntil("the cancel", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(favourite(4, 8, 1));
        bar.findViewById(R.id.item_share).performClick();
        App.idleUntil("the share count", () -> row.getIntValue("shareNum") == shares + 1, 10000);

        int events = Backend.store().all("eventLogs", "eventId", "E_DETAIL_ALBUM").size();
        page.pause();
        App.idleUntil("the read-time event", () -> Backend.store().all("eventLogs", "eventId", "E_DETAIL_ALBUM").size() > events, 10000);
    }

    /**
     * Runs signed out. It opens an evaluation from the second home banner, shares it once and
     * checks each share target's answer. A new page for the same evaluation then shows the count
     * one higher.
     */
    @Test
    public void sharingAnEvaluationCountsAtTheStandIn() {
        App.backend();
        HomeTabFragment feed = homeFeed();
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) feed.getView().findViewById(R.id.banner_pager);
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();   // the evaluation banner
        EvaInfoActivity eva = App.started(EvaInfoActivity.class, 5000);
        App.idleUntil("the evaluation", () -> eva.findViewById(R.id.load_bg).getVisibility() == View.GONE, 10000);
        // Banner index 1 among the home banners gives the evaluation's id, the same banner the
        // test tapped.
        int evaId = Backend.store().all("banners", "slot", "home").get(1).getIntValue("dataId");
        int shares = Backend.store().find("evaluations", "id", evaId).getIntValue("shareNum");
        assertEquals(String.valueOf(shares), text(eva, R.id.item_share_num));

        eva.findViewById(R.id.item_share).performClick();
        App.idleUntil("the share count", () -> Backend.store().find("evaluations", "id", evaId).getIntValue("shareNum") == shares + 1, 10000);
        DialogFragment sheet = (DialogFragment) eva.getSupportFragmentManager().findFragmentByTag("shareDialogFragment");
        // The share sheet is a DialogFragment tagged "shareDialogFragment", and its dialog may
        // appear a little after the tap.
        App.idleUntil("the share sheet", () -> sheet.getDialog() != null && sheet.getDialog().isShowing(), 5000);
        // WeChat: no app, so the "install WeChat" question; QQ: the user cancels; Weibo: authorization cancelled
        sheet.getDialog().findViewById(R.id.weixin_friend).performClick();
        assertEquals("抱歉，您尚未安装微信或者微信版本过低", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        sheet.getDialog().findViewById(R.id.qq_friend).performClick();
        sheet.getDialog().findViewById(R.id.rl_weibo).performClick();
        assertEquals(eva.getString(R.string.weibosdk_demo_toast_auth_canceled), ShadowToast.getTextOfLatestToast());

        EvaInfoActivity again = Robolectric.buildActivity(EvaInfoActivity.class, new Intent().putExtra("evaId", evaId)).setup().get();
        App.idleUntil("the evaluation again", () -> again.findViewById(R.id.load_bg).getVisibility() == View.GONE, 10000);
        assertEquals(String.valueOf(shares + 1), text(again, R.id.item_share_num));
    }

    /**
     * For an unknown topic (999), topic 10, an unknown evaluation and an unknown album, each page
     * shows its no-content text and no retry button.
     */
    @Test
    public void unknownOrOfflineIdsShowNoContent() {
        App.backend();
        Activity[] pages = {
                Robolectric.buildActivity(ThemeInfoActivity.class, new Intent().putExtra("themeId", 999)).setup().get(),
                Robolectric.buildActivity(ThemeInfoActivity.class, new Intent().putExtra("themeId", 10)).setup().get(),
                Robolectric.buildActivity(EvaInfoActivity.class, new Intent().putExtra("evaId", 999)).setup().get(),
                Robolectric.buildActivity(AlbumDetailActivity.class, new Intent().putExtra("param_id", 999)).setup().get()};
        // The evaluation page's empty text differs from the other three.
        String[] texts = {"sorry!还没有内容～", "sorry!还没有内容～", "sorry!暂时没有相关内容", "sorry!还没有内容～"};
        for (int i = 0; i < pages.length; i++) {
            Activity page = pages[i];
            App.idleUntil("no content", () -> page.findViewById(R.id.error_view).getVisibility() == View.VISIBLE, 10000);
            assertEquals(texts[i], text(page, R.id.error_tv));
            assertEquals(View.GONE, page.findViewById(R.id.again_btn).getVisibility());
        }
        // the error view covers the topic's bar: taps on share and favourite reach nothing
        tap(pages[0], R.id.item_share);
        tap(pages[0], R.id.item_coll);
        assertNull(shadowOf(pages[0]).getNextStartedActivity());
    }

    /**
     * Comments once on topic 3. The comment page returns comNum 1, the topic's count goes up by
     * one, and the topic returns comNum and the feed position 7 with no collTag.
     */
    @Test
    public void aCommentOnATopicComesBackInTheCounts() {
        App.backend();
        App.signIn(6);
        ThemeInfoActivity theme = topic(new Intent().putExtra("themeId", 3).putExtra("position", 7));
        int shown = Integer.parseInt(text(theme, R.id.item_comm_num));
        theme.findViewById(R.id.item_comm).performClick();
        // The request is only peeked, so it stays in the queue, and its intent is used later to
        // deliver the comment page's result.
        Intent request = shadowOf(theme).peekNextStartedActivityForResult().intent;
        CommentPageActivity comment = App.started(CommentPageActivity.class, 5000);
        ((TextView) comment.findViewById(R.id.comm_edit)).setText("新手先买定焦头吗？");
        comment.findViewById(R.id.send_btn).performClick();
        App.idleUntil("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        comment.findViewById(R.id.go_back).performClick();
        assertEquals(1, shadowOf(comment).getResultIntent().getIntExtra("comNum", 0));

        shadowOf(theme).receiveResult(request, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        assertEquals(String.valueOf(shown + 1), text(theme, R.id.item_comm_num));
        theme.findViewById(R.id.go_back).performClick();
        Intent result = shadowOf(theme).getResultIntent();
        assertEquals(1, result.getIntExtra("comNum", 0));
        assertEquals(7, result.getIntExtra("position", -1));
        // No favourite changed, so the result has no collTag.
        assertNull(result.getStringExtra("collTag"));
    }

    /**
     * Each routes entry gives a route after "#", the screen it must start, the extra's key and the
     * expected id. Feeding onPageFinished each route must start that screen and leave the web view
     * on its topic.
     */
    @Test
    public void pageRoutesOpenTheirScreens() {
        App.backend();
        ThemeInfoActivity theme = topic(new Intent().putExtra("themeId", 1));
        WebView web = webView(theme);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = "https://m.shop.example/native#";
        Object[][] routes = {
                {"/comment", CommentPageActivity.class, "itemId", 1},
                {"/userCenter/4", PersonMorePageActivity.class, "personId", 4},
                {"/sexyTopicDetail/2", ThemeInfoActivity.class, "themeId", 2},
                {"/evaluation/3", EvaInfoActivity.class, "evaId", 3},
                {"/albumDetail/2", AlbumDetailActivity.class, "param_id", 2}};
        for (Object[] route : routes) {
            client.onPageFinished(web, page + route[0]);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals((String) route[0], route[3], next.getIntExtra((String) route[2], -1));
            // A route only starts another screen; the web view keeps the topic's own address.
            assertEquals(page + "/nativeSexyTopicDetail/1", shadowOf(web).getLastLoadedUrl());
        }
        // an outside shop's page opens in GoodsWebInfoActivity, which shows that page
        String shop = "https://detail.tmall.com/item.htm?spm=a1&id=42";
        client.onPageFinished(web, shop);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(shop, next.getStringExtra("url"));
        GoodsWebInfoActivity goods = Robolectric.buildActivity(GoodsWebInfoActivity.class, next).setup().get();
        assertEquals(shop, shadowOf((WebView) goods.findViewById(R.id.web_view)).getLastLoadedUrl());

        // a topic shown through WebActivity sends its "#/comment" route to the topic's comments
        WebActivity web2 = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("loadTag", 2).putExtra("themeId", 1)).setup().get();
        WebView view2 = (WebView) web2.findViewById(R.id.web_view);
        App.idleUntil("the topic page", () -> shadowOf(view2).getLastLoadedUrl() != null, 10000);
        shadowOf(view2).getWebViewClient().onPageFinished(view2, "http://m.shop.example/native#/comment");
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommentPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("itemId", -1));
        assertEquals(2, next.getIntExtra("type", -1));
    }

    /**
     * An address ending in a bare "#" has an empty route, so no screen starts and the loaded
     * address does not change.
     */
    @Test
    public void aPageAddressEndingInABareHashKeepsTheTopicOpen() {
        App.backend();
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("loadTag", 2).putExtra("themeId", 1)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        App.idleUntil("the topic page", () -> shadowOf(view).getLastLoadedUrl() != null, 10000);
        String shown = shadowOf(view).getLastLoadedUrl();
        // a link to "#" alone finishes loading with nothing after the mark: no route, no other screen
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://m.shop.example/native#");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(shown, shadowOf(view).getLastLoadedUrl());
    }

    /**
     * loadTag 1 with a goodId loads the goods page. The favourite count shown equals the type-1
     * favourite rows for that item.
     */
    @Test
    public void aGoodsPageLoadsTheGoodsAddressAndShowsItsCounts() {
        App.backend();
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("loadTag", 1).putExtra("goodId", 1)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web_view);
        App.idleUntil("the goods page", () -> shadowOf(view).getLastLoadedUrl() != null, 10000);
        assertEquals("https://m.shop.example/h5/item1.html", shadowOf(view).getLastLoadedUrl());
        int favourites = 0;
        for (JSONObject f : Backend.store().all("favorites", "dataId", 1)) {
            favourites += f.getIntValue("type") == 1 ? 1 : 0;
        }
        assertEquals(String.valueOf(favourites), text(web, R.id.item_coll_num));
    }

    /**
     * Album 2 has four diaries, and the grid's adapter adds a header and a footer around them.
     */
    @Test
    public void aDiaryAlbumShowsItsDiariesInItsGrid() {
        App.backend();
        DiaryAlbumActivity album = Robolectric.buildActivity(DiaryAlbumActivity.class, new Intent().putExtra("param_id", 2)).setup().get();
        App.idleUntil("the album", () -> album.findViewById(R.id.load_bg).getVisibility() == View.GONE, 10000);
        // the header, the album's four diaries and the footer
        assertEquals(6, ((RecyclerView) album.findViewById(R.id.recyclerview_diary_album)).getAdapter().getItemCount());
    }

    /** The Home tab's channel 0 after StartActivity, with its first page loaded. */
    private static HomeTabFragment homeFeed() {
        // StartActivity moves on to MainActivity, and the wait allows up to 20 seconds for that
        // start.
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.started(MainActivity.class, 20000);
        App.showHome(main);
        HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getActivity("home");
        HomeTabFragment feed = null;
        // Looks for the HomeTabFragment whose tabId is "0" and that has a view; if several match,
        // the last one found is used.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabFragment && "0".equals(f.getArguments().getString("tabId")) && f.getView() != null) {
                feed = (HomeTabFragment) f;
            }
        }
        // Copied into an effectively final variable so the lambdas below can use it.
        HomeTabFragment all = feed;
        App.idleUntil("the feed", () -> adapter(all).getCount() > 0, 10000);
        // Scrolling to the top makes the header with the banner pager part of the list again.
        list(all).setSelection(0);
        App.idleUntil("the feed's header", () -> all.getView().findViewById(R.id.banner_pager) != null, 5000);
        return all;
    }

    /** Creates the next screen the app starts, as Android would, and keeps its controller. */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // Checks that the screen started is the one expected, then builds it from the same intent
        // so it sees the extras the app put in.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static android.widget.ListView list(HomeTabFragment feed) {
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) feed.getView().findViewById(R.id.list_view)).getRefreshableView();
    }

    private static com.tordetra.adapter.HomeListAdapter adapter(HomeTabFragment feed) {
        // The ListView wraps the adapter in a HeaderViewListAdapter because of the header rows, so
        // the feed's own adapter is taken out of it.
        return (com.tordetra.adapter.HomeListAdapter) ((android.widget.HeaderViewListAdapter) list(feed).getAdapter()).getWrappedAdapter();
    }

    private static int adapterItemType(HomeTabFragment feed, int i) {
        return adapter(feed).getItem(i).getType();
    }

    /** A finger's tap on the middle of the view, as the window delivers it. */
    private static void tap(Activity page, int id) {
        // Sends a DOWN then an UP at the view's centre in window coordinates, through the decor
        // view. Whatever view is on top at that spot gets the touch.
        View view = page.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // Runs the queued click handlers before the caller makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webView(Activity page) {
        // The web view is the first child of webview_container, not found by its own id.
        return (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static JSONObject favourite(int userId, int type, int dataId) {
        // Returns the user's favourite row with that type and dataId, or null when there is none.
        List<JSONObject> rows = Backend.store().all("favorites", "userId", userId);
        for (JSONObject f : rows) {
            if (f.getIntValue("type") == type && f.getIntValue("dataId") == dataId) {
                return f;
            }
        }
        return null;
    }

    /**
     * Comments twice on the same topic, delivering each result by hand. Every visit raises the
     * shown count by exactly one, and the result returned to the feed totals comNum 2.
     */
    @Test
    public void twoVisitsToATopicsCommentsAreEachCountedOnce() {
        App.backend();
        App.signIn(6);
        ThemeInfoActivity theme = topic(new Intent().putExtra("themeId", 3).putExtra("position", 7));
        int shown = Integer.parseInt(text(theme, R.id.item_comm_num));
        String[] words = {"先看光圈还是焦段？", "谢谢，已下单"};
        for (int i = 0; i < words.length; i++) {
            theme.findViewById(R.id.item_comm).performClick();
            // Taking the request out of the queue and then clearing it stops the first visit's
            // start from being read again on the second pass.
            ShadowActivity.IntentForResult request = shadowOf(theme).getNextStartedActivityForResult();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            CommentPageActivity comment = Robolectric.buildActivity(CommentPageActivity.class, request.intent).setup().get();
            // Clearing the toasts makes the wait below need this visit's "评论成功" and not the one
            // left from the last pass.
            ShadowToast.reset();
            ((TextView) comment.findViewById(R.id.comm_edit)).setText(words[i]);
            comment.findViewById(R.id.send_btn).performClick();
            App.idleUntil("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
            comment.findViewById(R.id.go_back).performClick();
            assertEquals(1, shadowOf(comment).getResultIntent().getIntExtra("comNum", 0));
            shadowOf(theme).receiveResult(request.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
            // each visit adds its own comment once to the shown count
            assertEquals(String.valueOf(shown + i + 1), text(theme, R.id.item_comm_num));
        }
        // and the feed is told about both
        theme.findViewById(R.id.go_back).performClick();
        assertEquals(2, shadowOf(theme).getResultIntent().getIntExtra("comNum", 0));
    }

    /** Opens the topic the intent names, once it has loaded. */
    private static ThemeInfoActivity topic(Intent intent) {
        // Waits until load_bg is hidden, so the topic's counts are on screen before the caller
        // reads them.
        ThemeInfoActivity theme = Robolectric.buildActivity(ThemeInfoActivity.class, intent).setup().get();
        App.idleUntil("the topic", () -> theme.findViewById(R.id.load_bg).getVisibility() == View.GONE, 10000);
        return theme;
    }
}
