/*
 * Shows province names in a list of single-text rows, putting each AddsProvince name into the
 * adds_name view.
 */
package com.tordetra.adapter;

import android.content.Context;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.tordetra.bean.AddsProvince;

/**
 * 省份适配器
 */
public class AddsProvincesAdapter extends SingleTypeAdapter<AddsProvince> {
    private Context mContext;


    public AddsProvincesAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.mContext = context;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[]{R.id.adds_name};
    }

    @Override
    protected void update(int position, AddsProvince item) {
        // adds_name is the only child id listed, so index 0 is the one text field set for each
        // row.
        updater.textView(0).setText(item.getName());
    }
}
