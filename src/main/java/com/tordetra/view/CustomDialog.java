/*
 * Builds a two-button dialog with no title. The Builder collects a message, two button labels and
 * their listeners, and create() inflates the layout, fills in the text and wires each button to
 * its listener. The message and labels are copied into the views when create() runs. The listeners
 * are read from the Builder only when a button is clicked, so a listener set after create() still
 * takes effect. Neither button dismisses the dialog by itself, so a listener must call dismiss()
 * if the dialog should close.
 */
package com.tordetra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talbetra.qqs.R;

/**
 * 两个按钮的提示框（布局 a_dialog_view：dialog_msg、cancel_btn、agree_btn），用 Builder 创建。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String backButtonText;
        private String confirmButtonText;
        private DialogInterface.OnClickListener backButtonClickListener;
        private DialogInterface.OnClickListener confirmButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 左边的取消按钮
         */
        public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
            this.backButtonText = text;
            this.backButtonClickListener = listener;
            return this;
        }

        /**
         * 右边的确定按钮
         */
        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            this.confirmButtonText = text;
            this.confirmButtonClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Declared final so the click listeners below can pass this same dialog as the
            // DialogInterface argument of onClick.
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView, because a window feature can't be requested once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with a null root, so layout attributes on the XML root view are not
            // applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.a_dialog_view, null);
            dialog.setContentView(layout);

            TextView msgView = (TextView) layout.findViewById(R.id.dialog_msg);
            // If setMessage was never called, message is null and the TextView shows empty text.
            msgView.setText(message);

            TextView backBtn = (TextView) layout.findViewById(R.id.cancel_btn);
            backBtn.setText(backButtonText);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backButtonClickListener != null) {
                        // The back button reports BUTTON_NEGATIVE and the confirm button reports
                        // BUTTON_POSITIVE, so one listener can serve both by checking the which
                        // argument.
                        backButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            TextView confirmBtn = (TextView) layout.findViewById(R.id.agree_btn);
            confirmBtn.setText(confirmButtonText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmButtonClickListener != null) {
                        confirmButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            return dialog;
        }
    }
}
