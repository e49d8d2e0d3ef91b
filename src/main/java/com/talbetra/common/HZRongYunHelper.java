/*
 * Process-wide singleton that holds the application context used to initialise the RongIM client.
 */
package com.talbetra.common;

import android.content.Context;

import com.tordetra.application.MyApplication;

import io.rong.imkit.RongIM;

/**
 * 融云客服的初始化
 */
public class HZRongYunHelper {

    private static HZRongYunHelper instance;
    private Context mContext;

    private HZRongYunHelper(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized HZRongYunHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HZRongYunHelper(context);
        }
        return instance;
    }

    /**
     * 只在主进程里初始化融云
     */
    public void initRongYun() {
        // The main process's name equals the package name, so init is skipped in any other process
        // this app runs.
        if (mContext.getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(mContext))) {
            RongIM.init(mContext);
        }
    }
}
