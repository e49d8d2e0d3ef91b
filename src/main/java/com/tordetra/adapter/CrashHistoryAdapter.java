/*
 * Fills each withdrawal-history row from a CashAmount.CashesEntity, showing the id, date, bank,
 * account number, amounts and fee, with ConvertType turning the status into text.
 */
package com.tordetra.adapter;

import android.content.Context;

import com.talbetra.qqs.R;
import com.talbetra.util.ConvertType;
import com.tordetra.adapter.base.CommonAdapter;
import com.tordetra.adapter.base.ViewHolder;
import com.tordetra.bean.CashAmount;

/**
 * 描述：提现历史记录适配器
 *
 */

public class CrashHistoryAdapter extends CommonAdapter<CashAmount.CashesEntity> {

    public CrashHistoryAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }


    @Override
    public void convert(ViewHolder holder, CashAmount.CashesEntity object, int position) {

        // A null entry sets nothing, so a recycled row keeps its earlier texts.
        if (object != null) {
            // Prefixing "" turns the numeric id into a String for setText.
            holder.setText(R.id.tv_tx_number, "" + object.getId());
            holder.setText(R.id.tv_tx_date, object.getCreateDate());
            holder.setText(R.id.tv_tx_bank, object.getBankName());
            holder.setText(R.id.tv_tx_bank_number, object.getAccountNum());
            holder.setText(R.id.tv_tx_money, object.getCashNum());
            holder.setText(R.id.tv_tx_state, ConvertType.covert2OrderState(object.getStatus()));
            // This cell is always blanked, because no entity field feeds it.
            holder.setText(R.id.tv_individual_income_tax, "");// 个人收入所得税
            holder.setText(R.id.tv_service_charge, object.getCashFee());
            holder.setText(R.id.tv_Amount_account, object.getGetCashNum());
        }

    }
}
