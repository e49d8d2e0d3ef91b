/*
 * Shows one goods type value as a padded label with a selection marker and offers three looks for
 * it: selected, unselected and empty. The caller picks the look, and the view keeps no selection
 * state of its own.
 */
package com.tordetra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordetra.bean.GoodsType;
import com.tordetra.bean.HomeTab;

/**
 * 选择类型视图
 */
public class TypeView extends RelativeLayout {

    Context mContext;

    private GoodsType type;
    private MyTextView nameTv;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView icon;
    private ImageView selectAllow;
    private boolean isLongSelect = false;
    private HomeTab homeTab;

    public TypeView(final Context context, GoodsType types) {
        super(context);
        mContext = context;
        type = types;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.type_view, this);
        initView();
    }

    private void initView() {
        nameTv = (MyTextView)findViewById(R.id.type_tv);
        // Three spaces on each side widen the label, so a value "Red" shows as "   Red   ".
        nameTv.setText("   " + type.getValue() + "   ");
        selectAllow = (ImageView)findViewById(R.id.select_allow);
    }

    public void isSelect() {
        nameTv.setTextColor(mContext.getResources().getColor(R.color.black_333333));
        nameTv.setBackground(mContext.getResources().getDrawable(R.drawable.goods_select_bg));
        // Only the selected look shows the selectAllow image; the other two looks use INVISIBLE so
        // the label keeps its position.
        selectAllow.setVisibility(View.VISIBLE);
    }

    public void unSelect() {
        nameTv.setTextColor(mContext.getResources().getColor(R.color.black_333333));
        nameTv.setBackground(mContext.getResources().getDrawable(R.drawable.adds_edit_bg));
        selectAllow.setVisibility(View.INVISIBLE);
    }

    /**
     * Differs from unSelect only in the grey text colour and the grey outline background.
     */
    public void isEmpty() {
        nameTv.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
        nameTv.setBackground(mContext.getResources().getDrawable(R.drawable.grey_stroke));
        selectAllow.setVisibility(View.INVISIBLE);
    }
}
