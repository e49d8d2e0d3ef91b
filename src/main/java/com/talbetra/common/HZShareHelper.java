/*
 * Singleton that registers the app with the Weibo share SDK on first use and sends combined text
 * and image posts through it. weiboShareAllInOne builds the message, reads any saved token from
 * AccessTokenKeeper, and passes it with a fresh AuthInfo to sendRequest. If that request goes
 * through authorization, the listener stores the returned token, so later shares reuse it.
 */
package com.talbetra.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.talbetra.qqs.R;

/**
 * 微博授权与分享
 */
public class HZShareHelper {

    /** 微博应用的 APP_KEY */
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /** 授权回调页 */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /** 授权范围 */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

    private static HZShareHelper instance;
    private Context mContext;
    private IWeiboShareAPI mWeiboShareAPI;

    private HZShareHelper(Context context) {
        mContext = context.getApplicationContext();
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, APP_KEY);
        // registerApp runs once, because the constructor runs only when getInstance finds no
        // instance yet.
        mWeiboShareAPI.registerApp();
    }

    public static synchronized HZShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HZShareHelper(context);
        }
        return instance;
    }

    public IWeiboShareAPI getWeiboShareAPI() {
        return mWeiboShareAPI;
    }

    public AuthInfo getAuthInfo() {
        // Builds a new AuthInfo on each call from the fixed key, redirect page and scope.
        return new AuthInfo(mContext, APP_KEY, REDIRECT_URL, SCOPE);
    }

    /**
     * 分享到微博：文字（带链接）和图片；没有授权时先授权
     */
    public void weiboShareAllInOne(final Activity activity, String text, String url, Bitmap bitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The link is appended after a space in the same text object, e.g. text "Hi" and url u
        // give "Hi u".
        textObject.text = text + " " + url;
        weiboMessage.textObject = textObject;
        // The image part is optional; a null bitmap sends text only.
        if (bitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // Empty string when nothing has been saved yet.
        String token = AccessTokenKeeper.readToken(mContext);
        mWeiboShareAPI.sendRequest(activity, request, getAuthInfo(), token, new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(values);
                // Overwrites the stored token, so the next call to this method passes the new one.
                AccessTokenKeeper.writeAccessToken(mContext, newToken);
            }

            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
