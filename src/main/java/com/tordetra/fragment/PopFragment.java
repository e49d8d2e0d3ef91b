/*
 * Shows the popupwindow_custom layout as a title-less dialog in the top-right corner of its
 * window; all of the setup happens in onCreateView, which adjusts the dialog's Window after
 * inflating the view.
 */
package com.tordetra.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talbetra.qqs.R;

public class PopFragment extends DialogFragment {
    private Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popupwindow_custom,
                container);
        dialog = getDialog();
        //去掉标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = dialog.getWindow();
        //设置popupwindow显示的位置，这是是设置相对于父容器的位置
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        // With gravity RIGHT|TOP, params.x and params.y are offsets from the right and top edges,
        // so -2 moves the dialog two pixels outward past each edge.
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = -2;
        params.y = -2;
        window.setAttributes(params);
        return view;
    }
}
