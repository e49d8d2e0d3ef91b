/*
 * Fills a pull-to-refresh list with five fixed strings through DateAdapter and then marks the
 * refresh as complete, so the list shows no loading state.
 */
package com.tordetra.activity;

import android.os.Bundle;

import com.talbetra.activity.BaseActivity;
import com.talbetra.qqs.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tordetra.adapter.DateAdapter;

import java.util.ArrayList;

public class DateActivity extends BaseActivity {
    DateAdapter dateAdapter;
    PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page_activity);
        dateAdapter = new DateAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setFocusable(false);
        listView.getRefreshableView().setAdapter(dateAdapter);
        ArrayList<String> list = new ArrayList<String>();
        list.add("one");
        list.add("twe");
        list.add("three");
        list.add("four");
        list.add("five");
        // The adapter is cleared before the strings are added, so the list shows only these five
        // entries.
        dateAdapter.clear();
        dateAdapter.addAll(list);
        dateAdapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

}
