/*
 * Shows city names in a list of single-text rows, putting each AddsCity name into the adds_name
 * view.
 */
package com.tordetra.adapter;

import android.content.Context;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.tordetra.bean.AddsCity;

/**
 * 城市适配器
 */
public class AddsCitysAdapter extends SingleTypeAdapter<AddsCity> {
    private Context mContext;


    public AddsCitysAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.mContext = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{R.id.adds_name};
    }

    @Override
    protected void update(int position, AddsCity item) {
        // adds_name is the only child id listed, so index 0 is the one text field set for each
        // row.
        updater.textView(0).setText(item.getName());
    }
}
