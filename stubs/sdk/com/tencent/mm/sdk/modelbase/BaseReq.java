// Stand-in for the WeChat SDK's BaseReq (plain: no WeChat app here)
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public String openId;
}
