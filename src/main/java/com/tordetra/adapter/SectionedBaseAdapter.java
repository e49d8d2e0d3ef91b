/*
 * Flattens sections into one list in which each section is a header row followed by its items, and
 * converts a flat position into a section and an index within it. Subclasses supply counts, items,
 * ids and views per section, and the final overrides here route each flat position to them.
 * Headers get view type 0 and items get view type 1. Totals are recomputed by looping over the
 * sections on every call; nothing is cached.
 */
package com.tordetra.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表适配器：每组先是一行组头，再是该组的各行。
 * 子类按（组，组内位置）提供数据和视图，这里把列表的平铺位置换算成组和组内位置。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public SectionedBaseAdapter() {
        super();
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        // Example: two sections with 2 and 3 items give (2+1)+(3+1)=7 rows.
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // 每组多一行组头
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // A header row has no item, so null is returned instead of calling the subclass.
        if (inSection < 0) {
            return null;
        }
        return getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // Header rows get id -1.
        if (inSection < 0) {
            return -1;
        }
        return getItemId(section, inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Two types, header and item, so the list recycles header views only into headers and item
        // views only into items.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    public final boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    /**
     * 平铺位置所在的组。
     */
    public final int getSectionForPosition(int position) {
        // Walks the sections, giving each a span of count+1 rows. With counts 2 and 3, positions
        // 0–2 map to section 0 and positions 3–6 to section 1. A position past the end falls
        // through to section 0.
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return 0;
    }

    /**
     * 平铺位置在组内的位置；组头返回 -1。
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                // Subtracting one skips the header. With counts 2 and 3, position 3 gives -1 (the
                // header of section 1) and position 5 gives 1. Out-of-range positions return 0, so
                // isSectionHeader treats them as items.
                return position - start - 1;
            }
            start = end;
        }
        return 0;
    }
}
