/*
 * Builds a titleless dialog that shows instruction text, including a bulleted label, in Lato fonts
 * on a transparent window background. The constructor builds the content through setup. When the
 * dialog is shown, a listener resizes the root view to a fraction of the screen width taken from a
 * dimen resource. OK only dismisses; cancel also calls App.SetInstructionsShown before dismissing.
 */
package com.brasavex.asracoags;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InstructionsDialog extends Dialog {

    /**
     * Root of the inflated layout. It is assigned in setup and resized later by the show listener.
     */
    private View mView;

    InstructionsDialog(@NonNull final Context context) {
        super(context);

        // setup runs inside the constructor, so mView is already non-null by the time onShow can
        // fire.
        this.setup(context);

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;

                // Set the dialog's width
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
                TypedValue widthPercentage = new TypedValue();
                // The dimen is read as a raw float fraction of the screen width. For example, a
                // value of 0.9 on a 1080-pixel-wide screen gives (int)(1080 × 0.9) = 972 pixels.
                // The cast on the line above throws if the root's layout params are not
                // FrameLayout.LayoutParams.
                context.getResources().getValue(R.dimen.dialog_width_ninety_percent,
                        widthPercentage, true);
                params.width = (int) (screenWidth * widthPercentage.getFloat());
                params.gravity = Gravity.CENTER;
                mView.setLayoutParams(params);
            }
        });
    }

    private void setup(final Context context) {
        mView = View.inflate(context, R.layout.dialog_instructions, null);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(mView);

        TextView titleLabel = mView.findViewById(R.id.title_label);
        TextViewWithImages bulletLabel = mView.findViewById(R.id.bullet_label);
        TextView otherInstructionsLabel = mView.findViewById(R.id.other_instructions_label);
        Button okButton = mView.findViewById(R.id.ok_button);
        Button cancelButton = mView.findViewById(R.id.cancel_button);

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

        titleLabel.setTypeface(boldFont);

        bulletLabel.setText(SpannableStringFactory.createBulletedText(bulletLabel, " \u2022 ", 1));
        bulletLabel.setTypeface(regularFont);

        otherInstructionsLabel.setTypeface(regularFont);

        okButton.setTextColor(ContextCompat.getColor(context, R.color.info_button_green));
        okButton.setTypeface(boldFont);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancelButton.setTextColor(ContextCompat.getColor(context, R.color.asra_red));
        cancelButton.setTypeface(regularFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the cancel path records through App.SetInstructionsShown; OK dismisses
                // without recording anything.
                App.SetInstructionsShown();
                dismiss();
            }
        });

        // Set the background to be transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
