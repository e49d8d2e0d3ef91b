// Stand-in for the QQ open SDK's UserInfo (plain: no QQ app here)
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // 没有登录的 QQ 帐号：按用户取消作答
        listener.onCancel();
    }
}
