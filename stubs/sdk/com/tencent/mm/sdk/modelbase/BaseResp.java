// Stand-in for the WeChat SDK's BaseResp (plain: no WeChat app here)
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;

    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
        public static final int ERR_UNSUPPORT = -5;
    }
}
