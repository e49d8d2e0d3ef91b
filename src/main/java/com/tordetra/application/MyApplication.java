/*
 * Runs once per app process at startup and prepares shared state: it binds the MySession singleton
 * to the default SharedPreferences, makes sure a local UUID exists, starts JPush with debug output
 * off, and stores the main thread, its id, handler and looper in static fields. It then publishes
 * itself as the static instance, loads a font from assets and starts HZRongYunHelper. Each static
 * getter returns null or 0 until onCreate has reached the matching assignment.
 */
package com.tordetra.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.talbetra.common.HZRongYunHelper;
import com.tordetra.contents.MySession;

import java.util.UUID;

public class MyApplication extends Application {
    private Typeface typeface;
    private static MyApplication _instance;
    private MySession session;
    private static final String TAG = "JPush";

    @Override
    public void onCreate() {
        Log.d(TAG, "[MyApplication] onCreate");
        super.onCreate();
        MultiDex.install(this);

        //初始化单例类
        if (session == null) {
            session=MySession.getInstance();
            session.initialize(PreferenceManager.getDefaultSharedPreferences(this));
        }
        //初始化一个本地用户UUID
        String uuid = session.getLocalUUID();
        // A null or empty stored value gets a fresh random UUID, which is passed to setLocalUUID.
        // A non-empty value is kept as it is, so the same id is used on each launch that finds it.
        if (uuid == null || "".equals(uuid)) {
            //生成一个UUID，记录
            uuid = UUID.randomUUID().toString();
            session.setLocalUUID(uuid);

        }

        // JPush is started with the application context before any push use, and its debug output
        // is then turned off.
        JPushInterface.init(this);

        JPushInterface.setDebugMode(false);

        //获取主线程
        mMainThread=Thread.currentThread();
        //获取主线程的id
        mMainThreadId=android.os.Process.myTid();
        //获取主线程的handler
        mMainThreadHandler=new Handler();
        //获取主线程的looper
        mMainThreadLooper=getMainLooper();

        // Until this line getInstace() returns null. The font load and the HZRongYunHelper call
        // below both read _instance, so they must stay after this assignment.
        _instance = this;
        //加载字体
        typeface=Typeface.createFromAsset(_instance.getAssets(),"font/fzltxhjw.TTF");
        //初始化融云客户端
        HZRongYunHelper.getInstance(_instance).initRongYun();
    }

    public static MyApplication getInstace() {
        return _instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Matches the current pid against the running-process list and returns that entry's
     * processName. If no entry has the pid, the loop ends and null is returned.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Static fields written only in onCreate. Their getters return null, or 0 for the id, if
     * called earlier.
     */
    private static Thread mMainThread;
    private static long mMainThreadId;
    private static Handler mMainThreadHandler;
    private static Looper mMainThreadLooper;

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static long getMainThreadId() {
        return mMainThreadId;
    }

    // Not getMainThreadHandler(): the framework the build compiles against (SDK 35) has an instance method of
    // that name in Context, and a static method may not hide it.
    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }


}
