/*
 * Sets the parent's typeface and then turns on underlining, but only when drawing; measuring keeps
 * the parent's behaviour.
 */
package com.brasavex.asracoags;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * A CustomTypefaceSpan whose text is also underlined.
 */
public class UnderlinedCustomTypefaceSpan extends CustomTypefaceSpan {

    public UnderlinedCustomTypefaceSpan(Typeface typeface) {
        super(typeface);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
    }
}
