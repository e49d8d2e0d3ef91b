// Stand-in for the QQ open SDK's QQToken (plain: no QQ app here)
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
