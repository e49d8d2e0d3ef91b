// Stand-in for the Weibo SDK's IWeiboHandler (plain: no Weibo app here)
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
