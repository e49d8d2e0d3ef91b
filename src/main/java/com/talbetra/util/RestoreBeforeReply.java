package com.talbetra.util;

import com.android.volley.VolleyError;

/**
 * 把请求的回调交给 listener；回复到达时先执行 restore，让 listener 读到发出这个请求时的状态
 * （比如点的是哪一行、做的是关注还是取消）。
 */
public class RestoreBeforeReply implements ISupportVolley<Object> {

    private final ISupportVolley<Object> listener;
    private final Runnable restore;

    public RestoreBeforeReply(ISupportVolley<Object> listener, Runnable restore) {
        this.listener = listener;
        this.restore = restore;
    }

    @Override
    public void requestStarted(String taskName) {
        listener.requestStarted(taskName);
    }

    @Override
    public void requestCompleted(String taskName, Object data) {
        restore.run();
        listener.requestCompleted(taskName, data);
    }

    @Override
    public void requestEndedWithError(String taskName, VolleyError error) {
        listener.requestEndedWithError(taskName, error);
    }
}
