package com.tordetra.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.activity.MainActivity;
import com.tordetra.bean.User;
import com.tordetra.contents.MySession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** What the tests and the start command share: the backend stand-in, the main looper, started screens, screenshots. */
public final class App {

    private App() {
    }

    /**
     * Starts the backend stand-in (once per JVM: it binds the fixed ports 443 and 80). Robolectric gives each distinct
     * configuration its own sandbox, which would start it again, so the tests keep the default configuration and the
     * start command (NATIVE graphics) runs in a JVM of its own.
     */
    public static void backend() {
        Backend.start();
    }

    /** Signs a seed user of the stand-in in, as LoginActivity does after a successful log-in (MySession.login). */
    public static void signIn(int userId) {
        com.alibaba.fastjson.JSONObject row = Backend.store().find("users", "id", userId);
        User user = new User();
        user.setUserId(userId);
        user.setUserName(row.getString("userName"));
        user.setToken(row.getString("token"));
        MySession.getInstance().login(user);
    }

    /** Runs the main looper (and lets network and timer threads work) until done holds; fails after ms. */
    public static void idleUntil(String what, Callable<Boolean> done, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(done.call())) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Waits for the next activity that the app starts, checks its class and creates it as Android would. */
    public static <T extends Activity> T started(final Class<T> cls, long ms) {
        final Intent[] next = new Intent[1];
        idleUntil(cls.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        }, ms);
        if (!cls.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + cls.getName());
        }
        T activity = Robolectric.buildActivity(cls, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until MainActivity's Home tab shows its channel strip; returns the channel names shown. */
    public static List<String> showHome(final MainActivity main) {
        idleUntil("the Home tab's channels", () -> channels(main).size() > 0, 20000);
        return channels(main);
    }

    private static List<String> channels(MainActivity main) {
        List<String> names = new ArrayList<String>();
        Activity home = main.getLocalActivityManager().getActivity("home");
        if (home != null && main.getTabHost().getCurrentTab() == 0) {
            LinearLayout strip = (LinearLayout) home.findViewById(R.id.hsv_content);
            for (int i = 0; i < strip.getChildCount(); i++) {
                // each channel is a RelativeLayout holding its name
                names.add(((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(0)).getText().toString());
            }
        }
        return names;
    }

    /** A finger put on a view near its top and dragged 300 px down, then lifted: the touch events a screen sends. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 310; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, 310, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into a PNG under target/ (needs NATIVE graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("backend.shots", "target"), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
