// Stand-in for the JPush SDK's JPushInterface (plain: no push service here)
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /** 没有推送服务可登记别名和标签，直接回报成功（code 0） */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        Log.i("JPush", "alias \"" + alias + "\" tags " + tags);
        if (callback != null) {
            // Called at once with 0; in JPush the answer comes later from its service.
            callback.gotResult(0, alias, tags);
        }
    }
}
