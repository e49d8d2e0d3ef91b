/*
 * Wraps an inflated layout whose inner LinearLayout holds a list of type option views; callers add
 * and read those children through this class instead of through the view's own child methods.
 */
package com.tordetra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordetra.bean.HomeTab;

/**
 * 选择类型视图
 */
public class TypeLinearLayout extends LinearLayout {

    Context mContext;

    private MyTextView nameTv;
    private LinearLayout typesLayout;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView icon;
    private boolean isLongSelect = false;
    private HomeTab homeTab;

    public TypeLinearLayout(final Context context) {
        super(context);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.type_linear_layout, this);
        initView();
    }

    private void initView() {
        typesLayout = (LinearLayout)findViewById(R.id.type_ly);
    }

    /**
     * Children go into the inner type_ly container, not directly into this view.
     */
    public void addChildView(View view) {
        typesLayout.addView(view);
    }

    /**
     * Counts the inner container's children, unlike getChildCount, which counts only this view's
     * direct children from the inflated layout.
     */
    public int getChildsCount() {
        return typesLayout.getChildCount();
    }

    public View getChildIndex(int i) {
        return typesLayout.getChildAt(i);
    }
}
