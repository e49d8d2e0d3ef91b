/*
 * A plain TextView subclass with only the XML-inflation constructor; it adds no behaviour.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图文详情文本
 */
public class RichText extends TextView {

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
