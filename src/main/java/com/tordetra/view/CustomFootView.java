/*
 * Footer row for a content module that restyles and labels itself from the module's showStyle.
 * "default" gives a white background, dark text and one arrow image, while "black" gives a black
 * background, white text and another image. Both label the row 查看更多 followed by the module name.
 */
package com.tordetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetra.qqs.R;
import com.tordetra.bean.ContentModuleModel;

public class CustomFootView  extends RelativeLayout {
    private Context mContext;
    private TextView mTextView;
    private ImageView mImageView;
    private RelativeLayout mRelativeLayout;

    public CustomFootView(Context context)
    {
        this(context, null);
    }

    public CustomFootView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The layout is inflated into this view before initView looks up
     * its children.
     */
    public CustomFootView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.footview_welfare, this);
        initView();
    }

    private void initView()
    {
        mTextView = (TextView) findViewById(R.id.tv_more);
        mImageView = (ImageView) findViewById(R.id.iv_more);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_bg);
    }

    /**
     * A null module, or any other showStyle including null, leaves the footer as the layout or the
     * previous build left it.
     */
    public void build(ContentModuleModel.ModulesEntity modulesEntity){
        if (modulesEntity!=null){
            String showStyle=modulesEntity.getShowStyle();
            if ("default".equals(showStyle)){

                mTextView.setTextColor(mContext.getResources().getColor(R.color.black_333333));
                mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                mTextView.setText("查看更多"+modulesEntity.getName());
                mImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.jr));
            }else if ("black".equals(showStyle)){

                mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
                mTextView.setText("查看更多"+modulesEntity.getName());
                mImageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.gdb));
            }

        }
    }

}
