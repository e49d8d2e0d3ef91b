/*
 * Header row for a content module that shows its name and subtitle, with colors and background
 * picked from showStyle. "default" uses dark and grey text on white, and "black" uses yellow and
 * white text on black.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.bean.ContentModuleModel;

public class CustomHeadView extends RelativeLayout {
    private Context mContext;
    private TextView mTextView1;
    private TextView mTextView2;
    private RelativeLayout mRelativeLayout;

    public CustomHeadView(Context context) {
        this(context, null);
    }

    public CustomHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout is inflated into this view before initView looks up
     * the two titles and the background.
     */
    public CustomHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.headview_welfare, this);
        initView();
    }

    private void initView() {
        mTextView1 = (TextView) findViewById(R.id.tv_title_1);
        mTextView2 = (TextView) findViewById(R.id.tv_title_2);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_bg);
    }

    /**
     * A null module or an unmatched showStyle leaves the texts and colors untouched, so a reused
     * header keeps its previous content. Both branches set the name and subtitle; only the colors
     * differ.
     */
    public void build(ContentModuleModel.ModulesEntity module) {
        if (module != null) {
            String showStyle = module.getShowStyle();
            if ("default".equals(showStyle)) {
                mTextView1.setTextColor(mContext.getResources().getColor(R.color.black_333333));
                mTextView1.setText(module.getName());
                mTextView2.setTextColor(mContext.getResources().getColor(R.color.grey_666666));
                mTextView2.setText(module.getSubtitle());
                mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else if ("black".equals(showStyle)) {
                mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                mTextView1.setTextColor(mContext.getResources().getColor(R.color.yellow_ffde00));
                mTextView1.setText(module.getName());
                mTextView2.setTextColor(mContext.getResources().getColor(R.color.white));
                mTextView2.setText(module.getSubtitle());
            }
        }
    }
}
