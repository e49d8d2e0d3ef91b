package com.tordetra.testsupport;

import android.app.ActivityManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.List;

/**
 * Robolectric forgets the app's own process after the first test of a JVM (getRunningAppProcesses answers null);
 * on a device the list always holds it, and MyApplication looks itself up there.
 */
@Implements(ActivityManager.class)
public class OwnProcess extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        if (processes != null) {
            return processes;
        }
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.pid = Process.myPid();
        own.processName = RuntimeEnvironment.getApplication().getPackageName();
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return Collections.singletonList(own);
    }
}
