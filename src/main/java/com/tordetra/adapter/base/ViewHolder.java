/*
 * Row cache for CommonAdapter. The first bind inflates the layout and stores the holder in the
 * root view's tag. Later binds of a recycled view take the holder back from the tag and update its
 * position. Child views are found once per id and kept in a sparse array.
 */
package com.tordetra.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行控件缓存：一行一个，保存在 convertView 的 tag 里。
 */
public class ViewHolder {

    private final SparseArray<View> mViews;
    private View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get depends on this tag: any convertView passed in must come from this class, or the
        // cast fails.
        mConvertView.setTag(this);
    }

    /**
     * 取得 convertView 对应的 ViewHolder，没有时新建一行
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A reused holder keeps its cached child views and only changes its position.
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 按 id 取控件（带缓存）
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置 TextView 的文字
     */
    public ViewHolder setText(int viewId, String text) {
        // The id must name a TextView, because getView's unchecked cast only fails at this
        // assignment.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
