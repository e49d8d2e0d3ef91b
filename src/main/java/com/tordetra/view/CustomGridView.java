/*
 * Adds only the XML constructor to MyGridView, so all measuring and drawing come from MyGridView.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talbetra.view.MyGridView;

/**
 * 按内容撑开全部高度的 GridView，同 MyGridView
 */
public class CustomGridView extends MyGridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
