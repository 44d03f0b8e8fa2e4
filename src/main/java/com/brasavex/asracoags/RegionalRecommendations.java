/*
 * Builds the three styled pieces of the regional recommendations screen: a heading, a title and a
 * body. They come from the intervention type, block type and INR level held by the App singleton
 * and from the singleton's RegionalDrug. Each method loads its Lato typeface from assets and spans
 * it over the whole text. Null results from the lookups become "Error" or a placeholder, so a
 * label always gets some text.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

public class RegionalRecommendations {
    /**
     * Builds the heading from the singleton's intervention and block types. It expects a known
     * intervention type and, for Placement, a Neuraxial or DeepPeripheralOrDeepPlexus block; any
     * other case is shown as "Error", as the title is.
     */
    public static SpannableString recommendationsHeading(Context context) {
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        App singleton = App.getSingleton();
        App.BlockType blockType = singleton.getBlockType();
        App.InterventionType interventionType = singleton.getInterventionType();
        String recommendationsHeading = null;

        switch (interventionType) {
            case Unknown:
                recommendationsHeading = null;
                break;

            case Placement:
                switch (blockType) {
                    case Neuraxial:
                        recommendationsHeading = "Place Neuraxial Block?";
                        break;

                    case DeepPeripheralOrDeepPlexus:
                        recommendationsHeading = "Place Nerve Block?";
                        break;

                    default:
                        recommendationsHeading = null;
                        break;
                }
                break;

            case RestartMedicationAfterProcedure:
                recommendationsHeading = "Restart Medication\nAfter Procedure?";
                break;

            case RemoveCatheter:
                recommendationsHeading = "Remove Catheter?";
                break;

            case RestartMedicationAfterCatheterRemoval:
                recommendationsHeading = "Restart Medication After Catheter Removal?";
                break;
        }

        SpannableString regionalHeadingSpannable = new SpannableString(
                (recommendationsHeading != null) ? recommendationsHeading : "Error"
        );
        regionalHeadingSpannable.setSpan(
                new CustomTypefaceSpan(boldTypeface),
                0, regionalHeadingSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return regionalHeadingSpannable;
    }

    /**
     * The title comes from RegionalDrug.title for the current intervention type and INR level. It
     * is spanned bold and underlined over its full length, including the trailing newline of the
     * warfarin INR labels.
     */
    static SpannableString recommendationsTitle(Context context) {
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
        App singleton = App.getSingleton();
        App.InterventionType interventionType = singleton.getInterventionType();
        // The drug is dereferenced without a check here; RegionalRecommendationsFragment calls
        // this only after its own null guard on the same value.
        RegionalDrug regionalDrug = singleton.getRegionalDrug();

        String title = regionalDrug.title(interventionType, App.getSingleton().getINRLevel());
        SpannableString regionalDrugTitleSpannable = new SpannableString(
                (title != null) ? title : "Error"
        );
        regionalDrugTitleSpannable.setSpan(
                new CustomTypefaceSpan(boldTypeface),
                0, regionalDrugTitleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        regionalDrugTitleSpannable.setSpan(
                new UnderlineSpan(), 0, regionalDrugTitleSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return regionalDrugTitleSpannable;
    }

    static SpannableStringBuilder recommendationsContent(Context context) {
        Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        App singleton = App.getSingleton();
        App.InterventionType interventionType = singleton.getInterventionType();
        RegionalDrug regionalDrug = singleton.getRegionalDrug();

        // Except for warfarin catheter removal, text() returns the drug's own builder, so the span
        // and caveat added below go on a copy, leaving the stored text as it was.
        SpannableStringBuilder text = regionalDrug.text(
                interventionType, App.getSingleton().getINRLevel()
        );
        if (text == null) {
            text = new SpannableStringBuilder();
            // The placeholder is built as a fresh builder so it gets the same regular-typeface
            // span as real content below.
            text.append("No information available.");
        } else {
            text = new SpannableStringBuilder(text);
        }
        // This span ends at the current length, and with SPAN_EXCLUSIVE_EXCLUSIVE it does not grow
        // over the caveat appended next, which is why peripheralCaveat spans its own text.
        text.setSpan(
                new CustomTypefaceSpan(regularTypeface), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Only the DeepPeripheralOrDeepPlexus block type adds the caveat, placed after a newline
        // below the body.
        if (App.getSingleton().getBlockType() == App.BlockType.DeepPeripheralOrDeepPlexus) {
            text.append("\n");
            text.append(peripheralCaveat(context));
        }

        return text;
    }

    /**
     * Wraps the peripheral_caveat string resource in its own regular-typeface span so the face
     * survives appending to the body.
     */
    private static SpannableStringBuilder peripheralCaveat(Context context) {
        Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(context.getString(R.string.peripheral_caveat));
        text.setSpan(
                new CustomTypefaceSpan(regularTypeface), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return text;
    }
}
