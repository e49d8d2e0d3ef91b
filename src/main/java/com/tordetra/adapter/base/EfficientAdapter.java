package com.tordetra.adapter.base;

import android.view.View;

/**
 * 由 EfficientRecyclerAdapter 实现；OnItemClickListener 是行点击的回调。
 */
public interface EfficientAdapter<T> {

    interface OnItemClickListener<T> {
        /**
         * @param position 被点击行在 RecyclerView 中的位置
         */
        void onItemClick(EfficientAdapter<T> adapter, View view, T object, int position);
    }
}
