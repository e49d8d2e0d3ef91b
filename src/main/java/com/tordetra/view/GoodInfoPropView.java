/*
 * Shows one goods property as a name and value pair: the constructor inflates the row layout,
 * stores both strings and then fills the two text views.
 */
package com.tordetra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;

public class GoodInfoPropView extends RelativeLayout {

    Context mContext;
    private MyTextView nameTv;
    private MyTextView velTv;
    private String name;
    private String vel;

    public GoodInfoPropView(final Context context, String propName, String propVel) {
        super(context);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.goods_info_prop_view, this);
        // Both strings are stored before initView, because initView reads these fields to set the
        // texts.
        name = propName;
        vel = propVel;
        initView();
    }

    private void initView() {
        nameTv = (MyTextView)findViewById(R.id.goods_info_prop_name);
        velTv = (MyTextView)findViewById(R.id.goods_info_prop_vel);
        nameTv.setText(name);
        velTv.setText(vel);
    }
}
