/*
 * Holds one dialog button's label, its optional callback and whether it is styled as a cancel
 * button; AlertDialog reads these through the getters when it builds each button. The two-argument
 * constructors set the cancel flag to false, and the String ones wrap the text in a new
 * SpannableStringBuilder.
 */
package com.brasavex.asracoags;

import android.text.SpannableStringBuilder;

class AlertDialogButtonInfo {
    private SpannableStringBuilder mBuilder;

    public AlertDialogCallback getCallback() {
        return mCallback;
    }

    private AlertDialogCallback mCallback;

    public Boolean isCancel() {
        return mIsCancel;
    }

    /**
     * Boxed, so only the three-argument constructor can leave it null.
     */
    private Boolean mIsCancel;

    AlertDialogButtonInfo(final String text, final AlertDialogCallback callback, final Boolean isCancel) {
        mCallback = callback;
        mBuilder = new SpannableStringBuilder(text);
        mIsCancel = isCancel;
    }

    AlertDialogButtonInfo(final String text, final AlertDialogCallback callback) {
        mCallback = callback;
        mBuilder = new SpannableStringBuilder(text);
        mIsCancel = false;
    }

    AlertDialogButtonInfo(final SpannableStringBuilder builder, final AlertDialogCallback callback) {
        mBuilder = builder;
        mCallback = callback;
        mIsCancel = false;
    }

    public SpannableStringBuilder getBuilder() {
        return mBuilder;
    }


}
