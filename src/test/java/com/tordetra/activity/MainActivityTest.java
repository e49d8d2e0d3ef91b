/*
 * Robolectric tests that run StartActivity into MainActivity and compare the home tab's channel
 * names with the Backend's "categories" rows. The same start is also run with the Backend stopped,
 * and with no active network, where the channel string saved through MySession is read back
 * instead. startOffline clears the ConnectivityManager's active network before StartActivity is
 * built, so each test that calls it takes the offline branch. The last test bypasses the start,
 * sends the "GoFirstAction" broadcast with a "select" extra and polls until the tab host moves.
 */
package com.tordetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.talbetra.qqs.R;
import com.tordetra.contents.MySession;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/**
 * The start: StartActivity fetches the channels (offline: reads the cached ones) and moves on to MainActivity, whose tabs
 * GoFirstAction switches.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheStandInsChannelsOnTheHomeTab() {
        App.backend();
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.started(MainActivity.class, 20000);

        List<String> expected = new ArrayList<String>();
        // Names are collected in table order, so the home tab must show the channels in the same
        // order as the rows, not only the same set.
        for (Object row : Backend.store().table("categories")) {
            expected.add(((JSONObject) row).getString("name"));
        }
        assertEquals(expected, App.showHome(main));
    }

    @Test
    public void whenTheChannelRequestFailsTheStartStillOpensTheMainScreen() {
        App.backend();
        // online, but nothing answers: the home content request ends with an error
        Backend.stop();
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            MainActivity main = App.started(MainActivity.class, 20000);
            assertEquals(HomePageActivity.class, main.getCurrentActivity().getClass());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void offlineTheStartReadsTheCachedChannels() {
        App.backend();
        // Entries are separated by commas and each holds three &-separated fields, the second
        // being the name; for example "7&缓存频道&0" gives the tab "缓存频道". The trailing comma must not
        // add a third tab.
        MySession.getInstance().setHomeTabs("7&缓存频道&0,8&离线好物&1,");
        MainActivity main = startOffline();
        assertEquals(Arrays.asList("缓存频道", "离线好物"), App.showHome(main));
    }

    @Test
    public void offlineWithNoCachedChannelsTheHomeTabOpensEmpty() {
        App.backend();
        MainActivity main = startOffline();
        Activity home = main.getCurrentActivity();
        assertEquals(HomePageActivity.class, home.getClass());
        // An empty hsv_content means no channel views were built, although the home activity
        // itself still opened.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.hsv_content)).getChildCount());
    }

    @Test
    public void aChannelNamedWithACommaAndAnAmpersandStartsOnlineAndThenOffline() {
        App.backend();
        JSONObject food = Backend.store().find("categories", "id", 1);
        String name = food.getString("name");
        // The name holds both separators of the cached format, so the offline start must rebuild
        // exactly the list the online start showed. The store row is changed in place, hence the
        // restore in finally.
        food.put("name", "美食, 饮品&甜点");
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            List<String> online = App.showHome(App.started(MainActivity.class, 20000));
            assertTrue(online.contains("美食, 饮品&甜点"));
            assertEquals(online, App.showHome(startOffline()));
        } finally {
            food.put("name", name);
        }
    }

    private static MainActivity startOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the start see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StartActivity.class).setup();
        return App.started(MainActivity.class, 20000);
    }

    @Test
    public void goFirstActionSwitchesToTheSelectedTab() {
        App.backend();
        // MainActivity is built directly here, without StartActivity, and opens on tab 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.getTabHost().getCurrentTab());

        main.sendBroadcast(new Intent("GoFirstAction").putExtra("select", 1));
        // The broadcast is handled asynchronously, so the test polls the current tab instead of
        // asserting at once.
        App.idleUntil("the Mall tab", () -> main.getTabHost().getCurrentTab() == 1, 5000);
        assertEquals(WelfareNewPageActivity.class, main.getCurrentActivity().getClass());
    }
}
