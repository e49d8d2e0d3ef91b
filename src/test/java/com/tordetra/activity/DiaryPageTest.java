/*
 * Robolectric tests that drive the Diary screens by clicking real views against an in-process
 * Backend. That backend's store keeps notes, comments, favorites, follows and uploaded files, so
 * the tests can check what the app sent. Each test signs a user in through App, builds or waits
 * for activities, and polls with App.idleUntil until the network answers arrive. Only then does it
 * assert on views, toasts and store rows. The helpers at the end do three jobs: they turn list
 * positions into adapter positions past the header views, find rows by diary id, and walk the
 * whole photo-picker round trip for the writing page.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.bean.CommentItem;
import com.tordetra.bean.DiaryItem;
import com.tordetra.bean.PersonNote;
import com.tordetra.contents.MySession;
import com.tordetra.testsupport.App;
import com.tordetra.testsupport.DevicePhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Backend;

/** The Diary tab: the list and its row actions, writing a diary with a photo, drafts, comments. */
@RunWith(RobolectricTestRunner.class)
public class DiaryPageTest {

    /**
     * Runs before every test: App.backend() first, then a logout, so a session left by an earlier
     * test's signIn cannot carry over. A test that needs a user calls App.signIn after this.
     */
    @Before
    public void start() {
        App.backend();
        MySession.getInstance().logout();
    }

    @Test
    public void publishADiaryWithAPhotoAndFindItFirstInTheList() throws Exception {
        App.signIn(3);
        // The start screen is set up and not driven further; the next line waits up to 20 seconds
        // for the MainActivity that it starts.
        Robolectric.buildActivity(StartActivity.class).setup();
        DiaryPageActivity diary = diaryTab(App.started(MainActivity.class, 20000));
        diary.findViewById(R.id.go_diary).performClick();
        WriteDiaryPageActivity write = writePage();
        // pickPhoto uploads the photo and returns its upload key, which the store checks below use
        // to match images and files.
        String key = pickPhoto(write);
        // The nanoTime suffix makes the text unique in the store, so find by "detail" returns this
        // run's note and not a seeded one or one from an earlier test.
        String text = "海边的风 " + System.nanoTime();
        ((TextView) write.findViewById(R.id.diary_tv)).setText(text);
        write.findViewById(R.id.send_diary).performClick();
        DiaryInfoPageActivity info = App.started(DiaryInfoPageActivity.class, 20000);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

        // The published note is expected with status 3, an images array holding exactly the one
        // uploaded key, and the uploaded bytes kept under that key.
        JSONObject note = Backend.store().find("notes", "detail", text);
        assertEquals(3, note.getIntValue("status"));
        assertEquals("[\"" + key + "\"]", note.getJSONArray("images").toJSONString());
        assertNotNull("the photo's bytes reached the upload server", Backend.store().file(key));
        // the diary's web page on the stand-in's host, with the user's token after the hash route
        WebView web = (WebView) ((FrameLayout) info.findViewById(R.id.web_view_container)).getChildAt(0);
        // The web view loads its URL after an asynchronous answer, so the test polls until a URL
        // has been loaded.
        App.idleUntil("the diary's page", () -> shadowOf(web).getLastLoadedUrl() != null, 20000);
        // The expected URL joins the new note's store id and user 3's token after the hash route,
        // for example /nativeNoteDetail/12?token=seed-token-3 for a note with id 12.
        assertEquals("https://m.shop.example/native#/nativeNoteDetail/" + note.getIntValue("id") + "?token=seed-token-3",
                shadowOf(web).getLastLoadedUrl());
        // the page's link to its author leads to the person page
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.shop.example/native#/userCenter/3");
        assertEquals(3, App.started(PersonMorePageActivity.class, 5000).getIntent().getIntExtra("personId", 0));

        App.pullDown(diary.findViewById(R.id.list_view));
        // The refresh answers asynchronously, so the wait needs both a non-empty list and the new
        // text in row 0; a stale first row would fail the second check.
        App.idleUntil("the new diary first in the list", () -> rows(list(diary)) > 0 && text.equals(item(diary, 0).getDetail()), 20000);
        // The list shows the image as the image host followed by the upload key, not the bare key
        // stored on the note.
        assertEquals("http://img1.sample-store.example/" + key, item(diary, 0).getImages()[0]);
    }

    @Test
    public void saveADraftAndReopenIt() throws Exception {
        App.signIn(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        diaryTab(main).findViewById(R.id.go_diary).performClick();
        WriteDiaryPageActivity write = writePage();
        String key = pickPhoto(write);
        String text = "草稿 " + System.nanoTime();
        ((TextView) write.findViewById(R.id.diary_tv)).setText(text);
        // Leaving with unsaved text opens a menu instead of closing; its upper button is expected
        // to offer saving to drafts.
        write.findViewById(R.id.go_back).performClick();
        assertEquals("保存到草稿箱", ((TextView) write.findViewById(R.id.menu_up_btn)).getText().toString());
        write.findViewById(R.id.menu_up_btn).performClick();
        // Saving finishes the writing page, so isFinishing marks the end of the save round trip.
        App.idleUntil("the draft saved", write::isFinishing, 20000);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        JSONObject draft = Backend.store().find("notes", "detail", text);
        // A saved draft is stored with status 1, where a published diary above gets status 3.
        assertEquals(1, draft.getIntValue("status"));

        // Me → my drafts → the draft → the writing page again, with its text and photo
        main.getTabHost().setCurrentTab(3);
        draftCell(drafts(main), draft.getIntValue("id")).findViewById(R.id.image_view).performClick();
        WriteDiaryPageActivity again = writePage();
        assertEquals(text, ((TextView) again.findViewById(R.id.diary_tv)).getText().toString());
        GridView grid = (GridView) again.findViewById(R.id.pic_list);
        // Reopening a draft fills the grid with the stored image's address as a Uri, in position 0
        // before the add cell.
        assertEquals(Uri.parse(Backend.store().image(key)), grid.getAdapter().getItem(0));

        // and deleted from the drafts in edit mode
        MyDraftPageActivity drafts = drafts(main);
        drafts.findViewById(R.id.edit_view).performClick();
        draftCell(drafts, draft.getIntValue("id")).findViewById(R.id.del_btn).performClick();
        toast("删除成功");
        // The test expects a deleted draft to be left in the store with status -1 rather than
        // removed.
        assertEquals(-1, draft.getIntValue("status"));
    }

    @Test
    public void writeFromTheMeTabsWriteCellAndPickAPhoto() throws Exception {
        App.signIn(MyPageActivityTest.newUser());
        MyPageActivity me = (MyPageActivity) MyPageActivityTest.mainOnTab(3).getCurrentActivity();
        ListView list = MyPageActivityTest.list(me, R.id.my_fun_list_view);
        // Exactly one row is expected for a new user; its grid holds the write cell at position 0.
        App.idleUntil("the write cell", () -> rows(list) == 1, 10000);
        GridView cells = (GridView) rowView(list, 0).findViewById(R.id.note_item_list);
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.image_view).performClick();
        WriteDiaryPageActivity write = writePage();
        // The Me tab's write cell starts the writing page with extra "rush" set to "yes", which
        // the Diary tab's button path does not check.
        assertEquals("yes", write.getIntent().getStringExtra("rush"));
        pickPhoto(write);
        // After one pick the grid holds the photo plus the trailing add cell, so the count is 2.
        assertEquals("the photo and the add cell", 2, ((GridView) write.findViewById(R.id.pic_list)).getAdapter().getCount());
    }

    @Test
    public void aPickedPhotoIsRemovedAgain() throws Exception {
        App.signIn(3);
        diaryTab(Robolectric.buildActivity(MainActivity.class).setup().get()).findViewById(R.id.go_diary).performClick();
        WriteDiaryPageActivity write = writePage();
        pickPhoto(write);
        GridView grid = (GridView) write.findViewById(R.id.pic_list);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking a photo cell, position 0 here, opens the delete-photo screen rather than the
        // picker, which only the last cell opens.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        DelPicsActivity del = App.started(DelPicsActivity.class, 5000);
        del.findViewById(R.id.del_pic).performClick();
        assertTrue(del.isFinishing());
        // Robolectric does not deliver activity results by itself, so the delete screen's result
        // is handed to the writing page by hand.
        shadowOf(write).receiveResult(del.getIntent(), shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertEquals("only the add cell", 1, grid.getAdapter().getCount());
        ((TextView) write.findViewById(R.id.diary_tv)).setText("没有照片");
        write.findViewById(R.id.send_diary).performClick();
        // With only the add cell left, sending is refused before any upload with the
        // at-least-one-photo toast.
        assertEquals("至少选择一张照片。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postACommentAndAReply() {
        App.signIn(2);
        DiaryPageActivity diary = diaryTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Diary 1 is looked up by id because its row position depends on the seeded list order.
        int row = rowOf(diary, 1);
        int before = item(diary, row).getCommentNum();
        rowView(diary, row).findViewById(R.id.living_item_comm).performClick();
        CommentPageActivity page = App.started(CommentPageActivity.class, 5000);
        final ListView list = ((PullToRefreshListView) page.findViewById(R.id.commet_list_view)).getRefreshableView();
        // The comment list loads asynchronously inside the pull-to-refresh wrapper; the wait ends
        // once any comment is present.
        App.idleUntil("the comments", () -> rows(list) > 0, 20000);

        String text = "看着好香 " + System.nanoTime();
        send(page, text);
        // The new comment is expected at the top of the list, row 0, right after the send's toast.
        CommentItem mine = (CommentItem) row(list, 0);
        assertEquals(text, mine.getContent());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // "回复" on 赵晴's comment fills in "@赵晴：", and the reply goes to her
        int hers = -1;
        // The loop keeps the last row written by user 6 as the reply target.
        for (int i = 0; i < rows(list); i++) {
            if (((CommentItem) row(list, i)).getUserId() == 6) {
                hers = i;
            }
        }
        rowView(list, hers).findViewById(R.id.comm_item_at).performClick();
        TextView edit = (TextView) page.findViewById(R.id.comm_edit);
        // The reply button fills the edit box with an @-prefix naming that commenter, and the next
        // send keeps that prefix.
        assertEquals("@赵晴：", edit.getText().toString());
        send(page, edit.getText() + "下次一起去");
        JSONObject reply = Backend.store().find("comments", "content", "下次一起去");
        // The stored reply carries the replied-to user 6 and the writer 2, so the prefix in the
        // text is not the only link.
        assertEquals(6, reply.getIntValue("replyUserId"));
        assertEquals(2, reply.getIntValue("userId"));

        // back on the list the row counts both
        page.findViewById(R.id.go_back).performClick();
        // The comment page's result is delivered to the Diary tab by hand, which is how the row
        // learns the new count.
        shadowOf(diary).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Both the comment and the reply count, so the row goes up by 2.
        assertEquals(before + 2, item(diary, row).getCommentNum());
    }

    @Test
    public void aBlankCommentIsNotSent() {
        App.signIn(2);
        // The comment page is built directly with item 2 and type 4, which the later tests also
        // use for diaries.
        CommentPageActivity page = Robolectric.buildActivity(CommentPageActivity.class,
                new Intent().putExtra("itemId", 2).putExtra("type", 4)).setup().get();
        // the screen's own check, before anything is sent
        send(page, "   ");
        assertEquals("您还没有写评论内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteFollowAndShareWithTheirCountsAndRowsOpenTheirPages() {
        App.signIn(3);
        DiaryPageActivity diary = diaryTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        int row = rowOf(diary, 4);
        DiaryItem note = item(diary, row);
        int favourites = note.getFavoriteNum();

        rowView(diary, row).findViewById(R.id.living_item_coll).performClick();
        toast("收藏成功");
        assertEquals(favourites + 1, note.getFavoriteNum());
        assertTrue(note.isHasFavorite());
        // The row's old count plus one must equal the favorites rows in the store for data id 4
        // and type 4, tying the list's number to the store.
        assertEquals(favourites + 1, Backend.store().all("favorites", "dataId", 4).stream().filter(f -> f.getIntValue("type") == 4).count());
        // A second tap on the same button toggles back and shows the cancel toast.
        rowView(diary, row).findViewById(R.id.living_item_coll).performClick();
        toast("取消收藏成功");
        assertEquals(favourites, note.getFavoriteNum());

        // 王可可 (3) follows 刘一鸣 (5), the diary's author, and stops again
        rowView(diary, row).findViewById(R.id.follow_btn).performClick();
        toast("关注成功");
        assertTrue(note.getUserInfo().isHasFollowed());
        // following() reads the follows rows, so the check covers the store as well as the row's
        // flag.
        assertTrue(following(3, 5));
        rowView(diary, row).findViewById(R.id.follow_btn).performClick();
        toast("取消关注成功");
        assertTrue(!note.getUserInfo().isHasFollowed() && !following(3, 5));

        JSONObject row4 = Backend.store().find("notes", "id", 4);
        int shares = row4.getIntValue("shareNum");
        rowView(diary, row).findViewById(R.id.living_item_share).performClick();
        // Sharing updates the share count asynchronously, so the test polls the note's shareNum
        // rather than asserting at once.
        App.idleUntil("the share counted", () -> row4.getIntValue("shareNum") == shares + 1, 20000);

        // the author's head opens the person page; diary 6's second recommendation, the goods 1, its goods page
        rowView(diary, row).findViewById(R.id.diary_item_user_head_view).performClick();
        assertEquals(5, App.started(PersonMorePageActivity.class, 5000).getIntent().getIntExtra("personId", 0));
        // Diary 6's recommendation view is expected to open the goods page for goods 1.
        rowView(diary, rowOf(diary, 6)).findViewById(R.id.diary_center_push_item_view).performClick();
        assertEquals(1, App.started(SnapGoodsInfoActivity.class, 5000).getIntent().getIntExtra("goodsId", 0));
    }

    @Test
    public void aDiarysPageFavouritesSharesAndLeadsToItsComments() {
        App.signIn(6);
        DiaryInfoPageActivity info = Robolectric.buildActivity(DiaryInfoPageActivity.class,
                new Intent().putExtra("diaryId", 3)).setup().get();
        WebView web = (WebView) ((FrameLayout) info.findViewById(R.id.web_view_container)).getChildAt(0);
        App.idleUntil("the diary's page", () -> shadowOf(web).getLastLoadedUrl() != null, 20000);
        TextView favourites = (TextView) info.findViewById(R.id.item_coll_num);
        // The favourite count is read from the view as shown, so the assertion compares displayed
        // text, for example 7 becoming 8.
        int before = Integer.parseInt(favourites.getText().toString());
        info.findViewById(R.id.item_coll).performClick();
        toast("收藏成功");
        assertEquals(String.valueOf(before + 1), favourites.getText().toString());

        // a share counts on the diary (type 4)
        JSONObject note = Backend.store().find("notes", "id", 3);
        int shares = note.getIntValue("shareNum");
        info.findViewById(R.id.item_share).performClick();
        App.idleUntil("the share counted", () -> note.getIntValue("shareNum") == shares + 1, 20000);

        // A comment route in the page makes the activity open the comment list for this diary,
        // item 3 with type 4.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.shop.example/native#/comment");
        CommentPageActivity comments = App.started(CommentPageActivity.class, 5000);
        assertEquals(3, comments.getIntent().getIntExtra("itemId", 0));
        assertEquals(4, comments.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void writingFavouritesFollowsAndCommentsNeedALogin() {
        // No signIn here; @Before has logged out, so every protected action below must start the
        // login screen.
        DiaryPageActivity diary = diaryTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        diary.findViewById(R.id.go_diary).performClick();
        // App.started waits for each login screen in turn, so every step must start its own.
        App.started(LoginActivity.class, 5000);
        rowView(diary, 0).findViewById(R.id.living_item_coll).performClick();
        App.started(LoginActivity.class, 5000);
        rowView(diary, 0).findViewById(R.id.follow_btn).performClick();
        App.started(LoginActivity.class, 5000);
        CommentPageActivity page = Robolectric.buildActivity(CommentPageActivity.class,
                new Intent().putExtra("itemId", 1).putExtra("type", 4)).setup().get();
        ((TextView) page.findViewById(R.id.comm_edit)).setText("你好");
        page.findViewById(R.id.send_btn).performClick();
        App.started(LoginActivity.class, 5000);
    }

    @Test
    public void aFavouriteAnsweredAfterAPullToRefreshShowsInTheReloadedList() {
        App.signIn(2);
        DiaryPageActivity diary = diaryTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        int favourites = item(diary, rowOf(diary, 4)).getFavoriteNum();
        // the favourite's answer comes while the refresh has emptied the list
        rowView(diary, rowOf(diary, 4)).findViewById(R.id.living_item_coll).performClick();
        App.pullDown(diary.findViewById(R.id.list_view));
        App.idleUntil("the list reloaded", () -> rows(list(diary)) > 0, 20000);
        // Rows come from a fresh load, so diary 4 is looked up again by id and must still show the
        // favourite and the raised count.
        DiaryItem note = item(diary, rowOf(diary, 4));
        assertTrue(note.isHasFavorite());
        assertEquals(favourites + 1, note.getFavoriteNum());

        // The favourite is cancelled again at the end, so the store keeps its seeded count.
        rowView(diary, rowOf(diary, 4)).findViewById(R.id.living_item_coll).performClick();
        toast("取消收藏成功");
    }

    @Test
    public void aDiaryThatIsNotThereStillTakesTheShareAndFavouriteTaps() {
        App.signIn(2);
        // diary 9 is a draft of user 1, so the page loads no diary
        DiaryInfoPageActivity info = Robolectric.buildActivity(DiaryInfoPageActivity.class,
                new Intent().putExtra("diaryId", 9)).setup().get();
        // The page reports that the diary is missing but must stay open, with taps still handled.
        toast("日记不存在");
        info.findViewById(R.id.item_share).performClick();
        info.findViewById(R.id.item_coll).performClick();
        App.idleUntil("the taps handled", () -> true, 1000);
        // The loading cover is expected hidden and the activity still open after both taps on a
        // missing diary.
        assertEquals(View.GONE, info.findViewById(R.id.load_bg).getVisibility());
        assertTrue(!info.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The Diary tab of the main screen, its first page loaded */
    private static DiaryPageActivity diaryTab(MainActivity main) {
        // Tab index 2 is the Diary tab; getCurrentActivity returns that tab's activity once it is
        // selected.
        main.getTabHost().setCurrentTab(2);
        final DiaryPageActivity diary = (DiaryPageActivity) main.getCurrentActivity();
        App.idleUntil("the diary list", () -> rows(list(diary)) > 0, 20000);
        return diary;
    }

    private static ListView list(DiaryPageActivity diary) {
        return ((PullToRefreshListView) diary.findViewById(R.id.list_view)).getRefreshableView();
    }

    private static DiaryItem item(DiaryPageActivity diary, int row) {
        return (DiaryItem) row(list(diary), row);
    }

    /** Rows of a list below its header views (the pull-to-refresh header, the banner) */
    private static int rows(ListView list) {
        // Header and footer views are adapter entries too, so they are subtracted; for example 12
        // entries with 2 headers and no footers give 10 diary rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Object row(ListView list, int row) {
        // List row indexes start after the headers, so header count is added to reach the adapter
        // position.
        return list.getAdapter().getItem(list.getHeaderViewsCount() + row);
    }

    private static View rowView(ListView list, int row) {
        // A null convertView makes the adapter build a fresh row bound to the item, so clicks on
        // it run the adapter's listeners.
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
    }

    /** The list row of a diary id */
    private static int rowOf(DiaryPageActivity diary, int id) {
        // Only rows already loaded are scanned; a diary beyond the first page ends the test with
        // an AssertionError.
        for (int i = 0; i < rows(list(diary)); i++) {
            if (item(diary, i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("diary " + id + " not on the first page");
    }

    private static View rowView(DiaryPageActivity diary, int row) {
        return rowView(list(diary), row);
    }

    /** Me → 我的草稿, its drafts loaded */
    private static MyDraftPageActivity drafts(MainActivity main) {
        // The current activity is expected to be the Me tab, whose view starts the drafts screen.
        main.getCurrentActivity().findViewById(R.id.me_theme_view).performClick();
        MyDraftPageActivity drafts = App.started(MyDraftPageActivity.class, 5000);
        App.idleUntil("the drafts", () -> rows(draftList(drafts)) > 0, 20000);
        return drafts;
    }

    private static ListView draftList(MyDraftPageActivity drafts) {
        return ((PullToRefreshListView) drafts.findViewById(R.id.draft_fun_list_view)).getRefreshableView();
    }

    /** The grid cell of a draft (one row holds all drafts) */
    private static View draftCell(MyDraftPageActivity drafts, int id) {
        // All drafts sit as cells in the grid of row 0, so the search walks that grid's adapter by
        // PersonNote id.
        GridView cells = (GridView) rowView(draftList(drafts), 0).findViewById(R.id.note_item_list);
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            if (((PersonNote) cells.getAdapter().getItem(i)).getId() == id) {
                return cells.getAdapter().getView(i, null, cells);
            }
        }
        throw new AssertionError("draft " + id + " not listed");
    }

    /** The writing page that the app started, once its upload token and draft answers are in */
    private static WriteDiaryPageActivity writePage() {
        WriteDiaryPageActivity write = App.started(WriteDiaryPageActivity.class, 5000);
        final GridView grid = (GridView) write.findViewById(R.id.pic_list);
        // The grid gets an adapter only after the page's setup answers arrive; a non-empty grid
        // means at least the add cell is there.
        App.idleUntil("the photo grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000);
        return write;
    }

    private static void send(CommentPageActivity page, String text) {
        // The toast count is taken before sending, so any new toast ends the wait, even one with
        // the same text as the last.
        final int toasts = ShadowToast.shownToastCount();
        ((TextView) page.findViewById(R.id.comm_edit)).setText(text);
        page.findViewById(R.id.send_btn).performClick();
        App.idleUntil("the comment's answer", () -> ShadowToast.shownToastCount() > toasts, 20000);
    }

    private static void toast(String text) {
        // Waits until the latest toast has this text; if it already did, the wait ends at once.
        App.idleUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    private static boolean following(int userId, int personId) {
        return Backend.store().all("follows", "userId", userId).stream().anyMatch(f -> f.getIntValue("personId") == personId);
    }

    /**
     * Puts a photo on the device's MediaStore, taps the grid's "add" cell, picks the photo in ScanLocalPicsActivity,
     * which uploads it, and hands the picker's result back; answers the photo's upload key.
     */
    private static String pickPhoto(WriteDiaryPageActivity write) throws Exception {
        // A unique name under DCIM/Camera keeps each picked photo apart from photos left by
        // earlier calls.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + System.nanoTime() + ".png");
        photo.getParentFile().mkdirs();
        // A blank 64 by 48 RGB image is enough for the picker and the upload; its content is never
        // checked.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        DevicePhotos.show(photo);

        GridView grid = (GridView) write.findViewById(R.id.pic_list);
        // The add cell is always last: index 0 on an empty grid, index 1 with one photo.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        ScanLocalPicsActivity scan = App.started(ScanLocalPicsActivity.class, 5000);
        // The picker is expected to be asked for at most 5 photos.
        assertEquals(5, scan.getIntent().getIntExtra("maxNeedCounts", 0));
        GridView pics = (GridView) scan.findViewById(R.id.pic_list);
        pics.getAdapter().getView(0, null, pics).findViewById(R.id.thumb_pic).performClick();
        scan.findViewById(R.id.confrim_pic).performClick();
        // The picker finishes only after the upload answers, so finishing marks that the key in
        // the result exists.
        App.idleUntil("the upload", scan::isFinishing, 20000);
        Intent result = shadowOf(scan).getResultIntent();
        shadowOf(write).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), result);
        // The first entry of imageUrls is the upload key that the callers check in the store.
        return result.getStringArrayListExtra("imageUrls").get(0);
    }
}
