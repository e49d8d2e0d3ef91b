/*
 * Binds saved identity cards into rows with a name, a card number, a default checkbox, and delete
 * and edit buttons. Each action is passed to a listener set through its setter. Rows whose card is
 * null are left unbound. Toggling the checkbox first writes the new default flag into the card
 * object and then tells the listener.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.talbetra.qqs.R;
import com.tordetra.adapter.base.CommonAdapter;
import com.tordetra.adapter.base.ViewHolder;
import com.tordetra.bean.IDCard;

public class IdentityCardAdapter extends CommonAdapter<IDCard>
{
    /**
     * These three view fields are reassigned on every convert call, so between binds they point
     * only at the views of the most recently bound row.
     */
    private CheckBox mCheckBox;

    private ImageView mIv_delete;

    private ImageView mIv_edit;

    private OnCheckDefaultListener onCheckDefaultListener;

    private OnDeleteListener onDeleteListener;

    private OnEditListener onEditListener;

    public void setOnCheckDefaultListener(OnCheckDefaultListener listener)
    {
        this.onCheckDefaultListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener)
    {
        this.onDeleteListener = listener;
    }

    public void setOnEditListener(OnEditListener listener)
    {
        this.onEditListener = listener;
    }

    public IdentityCardAdapter(Context context, int layoutId)
    {
        super(context, layoutId);
    }
    //    =========================基类抽象方法[&重写][convert]=========================

    @Override
    public void convert(ViewHolder holder, final IDCard idCard, final int position)
    {
        if (idCard != null)
        {
            //            ========================初始化========================
            holder.setText(R.id.tv_name, idCard.getUserName());
            holder.setText(R.id.tv_idcard, idCard.getUserCard());
//            checkbox
            mCheckBox = holder.getView(zhou.widget.R.id.checkbox);
//            delete
            mIv_delete = holder.getView(R.id.add_del_btn);
//            edit
            mIv_edit = holder.getView(R.id.add_edit_btn);
            //            ========================设置点击事件========================
            mCheckBox.setOnCheckedChangeListener(null);
            // The previous listener is cleared first, so setting the state here cannot fire a
            // handler bound to the row this recycled checkbox showed before. An isDefault of 0
            // means unchecked, and any other value means checked.
            mCheckBox.setChecked(idCard.getIsDefault() == 0 ? false : true);
            mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // A checked box stores 1 and an unchecked box stores 0, changing the card
                    // instance itself. The listener must be set before any tap, because it is
                    // called without a null check.
                    idCard.setIsDefault(isChecked ? 1 : 0);
                    onCheckDefaultListener.onCheckDefault(idCard, position);
                }
            });
            mIv_delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onDeleteListener.onDelete(idCard, position);
                }
            });
            mIv_edit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onEditListener.onEdit(idCard, position);
                }
            });
        }
    }

    /**
     * Called after a card's default flag has been updated from the checkbox.
     */
    public static interface OnCheckDefaultListener
    {
        void onCheckDefault(IDCard idCard, int position);
    }

    public static interface OnDeleteListener
    {
        void onDelete(IDCard idCard, int position);
    }

    public static interface OnEditListener
    {
        void onEdit(IDCard idCard, int position);
    }
}
