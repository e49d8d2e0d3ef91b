/*
 * Tests PersonPageActivity under Robolectric with MyPageActivityTest's helpers and Backend's store
 * and request log. Tests seed users, notes and favourites, open the page by person id alone, and
 * wait for the list to fill. Paging is triggered by replaying the list's own scroll callbacks as
 * if it reached its end, and refresh by App.pullDown. A group of tests opens an id no user has and
 * checks that taps made before any profile loads send no request and change no view.
 */
package com.tordetra.activity;

import static com.tordetra.activity.MyPageActivityTest.call;
import static com.tordetra.activity.MyPageActivityTest.item;
import static com.tordetra.activity.MyPageActivityTest.newUser;
import static com.tordetra.activity.MyPageActivityTest.publish;
import static com.tordetra.activity.MyPageActivityTest.rows;
import static com.tordetra.activity.MyPageActivityTest.waitText;
import static com.tordetra.activity.MyPageActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talbetra.qqs.R;
import com.tordetra.bean.PersonCollNoteData;
import com.tordetra.bean.PersonNoteData;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The profile page opened for a person id: its paged lists, pull-down refresh, and taps before the profile loads. */
@RunWith(RobolectricTestRunner.class)
public class PersonPageActivityTest {

    private static PersonPageActivity open(int personId) {
        // Only personId is passed; this page takes no showView or startType extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonPageActivity.class).putExtra("personId", personId);
        return Robolectric.buildActivity(PersonPageActivity.class, i).setup().get();
    }

    /** A person id the stand-in does not know: the profile request answers "用户不存在". */
    private static PersonPageActivity unloadedProfile() {
        App.signIn(newUser());
        // Waiting for the toast ensures the failed profile request has finished before the caller
        // taps anything.
        PersonPageActivity page = open(Integer.MAX_VALUE);
        waitToast("用户不存在");
        return page;
    }

    /** Scrolls the list to its end and lets it come to rest, as a finger does. */
    private static void scrollToEnd(PersonPageActivity page) {
        // Calls the PullToRefreshListView's scroll callbacks instead of moving the list: onScroll
        // with first visible 0 and a visible count equal to the total marks the last item as
        // visible, and SCROLL_STATE_IDLE then lets the listener act on reaching the end.
        PullToRefreshListView refresh = (PullToRefreshListView) page.findViewById(R.id.person_fun_list_view);
        ListView list = refresh.getRefreshableView();
        refresh.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static ListView list(PersonPageActivity page) {
        // Unwraps person_fun_list_view into its inner ListView.
        return MyPageActivityTest.list(page, R.id.person_fun_list_view);
    }

    private static boolean logged(int from, String what) {
        // Only log lines from index from onward are searched, so requests sent during setup cannot
        // match.
        return Backend.logLines().subList(from, Backend.logLines().size()).stream().anyMatch(l -> l.contains(what));
    }

    @Test
    public void aSecondPageOfNotesShowsEachNoteOnce() {
        int he = newUser();
        // The first wait expects ten notes, so eleven notes leave exactly one for the second page.
        for (int n = 0; n < 11; n++) {
            publish(he, "note" + n);
        }
        App.signIn(newUser());
        PersonPageActivity page = open(he);
        ListView list = list(page);
        // All notes live in one list row's PersonNoteData, so a page grows that row's note list;
        // rows must stay at 1 after the second page.
        App.idleUntil("his first ten notes", () -> rows(list) == 1
                && ((PersonNoteData) item(list, 0)).getNotes().size() == 10, 10000);

        scrollToEnd(page);
        App.idleUntil("his eleventh note", () -> ((PersonNoteData) item(list, 0)).getNotes().size() == 11, 10000);
        assertEquals(1, rows(list));
    }

    @Test
    public void aSecondPageOfFavouriteNotesShowsEachOnce() {
        int author = newUser();
        int he = newUser();
        for (int n = 0; n < 11; n++) {
            // Each favourite points at a fresh note of the author's, which gives him 11
            // favourites.
            call("/favorite.html?op=add&type=4&dataId=" + publish(author, "note" + n) + "&userId=" + he);
        }
        App.signIn(newUser());
        PersonPageActivity page = open(he);
        // The fan count shows once the profile has loaded, and the menu is only opened after that.
        waitText(page, R.id.person_fans, "0粉丝");
        page.findViewById(R.id.person_allow_icon).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.coll_btn).performClick();
        ListView list = list(page);
        // The instanceof check skips the moment when the row still holds published-note data from
        // before the switch.
        App.idleUntil("his first ten favourites", () -> rows(list) == 1 && item(list, 0) instanceof PersonCollNoteData
                && ((PersonCollNoteData) item(list, 0)).getFavorites().size() == 10, 10000);

        scrollToEnd(page);
        App.idleUntil("his eleventh favourite",
                () -> ((PersonCollNoteData) item(list, 0)).getFavorites().size() == 11, 10000);
        // The second page is appended inside the same row, not added as another row.
        assertEquals(1, rows(list));
    }

    @Test
    public void aPullDownOnAPersonWithNothingPublishedEndsTheRefresh() {
        int he = newUser();
        App.signIn(newUser());
        PersonPageActivity page = open(he);
        waitText(page, R.id.person_fans, "0粉丝");
        ListView list = list(page);
        // the list's first header holds the refresh indicator
        View indicator = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        int from = Backend.logLines().size();

        App.pullDown(page.findViewById(R.id.person_fun_list_view));
        // The pull sends space_note_list.html; even with nothing in the answer, the indicator must
        // end up GONE and no rows may appear.
        App.idleUntil("the refresh's request", () -> logged(from, "space_note_list.html"), 10000);
        App.idleUntil("the refresh indicator gone", () -> indicator.getVisibility() == View.GONE, 10000);
        assertEquals(0, rows(list));
    }

    @Test
    public void theBackKeyBeforeTheProfileLoadsFinishesThePage() {
        PersonPageActivity page = unloadedProfile();
        // With no profile loaded, a single back key down is enough to finish the page.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFollowTapBeforeTheProfileLoadsDoesNothing() {
        PersonPageActivity page = unloadedProfile();
        int from = Backend.logLines().size();
        // The main looper is idled after the tap so that posted work runs before the log is
        // checked.
        page.findViewById(R.id.item_follow).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(logged(from, "follow_user.html"));
    }

    @Test
    public void aShareTapBeforeTheProfileLoadsDoesNothing() {
        PersonPageActivity page = unloadedProfile();
        page.findViewById(R.id.go_share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag("shareDialogFragment"));
    }

    @Test
    public void choosingFavouritesBeforeTheProfileLoadsDoesNothing() {
        PersonPageActivity page = unloadedProfile();
        // Picking favourites before load must leave the header at "TA发布的", the published view.
        page.findViewById(R.id.person_allow_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.coll_btn).performClick();
        assertEquals("TA发布的", MyPageActivityTest.text(page, R.id.person_show_tv));
    }
}
