// Stand-in for the WeChat SDK's IWXAPI implementation (plain: no WeChat app here)
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 本机没有微信：未安装、不支持 API，请求发不出去；
 * 回到回调页时（handleIntent）按用户取消作答。
 */
class WXApiImpl implements IWXAPI {

    @Override
    public boolean registerApp(String appId) {
        // 没有微信可登记
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // 没有微信可接收请求
        return false;
    }

    /**
     * Unlike the WeChat SDK, which parses the intent, this ignores it, always reports a user
     * cancel and returns true.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp = new BaseResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        handler.onResp(resp);
        return true;
    }
}
