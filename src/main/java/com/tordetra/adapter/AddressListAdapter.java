/*
 * Shows a list of UserAddress rows, each with name, phone, full address, two icons for the default
 * state, and delete and edit buttons. update fills one row and tags each clickable view with the
 * row position. onClick reads that tag back and passes select, edit or delete to the
 * AddsListCallBack given at construction, which carries out the action.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;

import com.talbetra.adapter.SingleTypeAdapter;
import com.talbetra.qqs.R;
import com.tordetra.bean.UserAddress;

/**
 * 地址适配器
 */
public class AddressListAdapter extends SingleTypeAdapter<UserAddress> implements View.OnClickListener {
    private Context mContext;
    private AddsListCallBack addsCallBack;


    public AddressListAdapter(Context context, AddsListCallBack addsCallBack, int layoutResourceId) {
        super(context, layoutResourceId);
        this.mContext = context;
        this.addsCallBack = addsCallBack;
    }

    @Override
    protected int[] getChildViewIds() {
        // The order of these ids is the index update passes to updater: 0 to 2 are the text
        // fields, 3 and 4 the selected and unselected icons, 5 delete and 6 edit.
        return new int[]{R.id.take_user_name, R.id.take_user_phone, R.id.take_user_adds,
                R.id.select_adds_icon, R.id.unselect_adds_icon, R.id.add_del_btn, R.id.add_edit_btn};
    }

    @Override
    protected void update(int position, UserAddress item) {
        updater.textView(0).setText(item.getUserName());
        updater.textView(1).setText(item.getUserMobile());
        updater.textView(2).setText(item.getFullAddress());
        updater.imageView(3).setTag(position);
        updater.imageView(3).setOnClickListener(this);
        updater.imageView(4).setTag(position);
        updater.imageView(4).setOnClickListener(this);
        updater.imageView(5).setTag(position);
        updater.imageView(5).setOnClickListener(this);
        updater.imageView(6).setTag(position);
        updater.imageView(6).setOnClickListener(this);
        // Values 1 and 0 each show exactly one of the two icons; any other isDefault value leaves
        // both icons' visibility unchanged.
        if (item.getIsDefault() == 1) {
            updater.imageView(3).setVisibility(View.VISIBLE);
            updater.imageView(4).setVisibility(View.INVISIBLE);
        } else if (item.getIsDefault() == 0) {
            updater.imageView(3).setVisibility(View.INVISIBLE);
            updater.imageView(4).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in update, unboxed here; a tap on select_adds_icon
        // matches no case and does nothing.
        int pos = (int) v.getTag();
        switch (v.getId()) {
            case R.id.unselect_adds_icon:
                addsCallBack.select(pos);
                break;
            case R.id.add_edit_btn:
                addsCallBack.edit(pos);
                break;
            case R.id.add_del_btn:
                addsCallBack.del(pos);
                break;
        }
    }

    public interface AddsListCallBack {
        void select(int pos);

        void edit(int pos);

        void del(int pos);

    }
}
