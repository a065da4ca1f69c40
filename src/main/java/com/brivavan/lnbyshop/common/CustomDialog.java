/*
 * Builder stores a title, a message and one button's text and listener, and CreateOk lays them out
 * in code as a vertical LinearLayout in a window with no title bar. The setters return the Builder
 * for chaining, and each CreateOk call builds a new dialog from the current values. The button
 * only forwards the click to the listener with BUTTON_POSITIVE; closing the dialog is up to that
 * listener.
 */
package com.brivavan.lnbyshop.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：标题、内容和一个确认按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener must be non-null before the button is clicked, because the click handler
         * calls it without checking.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public CustomDialog CreateOk() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView below, since window features cannot be requested
            // after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Converts 16 dp to pixels with truncation: density 2.0 gives 32 px and 1.5 gives 24
            // px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(18);
            TextView tvMessage = new TextView(context);
            tvMessage.setText(message);
            // Vertical padding alone separates the message from the title above and the button
            // below.
            tvMessage.setPadding(0, pad, 0, pad);
            Button button = new Button(context);
            button.setText(positiveText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            layout.addView(tvTitle);
            layout.addView(tvMessage);
            layout.addView(button);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
