// Stand-in for the RongCloud IM kit's RongIM (plain: no chat server here; connect reports an error)
package io.rong.imkit;

import android.content.Context;
import android.util.Log;

import io.rong.imlib.RongIMClient;

public class RongIM {

    private static final String TAG = "RongIM";

    private static final RongIM INSTANCE = new RongIM();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
    }

    /** 没有聊天服务器可连，回报连接错误 */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (callback != null) {
            callback.onError(RongIMClient.ErrorCode.RC_CONN_SERVER_UNAVAILABLE);
        }
    }

    public void disconnect() {
    }

    /**
     * Only logs here, where the RongCloud kit opens a customer-service chat screen.
     */
    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        Log.i(TAG, "startCustomerServiceChat " + customerServiceId + " " + title + ": no chat service here");
    }
}
