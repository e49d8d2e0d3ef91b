/*
 * Adds only the XML constructor to MyListView, so all measuring and drawing come from MyListView.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talbetra.view.MyListView;

/**
 * 按内容撑开全部高度的 ListView，同 MyListView
 */
public class CustomListView extends MyListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
