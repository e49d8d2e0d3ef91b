/*
 * Stores the fields of a Weibo OAuth token in a private SharedPreferences file and reads the
 * access token string back for later share requests.
 */
package com.talbetra.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权令牌的保存（SharedPreferences）
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_PHONE_NUM = "phone_num";

    /**
     * 保存微博授权令牌
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        editor.putString(KEY_PHONE_NUM, token.getPhoneNum());
        // commit writes synchronously, so a readToken call right afterwards sees the new values.
        editor.commit();
    }

    /**
     * 读出保存的令牌，没有时为空字符串
     */
    public static String readToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Before any token has been written, this returns the empty default, which callers pass on
        // as the token.
        return pref.getString(KEY_ACCESS_TOKEN, "");
    }
}
