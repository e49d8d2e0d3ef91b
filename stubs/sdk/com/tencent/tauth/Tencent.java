// Stand-in for the QQ open SDK's Tencent (plain: no QQ app here; sign-in and share answer as a user who cancels)
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** 从未登录成功，所以会话始终无效 */
    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        // 没有 QQ：按用户取消登录作答
        listener.onCancel();
    }

    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    /** 没有 QQ 界面返回结果，不处理 */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // 没有 QQ：按用户取消分享作答
        listener.onCancel();
    }
}
