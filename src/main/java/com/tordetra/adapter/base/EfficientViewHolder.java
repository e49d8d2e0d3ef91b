/*
 * Base row holder for the reflective adapter. Subclasses fill the row in updateView and look up
 * child views through a per-holder cache keyed by id.
 */
package com.tordetra.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * EfficientRecyclerAdapter 的行：子类必须有 (View) 构造方法，adapter 通过反射创建。
 */
public abstract class EfficientViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Lives as long as the holder, which is reused across binds, so each id found is searched for
     * only once.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();

    public EfficientViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 填充这一行
     */
    protected abstract void updateView(Context context, T object);

    /**
     * 按 id 找行内控件（带缓存）
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findViewByIdEfficient(int id) {
        View view = mViews.get(id);
        if (view == null) {
            // A lookup that finds nothing stores null, so the next call for that id searches
            // again.
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }
}
