/*
 * Adapter for lists whose rows all share one layout. When a row is first inflated, it looks up the
 * child views named by getChildViewIds and caches them as an array in the row's tag; when a row is
 * reused, it reads that array back. Before each call to update, the shared updater is pointed at
 * the current row's array, so the index a subclass passes to textView, imageView or view is a
 * position in the id array.
 */
package com.talbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的适配器：子类在 getChildViewIds() 里给出行内控件的 id，
 * 在 update() 里通过 updater 按下标取控件并填充。
 */
public abstract class SingleTypeAdapter<V> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layout;
    private List<V> items = new ArrayList<V>();

    /**
     * 当前正在填充的行的控件
     */
    protected final ViewUpdater updater = new ViewUpdater();

    public SingleTypeAdapter(Context context, int layoutResourceId) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layoutResourceId;
    }

    /**
     * 替换全部数据
     */
    public void setItems(List<V> items) {
        // The list is kept as the reference given, and getCount reads it directly, so callers
        // still call notifyDataSetChanged after replacing it.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public V getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 行内控件的 id，下标即 updater.textView/imageView/view 的参数
     */
    protected abstract int[] getChildViewIds();

    /**
     * 用 updater 填充一行
     */
    protected abstract void update(int position, V item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View[] children;
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            int[] ids = getChildViewIds();
            children = new View[ids.length];
            for (int i = 0; i < ids.length; i++) {
                children[i] = convertView.findViewById(ids[i]);
            }
            // Keeping the array in the tag is what lets recycled rows skip findViewById.
            convertView.setTag(children);
        } else {
            children = (View[]) convertView.getTag();
        }
        // One updater serves every row, so the controls it returns belong to this row only during
        // the update call that follows.
        updater.children = children;
        update(position, getItem(position));
        return convertView;
    }

    /**
     * 按下标取当前行的控件
     */
    public static class ViewUpdater {
        private View[] children;

        public TextView textView(int childViewIndex) {
            return (TextView) children[childViewIndex];
        }

        public ImageView imageView(int childViewIndex) {
            return (ImageView) children[childViewIndex];
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T view(int childViewIndex) {
            return (T) children[childViewIndex];
        }
    }
}
