/*
 * Builds a SpannableString from a TextView's current text and gives it a hanging indent plus the
 * regular Lato typeface. The indent is measured in the TextView's own paint, from the bullet
 * string and from itemText.
 */
package com.brasavex.asracoags;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

class SpannableStringFactory {

    static String tabChar = " • ";

    static SpannableString createBulletedText(TextView textView, String itemText, int indentLevel) {
        // regular font
        Typeface regularTf = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/Lato-Regular.ttf");

        // bullet & indent each line
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        // itemText is only measured here, never added to the result; its width sets how far the
        // wrapped lines sit past the first line.
        int textPadding = (int) Math.ceil(textView.getPaint().measureText(itemText));
        // The bullet width is rounded up before it is multiplied by indentLevel. For example, a
        // width of 9.2 px at level 2 gives 10 × 2 = 20 px.
        int indentPadding = (int) Math.ceil(textView.getPaint().measureText(tabChar)) * indentLevel;
        // The first line is indented by indentPadding and later lines by indentPadding +
        // textPadding. For example, 20 and 30 give a first line at 20 px and wrapped lines at 50
        // px.
        LeadingMarginSpan.Standard standardLeadingMarginSpan = new LeadingMarginSpan.Standard(indentPadding, indentPadding + textPadding);
        spannableString.setSpan(standardLeadingMarginSpan, 0, textView.getText().toString().length(), 0);
        spannableString.setSpan(new CustomTypefaceSpan(regularTf), 0, textView.getText().toString().length(), 0);

        return spannableString;
    }

}
