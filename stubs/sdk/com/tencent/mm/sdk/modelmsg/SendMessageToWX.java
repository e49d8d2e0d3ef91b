// Stand-in for the WeChat SDK's SendMessageToWX (plain: no WeChat app here)
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /** 0 会话，1 朋友圈 */
        public int scene;
    }
}
