/*
 * Keeps an adapter's rows in its own list along with one row layout id, and answers count, item
 * and id from that list. Building each row is left to the subclass, which receives the layout id
 * set through setItemViewResource.
 */
package com.talbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类：保存数据和行布局，getView 交给子类的 createViewWithResource。
 * clear/addAll 不刷新，调用者随后自己 notifyDataSetChanged()。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Stays 0 until setItemViewResource is called, and is passed to createViewWithResource
     * unchanged.
     */
    private int mResource;
    private List<T> mItems = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * 设置行布局
     */
    public void setItemViewResource(int resource) {
        this.mResource = resource;
    }

    public void clear() {
        mItems.clear();
    }

    public void addAll(Collection<? extends T> items) {
        mItems.addAll(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list is cleared or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewWithResource(position, convertView, parent, mResource);
    }

    /**
     * 创建或复用一行
     */
    protected abstract View createViewWithResource(int position, View convertView, ViewGroup parent, int resource);
}
