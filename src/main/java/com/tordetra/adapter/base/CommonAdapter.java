/*
 * Base list adapter that keeps its items in a list, reuses rows through ViewHolder and passes each
 * row with its item to the subclass's convert. add with a list swaps that list in. add with one
 * item appends to the current list, so after a swap the caller's list grows as well.
 */
package com.tordetra.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类只实现 convert。
 * add(List) 直接使用调用者的列表（不复制），之后调用者和适配器共用同一个列表。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Starts empty, so getCount is 0 before any add. add(List) replaces it wholesale and must not
     * be given null, since getCount calls size on it.
     */
    protected List<T> mDatas = new ArrayList<T>();
    private final int mLayoutId;

    public CommonAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    /**
     * 使用调用者的列表作为数据并刷新
     */
    public void add(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 添加一条并刷新
     */
    public void add(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    /**
     * 移除一条（调用者自己刷新）
     */
    public void remove(T item) {
        mDatas.remove(item);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get inflates the layout on first use and otherwise reuses the holder stored
        // on convertView.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
