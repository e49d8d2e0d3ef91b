/*
 * Shows a guide_activity layout in each list row, holding a ViewPager with a CirclePageIndicator.
 * Every bind builds a fresh GuideAdapter over the paths array and attaches it.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talbetra.adapter.BaseListAdapter;
import com.talbetra.qqs.R;
import com.talbetra.view.CirclePageIndicator;

public class DateAdapter extends BaseListAdapter<String> {

    private Context mContext;
    private int[] paths = {};

    public DateAdapter(Context context) {
        super(context);
        this.mContext = context;

        setItemViewResource(R.layout.guide_activity);
    }

    @Override
    protected View createViewWithResource(int position, View convertView, ViewGroup parent, int resource) {
        View view = convertView;
        if (view == null) {
            view = getInflater().inflate(resource, parent, false);
        }

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.guide_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.guide_indicator);
        // paths starts empty and nothing in this class fills it, so every row's pager gets the
        // same empty source.
        GuideAdapter paperAdapter = new GuideAdapter(paths, mContext);
        // The pager receives its adapter before the indicator is bound, so the indicator attaches
        // to a pager that already has one.
        viewPager.setAdapter(paperAdapter);
        indicator.setViewPager(viewPager);

        return view;
    }
}
