package com.tordetra.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The start: StartActivity fetches the channels and moves on to MainActivity, whose tabs GoFirstAction switches. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheStandInsChannelsOnTheHomeTab() {
        App.backend();
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.started(MainActivity.class, 20000);

        List<String> expected = new ArrayList<String>();
        for (Object row : Backend.store().table("categories")) {
            expected.add(((JSONObject) row).getString("name"));
        }
        assertEquals(expected, App.showHome(main));
    }

    @Test
    public void goFirstActionSwitchesToTheSelectedTab() {
        App.backend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, main.getTabHost().getCurrentTab());

        main.sendBroadcast(new Intent("GoFirstAction").putExtra("select", 1));
        App.idleUntil("the Mall tab", () -> main.getTabHost().getCurrentTab() == 1, 5000);
        assertEquals(WelfareNewPageActivity.class, main.getCurrentActivity().getClass());
    }
}
