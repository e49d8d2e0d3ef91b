package com.talbetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 使用应用字体的 Button
 */
public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyTextView.applyFont(this);
    }
}
