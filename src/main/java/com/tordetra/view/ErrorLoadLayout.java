/*
 * Shows one of two error panels over a host screen: a no-network panel with a retry button, or a
 * no-content panel. A host registers a callback with setErrorCallBack, then switches panels with
 * isNoNet, isNoContent, isNoGoods or isLoadBg, and a tap on retry goes to that callback.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.intaface.ErrorClickIntaface;

public class ErrorLoadLayout extends RelativeLayout implements View.OnClickListener{

    private RelativeLayout noNetLayout;
    private RelativeLayout noContentLayout;
    private Button againBtn;
    private TextView noContentTv;;
    private Context mContext;
    private ErrorClickIntaface clickBack;

    public ErrorLoadLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and looks up the child views, so the
     * panel-switching methods work on instances created from XML.
     */
    public ErrorLoadLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.error_load_layout, this);
        initView();
    }

    private void initView() {
        noNetLayout = (RelativeLayout)findViewById(R.id.no_net_layout);
        noContentLayout = (RelativeLayout)findViewById(R.id.no_content_layout);
        againBtn = (Button)findViewById(R.id.again_btn);
        againBtn.setOnClickListener(this);
        noContentTv = (TextView)findViewById(R.id.no_content_tv);
    }

    @Override
    public void onClick(View v) {
        // clickBack has no null check, so setErrorCallBack must run before the retry button can be
        // tapped.
        if(v==againBtn) {
            clickBack.chanceAgain();
        }
    }

    public void isNoNet() {
        noNetLayout.setVisibility(VISIBLE);
        noContentLayout.setVisibility(GONE);
    }

    public void isNoContent() {
        noNetLayout.setVisibility(GONE);
        noContentLayout.setVisibility(VISIBLE);
    }

    public void isNoGoods() {
        noNetLayout.setVisibility(GONE);
        noContentLayout.setVisibility(VISIBLE);
        // The new text stays after a later isNoContent, because isNoContent does not reset it.
        noContentTv.setText("Sorry! 购物车没有商品");
    }

    public void setErrorCallBack(ErrorClickIntaface clickCallBack) {
        clickBack = clickCallBack;
    }

    public void isLoadBg() {
        // INVISIBLE rather than GONE hides both panels but keeps their space in the layout.
        noNetLayout.setVisibility(INVISIBLE);
        noContentLayout.setVisibility(INVISIBLE);
    }
}
