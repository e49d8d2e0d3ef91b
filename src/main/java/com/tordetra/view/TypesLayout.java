/*
 * Groups the option views of one goods sale property under a heading with the property's name. It
 * also exposes the property id, so a caller can tell which property a chosen option belongs to.
 * Option views are added to and read from an inner LinearLayout.
 */
package com.tordetra.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbetra.qqs.R;
import com.talbetra.view.MyTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordetra.bean.GoodsSaleProperties;
import com.tordetra.bean.HomeTab;

public class TypesLayout extends RelativeLayout {

    Context mContext;
    private GoodsSaleProperties type;
    private MyTextView nameTv;
    private LinearLayout typesLayout;
    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView icon;
    private boolean isLongSelect = false;
    private HomeTab homeTab;

    public TypesLayout(final Context context, GoodsSaleProperties types) {
        super(context);
        mContext = context;
        type = types;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.types_layout, this);
        initView();
    }

    private void initView() {
        nameTv = (MyTextView)findViewById(R.id.types_layout_tv);
        // A property named "Size" gets the heading "Size:".
        nameTv.setText(type.getName()+":");
        typesLayout = (LinearLayout)findViewById(R.id.types_layout_view);
    }

    public void addChildView(View view) {
        typesLayout.addView(view);
    }

    /**
     * Counts the option views added to the inner container, not this view's own children.
     */
    public int getCount() {
        return typesLayout.getChildCount();
    }

    public View getChild(int i) {
        return typesLayout.getChildAt(i);
    }

    /**
     * Reads from the GoodsSaleProperties passed to the constructor.
     */
    public int getPId() {
        return type.getId();
    }
}
