/*
 * Subclasses supply a layout id and two hooks, and onCreateView fixes their order, so initViews
 * runs only once rootView exists and bindData runs after the views are found. The class also
 * stands as the click listener for its subclasses, leaving onClick for each of them to write.
 */
package com.tordetra.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 模板：onCreateView 加载 getLayoutId() 的布局，然后依次调用 initViews() 和 bindData()。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only in onCreateView, so it is null before then and bindView must not be called earlier.
     */
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself; adding it here as well would give the view a second parent.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        bindData();
        // The same view the hooks just filled is handed back to the fragment system.
        return rootView;
    }

    /**
     * 页面布局
     */
    protected abstract int getLayoutId();

    /**
     * 找控件
     */
    protected abstract void initViews();

    /**
     * 填充数据
     */
    public abstract void bindData();

    /**
     * Unchecked cast to whatever type the caller assigns the result to, so a wrong type fails with
     * ClassCastException at that assignment, and an id missing from the layout gives null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T bindView(int id) {
        return (T) rootView.findViewById(id);
    }
}
