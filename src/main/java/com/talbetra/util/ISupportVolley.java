package com.talbetra.util;

import com.android.volley.VolleyError;

/**
 * 网络请求的回调，VolleyRequest 在请求开始、完成和出错时调用。
 */
public interface ISupportVolley<T> {

    /**
     * 请求加入队列之前调用
     */
    void requestStarted(String taskName);

    /**
     * 请求成功，返回内容（字符串）
     */
    void requestCompleted(String taskName, T data);

    /**
     * 请求出错
     */
    void requestEndedWithError(String taskName, VolleyError error);
}
