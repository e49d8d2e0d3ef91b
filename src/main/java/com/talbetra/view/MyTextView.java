package com.talbetra.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tordetra.application.MyApplication;

/**
 * 使用应用字体的 TextView
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    /**
     * 设置应用字体（MyApplication 加载的 font/fzltxhjw.TTF），字体未加载时保持系统字体。
     * MyEditText、MyButton 也用它。
     */
    static void applyFont(TextView view) {
        MyApplication app = MyApplication.getInstace();
        Typeface typeface = app == null ? null : app.getTypeface();
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
