// Stand-in for the Weibo SDK's Oauth2AccessToken (plain: no Weibo app here)
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String uid = "";
    private String token = "";
    private String phoneNum = "";
    private long expiresTime;

    /** 从授权结果 Bundle 中解析 uid、access_token、expires_in（秒）、phone_num */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Unlike the Weibo SDK, which also reads refresh_token from the bundle, this stub ignores
        // that key and keeps no refresh token.
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.uid = valueOf(bundle.getString("uid"));
        accessToken.token = valueOf(bundle.getString("access_token"));
        accessToken.phoneNum = valueOf(bundle.getString("phone_num"));
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return accessToken;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
