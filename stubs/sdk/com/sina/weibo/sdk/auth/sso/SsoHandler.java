// Stand-in for the Weibo SDK's SsoHandler (plain: no Weibo app here; sign-in answers as a user who cancels)
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        // 没有微博：按用户取消授权作答
        listener.onCancel();
    }

    /** 没有微博界面返回结果，不处理 */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
