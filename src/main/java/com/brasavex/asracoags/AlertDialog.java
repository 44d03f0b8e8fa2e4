/*
 * Shows a modal dialog with an optional title, an optional message and one full-width button per
 * AlertDialogButtonInfo, stacked in array order. The constructor builds the content once in setup,
 * and on show widens the content view to a fraction of the screen width. A button click only
 * stores that button's callback and dismisses the dialog; the dismiss listener then runs whatever
 * callback is stored. Until a button is pressed the stored callback is null, so a dismissal calls
 * nothing.
 */
package com.brasavex.asracoags;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/// The AlertDialog will pop up a dialog with the given text and buttons.
class AlertDialog extends Dialog {
    private View mView;

    /**
     * Kept as a field, unlike the title label, so setMessageLeftAligned can change its gravity
     * after construction.
     */
    private TextView mMessageLabel;

    /**
     * Set by a button click and read by the dismiss listener, which runs on every dismissal and
     * skips the call when this is null.
     */
    private AlertDialogCallback mAlertDialogCallback;

    public void setMessageLeftAligned() {
        mMessageLabel.setGravity(Gravity.LEFT);
    }

    /// Create an AlertDialog.
    /// titleStringBuilder - Text for the title label. Null for hidden label.
    /// messageBuilder  - Text for the message label. Null for hidden label.
    /// buttonInfo      - Array of button info. A button is created for each element in the array.
    AlertDialog(final Context context, final SpannableStringBuilder titleStringBuilder, final SpannableStringBuilder messageBuilder, final AlertDialogButtonInfo[] buttonInfo) {
        super(context);
        setup(context, titleStringBuilder, messageBuilder, buttonInfo);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // sizing
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
                TypedValue widthPercentage = new TypedValue();
                context.getResources().getValue(R.dimen.dialog_width_ninety_percent, widthPercentage, true);
                // With a 1080-pixel-wide screen and a float of 0.9, the width is (int)(1080 * 0.9)
                // = 972 pixels; the cast truncates any fraction.
                params.width = (int) (screenWidth * widthPercentage.getFloat());
                params.gravity = Gravity.CENTER;
                mView.setLayoutParams(params);
            }
        });
    }

    private void setup(final Context context, final SpannableStringBuilder titleStringBuilder, final SpannableStringBuilder messageBuilder, final AlertDialogButtonInfo[] buttonInfo) {
        mView = View.inflate(context, R.layout.dialog_alert, null);
        // Must come before setContentView, or the platform throws; it drops the window's own title
        // bar, since the layout has its own title label.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mView);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mAlertDialogCallback != null){
                    mAlertDialogCallback.ButtonPressed();
                }
            }
        });

        LinearLayout buttonContainer = mView.findViewById(R.id.button_container);
        TextView titleLabel = mView.findViewById(R.id.title_label);
        mMessageLabel = mView.findViewById(R.id.message_label);

        Typeface latoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        Typeface latoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

        if (titleStringBuilder == null) {
            titleLabel.setVisibility(View.GONE);
        } else {
            titleLabel.setText(titleStringBuilder);
            titleLabel.setTypeface(latoBold);
        }

        if (messageBuilder == null) {
            mMessageLabel.setVisibility(View.GONE);
        } else {
            mMessageLabel.setText(messageBuilder);
            mMessageLabel.setTypeface(latoRegular);
        }

        // An empty array adds no buttons.
        for (int i = 0; i < buttonInfo.length ; i ++) {
            final AlertDialogButtonInfo dialogButtonInfo = buttonInfo[i];
            Button button = new Button(context);
            // Every button but the last gets the primary background and the last gets the
            // end-of-list one, so a single button gets the end style. mutate() gives each button
            // its own drawable state instead of the shared cached one.
            if (i < buttonInfo.length -1) {
                // apply primary style
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.dialog_button).mutate());
            } else {
                // apply end of list style
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.dialog_button_last).mutate());
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is stored, not called, so it runs from the dismiss listener
                    // after the dialog has closed.
                    mAlertDialogCallback = dialogButtonInfo.getCallback();
                    AlertDialog.this.dismiss();
                }
            });
            // Converts 16 dp to pixels, rounding to nearest: at density 2.0, 16 * 2.0 + 0.5 =
            // 32.5, truncated to 32.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
            button.setPadding(padding, padding, padding, padding);
            button.setText(dialogButtonInfo.getBuilder());

            // Unboxes the Boolean, so it must not be null. Cancel buttons get red text in the
            // regular face; others get green text in bold.
            if (dialogButtonInfo.isCancel()) {
                button.setTextColor(ContextCompat.getColor(context, R.color.asra_red));
                button.setTypeface(latoRegular);
            } else {
                button.setTextColor(ContextCompat.getColor(context, R.color.info_button_green));
                button.setTypeface(latoBold);
            }
            buttonContainer.addView(button);
        }

        // set the window background to clear
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
