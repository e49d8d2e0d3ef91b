/*
 * Adds only the XML constructor to CircleImageView, so all its drawing comes from CircleImageView.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talbetra.view.CircleImageView;

/**
 * 圆形图片，同 CircleImageView
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
