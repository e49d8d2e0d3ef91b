package com.talbetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 使用应用字体的 EditText
 */
public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyTextView.applyFont(this);
    }
}
