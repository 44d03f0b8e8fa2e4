/*
 * Converts an RTF string into styled text, following only the bold and underline control words and
 * giving each run of same-styled text one typeface span. ParseRtf scans once from the first
 * "\par". It skips control words, appends visible text, and closes a span whenever the next
 * appended character has a different style. typefaceSpan maps that style to a span built from a
 * font asset by one of the small factory methods. Italic control words are consumed but not
 * recorded, so ParseRtf never produces the italic values of the style enum.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.Log;

public class RtfParser {

    /**
     * Style combinations for a run of text. ParseRtf produces only Regular, Bold, Underline and
     * BoldUnderline, and uses None to mean that no run has started yet.
     */
    private enum AttributeType {
        None,
        Bold,
        BoldItalic,
        BoldUnderline,
        BoldItalicUnderline,
        Italics,
        ItalicUnderline,
        Regular,
        Underline
    }

    public static SpannableStringBuilder ParseRtf(Context context, String s) {

        // An empty input gives null, not an empty builder, so callers must handle a null result.
        if (s.length() == 0)
            return null;

        try {
            // Init
            AttributeType currentType = AttributeType.None;
            SpannableStringBuilder spannableStringbuilder = new SpannableStringBuilder();
            // Scanning starts at the first "\par", so everything before it is dropped and the
            // input is expected to contain "\par".
            int endOfRawHeader  = s.indexOf("\\par"); //ignore the stuff at the start of the rtf string containing linecount, etc etc.
            int startPos        = 0;
            // Text is appended only while allowAppend is true. Each control word sets it to false,
            // and the next space sets it back to true without itself being appended.
            boolean allowAppend = false;
            boolean isBold      = false;
            boolean isUnderline = false;

            for (int i = endOfRawHeader; i < s.length(); i++) {
                char c = s.charAt(i);

                // Only the first space after a control word is swallowed as its delimiter. Later
                // spaces fall through and are appended as text.
                if (c == ' ') {
                    if (!allowAppend) {
                        allowAppend = true;
                        continue;
                    }
                }

                // Handles a control word: i moves past the letters it recognises, and the loop's
                // i++ moves past the last one. For "\b0 x", i ends on '0', the space turns
                // appending back on, and "x" is appended.
                if (c == '\\') {
                    if (s.length() > i) {

                        // Letters other than b, i, p and u match no case. Their characters are
                        // then dropped until a space, so "\fs20 text" keeps only "text".
                        switch (s.charAt(i + 1)) {
                            case 'b': {
                                if (s.length() > i + 1) {
                                    // Possible that we are turning off bold
                                    if (s.charAt(i + 2) == '0') {
                                        isBold   = false;
                                        i        = i + 2;
                                    } else {
                                        isBold   = true;
                                        i++;
                                    }
                                }
                                allowAppend  = false; //because of any of the control characters found, we skip the "if c == ' ' ..." check
                                break;
                            }
                            case 'i': {
                                if (s.length() > i + 1) {
                                    // Italic is not tracked; only skip the control word
                                    if (s.charAt(i + 2) == '0') {
                                        i = i + 2;
                                    } else {
                                        i++;
                                    }
                                }
                                allowAppend  = false;
                                break;
                            }
                            case 'p': {
                                // Special case for newline: a paragraph end ("\par") breaks the line,
                                // a paragraph reset ("\pard") does not. The space that ends either word
                                // is skipped; other text right after it is kept.
                                if (s.length() > i + 1 && s.charAt(i + 2) == 'a' && s.length() > i + 2 && s.charAt(i + 3) == 'r' && s.length() > i + 3) {
                                    // "\pard" moves i onto the 'd' without adding a line break.
                                    if (s.length() > i + 4 && s.charAt(i + 4) == 'd') {
                                        i           = i + 4;
                                    } else {
                                        // A plain "\par" becomes a newline, and i moves onto the
                                        // 'r'.
                                        spannableStringbuilder.append("\n");
                                        i           = i + 3;
                                    }
                                    allowAppend = !s.startsWith(" ", i + 1);
                                    // Continuing here bypasses the shared allowAppend = false
                                    // further down, which keeps the choice made on the previous
                                    // line.
                                    continue;
                                }
                                // Other control words starting with 'p' only stop appending until
                                // the next space.
                                allowAppend = false;
                                break;
                            }
                            case 'u': {
                                if (s.length() > i + 1 && s.charAt(i + 2) == 'l' && s.length() > i + 2) {
                                    // Possible that we are turning off underline
                                    if (s.charAt(i + 3) == 'n') {
                                        isUnderline = false;
                                        i           = i + 6;
                                        allowAppend = false;
                                    } else {
                                        isUnderline = true;
                                        i           = i + 2;
                                        allowAppend = false;
                                    }
                                }
                                allowAppend = false;
                                break;
                            }
                        }
                    }

                    // Reached after every backslash, whether or not the control word was
                    // recognised, so text resumes only after a space.
                    allowAppend = false;
                    continue;
                }

                if (allowAppend) {
                    // A closing brace that is the last character of the input is not appended.
                    if ((c == '}') && (i == (s.length() - 1)))
                        continue;

                    //very beginning and very end of the currently retrieved RTF seem to have these two characters which need to be stripped
                    if ((c == '}') && (i == (s.length() - 2)) && (s.charAt(i + 1) == '\n'))
                        continue;

                    // The character is appended first, and then its style is compared with the
                    // current run. This ordering is why the span offsets below use length() - 1.
                    spannableStringbuilder.append(c);

                    AttributeType newType = AttributeType.None;
                    // Maps the two tracked flags to exactly one of the four plain or bold and
                    // underline types. Italic never takes part in the choice.
                    if (!isBold && !isUnderline)
                        newType = AttributeType.Regular;
                    if (!isBold && isUnderline)
                        newType = AttributeType.Underline;
                    if (isBold && !isUnderline)
                        newType = AttributeType.Bold;
                    if (isBold && isUnderline)
                        newType = AttributeType.BoldUnderline;

                    // A run's span is set when the style changes, and the last run's after the loop.
                    // The span ends before the character just appended, which starts the new run. For
                    // "ab" regular then "c" bold, the length is 3, the span covers [0, 2) and startPos
                    // becomes 2.
                    if (currentType == AttributeType.None) {
                        // The first appended character opens the first run, with startPos still at
                        // 0.
                        currentType = newType;
                    } else if (currentType != newType){
                        spannableStringbuilder.setSpan(typefaceSpan(context, currentType), startPos, spannableStringbuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startPos     = spannableStringbuilder.length() - 1;   //spannableStringbuilder's length is greater by 1 after appending the next char inside the loop.
                        currentType  = newType;
                    }
                }
            }
            // Closes the last run at the full length. If no text was appended, currentType is
            // still None and the builder is returned without spans.
            if (currentType != AttributeType.None)
                spannableStringbuilder.setSpan(typefaceSpan(context, currentType), startPos, spannableStringbuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableStringbuilder;
        } catch (Exception e) {
            // Logs the message and rethrows, so the caller still receives the exception.
            Log.d("Exception", e.getMessage());
            throw e;
        }
    }

    /**
     * ParseRtf calls this only with a type other than None, so the null from the None case never
     * reaches setSpan.
     */
    private static TypefaceSpan typefaceSpan(Context context, AttributeType attributeType) {

        switch (attributeType) {
            case Bold: return boldOnly(context);
            case BoldItalic: return boldAndItalics(context);
            case BoldUnderline: return boldAndUnderline(context);
            case BoldItalicUnderline: return boldAndItalicsAndUnderline(context);
            case Italics: return italicsOnly(context);
            case Regular: return regular(context);
            case Underline: return underlineOnly(context);
            case ItalicUnderline: return italicsAndUnderline(context);
            case None: return null;
        }

        // Needed for compilation; every current enum value returns from a case in the switch.
        return null;
    }

    /**
     * Bold maps to the regular-weight file and plain text to the light file. The italic styles use
     * the matching italic files.
     */
    private static TypefaceSpan regular(Context context) {
        Typeface  typeface     = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
        return new CustomTypefaceSpan(typeface);
    }

    private static TypefaceSpan boldOnly(Context context) {
        Typeface  typeface     = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        return new CustomTypefaceSpan(typeface);
    }

    private static TypefaceSpan italicsOnly(Context context) {
        Typeface  typeface     = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-LightItalic.ttf");
        return new CustomTypefaceSpan(typeface);
    }

    /**
     * The underline variants load the same files as their plain counterparts but wrap them in
     * UnderlinedCustomTypefaceSpan.
     */
    private static TypefaceSpan underlineOnly(Context context) {
        Typeface typeface              = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
        return new UnderlinedCustomTypefaceSpan(typeface);
    }

    private static TypefaceSpan boldAndItalics(Context context) {
        Typeface  typeface     = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Italic.ttf");
        return new CustomTypefaceSpan(typeface);
    }

    private static TypefaceSpan boldAndUnderline(Context context) {
        Typeface typeface              = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        return new UnderlinedCustomTypefaceSpan(typeface);
    }

    private static TypefaceSpan italicsAndUnderline(Context context) {
        Typeface typeface              = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-LightItalic.ttf");
        return new UnderlinedCustomTypefaceSpan(typeface);
    }

    private static TypefaceSpan boldAndItalicsAndUnderline(Context context) {
        Typeface typeface              = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Italic.ttf");
        return new UnderlinedCustomTypefaceSpan(typeface);
    }
}
