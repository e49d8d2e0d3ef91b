// Stand-in for the Weibo SDK's BaseResponse (plain: no Weibo app here)
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** 0 成功，1 取消，2 失败 */
    public int errCode;
}
