package com.tordetra.start;

import static org.junit.Assert.assertTrue;

import com.tordetra.activity.MainActivity;
import com.tordetra.activity.StartActivity;
import com.tordetra.testsupport.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program as Android starts it, under Robolectric with the stand-ins: MyApplication, then StartActivity, which moves on
 * to MainActivity; the main looper runs until the Home tab shows, and a PNG of the screen is written under target/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        App.backend();
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.started(MainActivity.class, 20000);
        App.showHome(main);
        File png = App.screenshot(main, "main-screen");
        System.out.println("main screen: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
