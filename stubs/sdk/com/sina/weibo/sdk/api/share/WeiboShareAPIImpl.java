// Stand-in for the Weibo SDK's IWeiboShareAPI implementation (plain: no Weibo app here)
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * 本机没有微博：未安装，分享请求发不出去；
 * 回到分享页时（handleWeiboResponse）按用户取消作答。
 */
class WeiboShareAPIImpl implements IWeiboShareAPI {

    /** 分享结果：用户取消 */
    private static final int ERR_CANCEL = 1;

    @Override
    public boolean registerApp() {
        // 没有微博可登记
        return false;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.errCode = ERR_CANCEL;
        // Reports a cancel without reading the intent; the Weibo SDK takes the result from the
        // intent's extras.
        response.onResponse(baseResponse);
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener listener) {
        // 没有微博，也没有网页授权：按用户取消作答
        if (listener != null) {
            listener.onCancel();
        }
        return false;
    }
}
