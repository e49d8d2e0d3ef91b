/*
 * Checks the QR page that seed user 2 opens from the Me tab, and the invite address that page
 * shares. The test signs the user in, starts StartActivity and waits for MainActivity, then
 * switches to the Me tab and waits until the page shows the user's name before tapping the entry.
 * It asserts that the web view loaded the QR address carrying the user's token. It then opens the
 * share sheet and checks that its share_url carries the user's invite code. Last, it fetches that
 * address over HTTP and checks that the returned page routes /distributorQRCode and reads
 * inviteCode from the hash.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** The president's QR page from the Me tab: the page it opens and the invite address it shares. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void thePresidentSharesAnInvitePageWithTheInviteCode() throws Exception {
        // The backend must be running before signIn, because signIn reads user 2's row from
        // Backend.store().
        App.backend();
        App.signIn(2);
        // StartActivity moves on to MainActivity by itself; App.started polls for up to 20 s for
        // that start intent and builds the activity from it.
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.started(MainActivity.class, 20000);
        // Tab index 3 is the Me tab, and its content is the activity registered under "me".
        main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
        MyPageActivity me = (MyPageActivity) main.getLocalActivityManager().getActivity("me");
        String name = Backend.store().find("users", "id", 2).getString("userName");
        // Waiting for the user's name makes sure the Me page has its data before the tap that
        // follows.
        App.idleUntil("the Me tab", () -> name.equals(((TextView) me.findViewById(R.id.diary_item_name)).getText().toString()), 10000);
        me.findViewById(R.id.i_pres_msg_layout).performClick();
        QRCodeActivity qr = App.started(QRCodeActivity.class, 5000);
        // The web view has no id here, so it is taken as the container's first child.
        WebView web = (WebView) ((FrameLayout) qr.findViewById(R.id.fl_web_container)).getChildAt(0);
        // The token in the address is the one signIn copied from user 2's store row.
        assertEquals("http://m.app.example/native/index.html#/distributorQRCode?token=seed-token-2", shadowOf(web).getLastLoadedUrl());

        qr.findViewById(R.id.iv_share).performClick();
        // The sheet is added through the fragment manager and appears only after the main looper
        // runs, so the test idles until the tag can be found.
        App.idleUntil("the share sheet", () -> qr.getSupportFragmentManager().findFragmentByTag("shareDialogFragment") != null, 5000);
        DialogFragment sheet = (DialogFragment) qr.getSupportFragmentManager().findFragmentByTag("shareDialogFragment");
        String code = Backend.store().find("users", "id", 2).getString("userInviteCode");
        // This address differs from the loaded one: it has no native/index.html path, and it
        // carries inviteCode instead of token.
        String url = sheet.getArguments().getString("share_url");
        assertEquals("http://m.app.example/#/distributorQRCode?inviteCode=" + code, url);
        // the page at that address (the part after '#' stays in the browser) routes /distributorQRCode and shows inviteCode
        InputStream in = new URL(url).openConnection().getInputStream();
        // The body is decoded as UTF-8 so that the non-ASCII route title matches.
        String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        // The whole page is the assertion message, so a failure shows what the server returned.
        assertTrue(page, page.contains("\"/distributorQRCode\":{\"title\":\"我的邀请二维码\"")
                && page.contains("/[?&]inviteCode=([^&]*)/.exec(location.hash)"));
    }
}
