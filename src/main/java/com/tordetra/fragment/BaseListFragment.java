/*
 * Base fragment for pull-to-refresh list screens. onCreateView inflates the shared list layout,
 * finds the PullToRefreshListView, lets a subclass adjust it through initListView, and then
 * registers the fragment itself as the refresh listener, so each subclass only has to supply
 * onRefresh.
 */
package com.tordetra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbetra.qqs.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class BaseListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>
{

    LayoutInflater mInflater;
    protected View view;
    // 承载数据的容器
    protected PullToRefreshListView orderListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        view = inflater.inflate(R.layout.pull_listview, null);
        orderListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        // Runs before the refresh listener is set, so setup done here happens before any refresh
        // callback can fire.
        initListView();
        orderListView.setOnRefreshListener(this);
        return view;
    }

	/**
	 * 初始化ListView，子类可重写
	 */
    protected void initListView()
    {
    }
}
