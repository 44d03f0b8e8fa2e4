/*
 * Every setText call passes through the override. It copies the text into a SpannableStringBuilder
 * and scans it for tags. An ImageSpan is laid over each whole tag, so the tag's characters stay in
 * the text but are drawn as the picture.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that shows drawable NAME in place of each "[img src=NAME/]" in its text. The text's
 * other spans are kept.
 */
public class TextViewWithImages extends AppCompatTextView {
    /**
     * Group 1 is the drawable name: "[img src=cog/]" yields "cog".
     */
    private static final Pattern IMAGE_TAG = Pattern.compile("\\[img src=([a-zA-Z0-9_]+)/\\]");

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null is passed on unchanged; the builder below can't wrap it.
        if (text == null) {
            super.setText(null, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = IMAGE_TAG.matcher(text);
        while (matcher.find()) {
            // getIdentifier returns 0 when no drawable has the name, and that tag is left as plain
            // text.
            int id = getResources().getIdentifier(matcher.group(1), "drawable", getContext().getPackageName());
            if (id == 0) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(getContext(), id);
            // The image is a square one line high, so it fits the text around it.
            int size = getLineHeight();
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The result is always set as SPANNABLE, whatever type the caller asked for.
        super.setText(builder, BufferType.SPANNABLE);
    }
}
