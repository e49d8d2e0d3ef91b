/*
 * Spinner adapter for the after-sale request choices. It uses the platform's simple spinner
 * layouts for both the closed field and the drop-down list.
 */
package com.tordetra.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 申请售后页的下拉选项（退款类型、退款原因）。第一项是"请选择…"提示，由调用方按位置处理。
 */
public class RefundArrayAdapter extends ArrayAdapter<String> {

    public RefundArrayAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
