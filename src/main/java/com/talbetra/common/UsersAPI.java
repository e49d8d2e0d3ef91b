/*
 * Fetches a Weibo user profile on a new thread by building the users/show query from the app key,
 * the token and the uid, then reports the raw response body or an error to the listener from that
 * background thread.
 */
package com.talbetra.common;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.talbetra.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微博用户接口：users/show 取用户信息
 */
public class UsersAPI {

    private static final String URL_USERS_SHOW = "https://api.weibo.com/2/users/show.json";

    private String mAppKey;
    private Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.mAppKey = appKey;
        this.mAccessToken = accessToken;
    }

    /**
     * 异步取用户信息，结果（JSON 字符串）回调 listener.onComplete
     */
    public void show(final long uid, final RequestListener listener) {
        // A new thread starts on every call, so listener callbacks run off the main thread and any
        // UI work in them has to be posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    // The key and token are URL-encoded; the uid is numeric and appended as is.
                    String url = URL_USERS_SHOW + "?source=" + URLEncoder.encode(mAppKey, "UTF-8")
                            + "&access_token=" + URLEncoder.encode(mAccessToken.getToken(), "UTF-8")
                            + "&uid=" + uid;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // getErrorStream can return null, which leaves the body empty.
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    String body = out.toString("UTF-8");
                    // On success the listener gets the body as JSON text; an error status wraps
                    // the body in a WeiboException instead.
                    if (code < 400) {
                        listener.onComplete(body);
                    } else {
                        listener.onWeiboException(new WeiboException(body));
                    }
                } catch (Exception e) {
                    // Any failure, such as a timeout or an encoding error, reaches the listener as
                    // a WeiboException holding the exception's text.
                    listener.onWeiboException(new WeiboException(e.toString()));
                } finally {
                    IOUtil.closeStream(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
