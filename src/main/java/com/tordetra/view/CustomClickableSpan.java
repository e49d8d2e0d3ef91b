/*
 * A ClickableSpan for link text inside a TextView. It draws in a colour resource with no
 * underline, and hands each tap to the MyClickListener set after construction, if there is one.
 */
package com.tordetra.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talbetra.qqs.R;

/**
 * 可点击的文字（协议链接），点击时回调 MyClickListener.start()。
 */
public class CustomClickableSpan extends ClickableSpan {

    private Context mContext;
    private MyClickListener mListener;

    public interface MyClickListener {
        void start();
    }

    public CustomClickableSpan(Context context) {
        this.mContext = context;
    }

    public void setMyClickListener(MyClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Runs on every redraw of the span, so the colour is read from resources each time and
        // mContext must not be null.
        ds.setColor(mContext.getResources().getColor(R.color.blue_258bd9));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.start();
        }
    }
}
