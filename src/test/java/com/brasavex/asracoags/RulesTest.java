/*
 * Each test reads the drug and procedure data that app() holds, or drives the screens through
 * AppTestBase helpers, and checks one rule the screens rely on. The rules covered are list order,
 * the SRI text pieces, per-procedure exceptions, RTF spans, Warfarin text chosen by INR level,
 * search filters, risk raised by an answer, preference defaults and the feedback body. Some tests
 * index into lists by position, so they rely on the order that
 * parsedListsAreSortedWithTheAnyRiskRowsFirst asserts.
 */
package com.brasavex.asracoags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules that the jobs rest on: parsing, text choice, filters, preferences. */
public class RulesTest extends AppTestBase {

    /**
     * Linear search by exact generic name over the regional list. It throws an AssertionError
     * carrying the name, so a drug missing from the data fails the test with that name instead of
     * a later NullPointerException.
     */
    private RegionalDrug regional(String name) {
        for (RegionalDrug drug : app().getRegionalDrugList()) {
            if (drug.getGenericName().equals(name)) {
                return drug;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Same lookup as regional, but over the pain drug list.
     */
    private PainDrug pain(String name) {
        for (PainDrug drug : app().getPainDrugList()) {
            if (drug.getGenericName().equals(name)) {
                return drug;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void parsedListsAreSortedWithTheAnyRiskRowsFirst() {
        List<String> regionalNames = new ArrayList<>();
        for (RegionalDrug drug : app().getRegionalDrugList()) {
            regionalNames.add(drug.getGenericName());
        }
        // The regional drugs come out in alphabetical order by generic name.
        assertEquals(Arrays.asList("Apixaban", "Heparin", "Warfarin"), regionalNames);

        // Joining name, risk and emphasize into one string lets a single assertEquals check the
        // order and both fields. The three emphasized "Any ... Risk Procedure" rows lead in Low,
        // Intermediate, High order, and the named procedures follow alphabetically.
        List<String> procedures = new ArrayList<>();
        for (PainProcedure procedure : app().getPainProcedureList()) {
            procedures.add(procedure.getName() + "/" + procedure.getRisk() + "/" + procedure.getEmphasize());
        }
        assertEquals(Arrays.asList("Any Low Risk Procedure/Low/true", "Any Intermediate Risk Procedure/Intermediate/true",
                "Any High Risk Procedure/High/true", "Interlaminar Epidural Steroid Injection (ESI), Lumbar/Intermediate/false",
                "Peripheral Nerve Blocks/Low/false", "Vertebroplasty/High/false"), procedures);
    }

    @Test
    public void sriHighRiskTextIsSplitAtItsMarkers() {
        PainDrug fluoxetine = pain("Fluoxetine");
        assertTrue(fluoxetine.getIsSRI());
        // The normal and high pieces keep their trailing space, and the low piece has none, so the
        // split does not trim the pieces.
        assertEquals("Sample SRI normal risk text. ", fluoxetine.getSriNormalRiskText().toString());
        assertEquals("Sample SRI high risk text. ", fluoxetine.getSriHighRiskText().toString());
        assertEquals("Sample SRI low risk text.", fluoxetine.getSriLowRiskText().toString());
        assertFalse(pain("Apixaban").getIsSRI());
    }

    @Test
    public void drugExceptionsAreReadAndMatchedByProcedureName() {
        List<PainProcedure> procedures = app().getPainProcedureList();
        // Index 4 is Peripheral Nerve Blocks and index 5 is Vertebroplasty, by the order asserted
        // in the first test. Reordering the data breaks these lookups.
        PainProcedure nerveBlocks = procedures.get(4);
        PainDrugException exception = pain("Apixaban").getPainDrugExceptionForProcedure(nerveBlocks);
        assertEquals("Sample exception title", exception.getTitle());
        assertEquals("Sample exception restart title", exception.getWhenToRestartTitle());
        assertTrue(exception.getText().toString().startsWith("Sample exception: apixaban text"));
        // A drug with an exception for one procedure gives null for the others, and a drug with no
        // exceptions gives null for all.
        assertNull(pain("Apixaban").getPainDrugExceptionForProcedure(procedures.get(5)));
        assertNull(pain("Heparin").getPainDrugExceptionForProcedure(nerveBlocks));
    }

    @Test
    public void rtfBoldRunsBecomeSpansAndParBreaksLines() {
        // \b opens a bold run and \b0 closes it. The first space after a control word only ends
        // that word, so "\b0  plain" leaves one space. \par becomes '\n', so the text is "Bold
        // plain" (10) + "\n" (1) + "next line" (9) = 20 chars.
        SpannableStringBuilder text = RtfParser.ParseRtf(app(), "{\\rtf1 \\pard\\b Bold\\b0  plain\\par next line}");
        assertEquals("Bold plain\nnext line", text.toString());
        TypefaceSpan[] spans = text.getSpans(0, text.length(), TypefaceSpan.class);
        assertTrue(spans[0] instanceof CustomTypefaceSpan);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(4, text.getSpanEnd(spans[0]));
        // Two spans come out: the bold one over 0..4, and one for the plain run that ends at the
        // text's end (20).
        assertEquals(2, spans.length);
        assertEquals(text.length(), text.getSpanEnd(spans[1]));

        SpannableStringBuilder underlined = RtfParser.ParseRtf(app(), "\\pard\\ul under\\ulnone  plain");
        assertEquals("under plain", underlined.toString());
        assertTrue(underlined.getSpans(0, 5, TypefaceSpan.class)[0] instanceof UnderlinedCustomTypefaceSpan);

        // Empty input gives null, not an empty builder, so callers have to check for null.
        assertNull(RtfParser.ParseRtf(app(), ""));
    }

    @Test
    public void warfarinRemovalTextAndTitleFollowTheInrLevel() {
        RegionalDrug warfarin = regional("Warfarin");
        App.InterventionType remove = App.InterventionType.RemoveCatheter;
        String all = "\nSample text for every INR level, not clinical guidance.";
        // For Warfarin, the INR level picks both the title and the text. Every text ends with the
        // shared all-levels sentence after a newline.
        assertEquals("INR < 1.5\n", warfarin.title(remove, App.INRLevel.Low));
        assertEquals("Sample low INR removal text." + all, warfarin.text(remove, App.INRLevel.Low).toString());
        assertEquals("Sample medium INR removal text." + all, warfarin.text(remove, App.INRLevel.Medium).toString());
        assertEquals("INR > 3.0\n", warfarin.title(remove, App.INRLevel.High));
        assertEquals("Sample high INR removal text." + all, warfarin.text(remove, App.INRLevel.High).toString());
        // Unknown INR falls back to the generic removal title and a "No INR level indicated" text.
        assertEquals("Sample removal title", warfarin.title(remove, App.INRLevel.Unknown));
        assertEquals("No INR level indicated" + all, warfarin.text(remove, App.INRLevel.Unknown).toString());

        RegionalDrug apixaban = regional("Apixaban");
        // Apixaban's title and text do not depend on the INR level.
        assertEquals("Sample removal title", apixaban.title(remove, App.INRLevel.Low));
        assertEquals("Sample: apixaban removal text, not clinical guidance.", apixaban.text(remove, App.INRLevel.Low).toString());
        // An Unknown intervention type gives the title "Error" and a null text. The
        // recommendations heading follows suit once the app's own type is set to Unknown.
        assertEquals("Error", apixaban.title(App.InterventionType.Unknown, App.INRLevel.Low));
        assertNull(apixaban.text(App.InterventionType.Unknown, App.INRLevel.Low));
        app().setInterventionType(App.InterventionType.Unknown);
        assertEquals("Error", RegionalRecommendations.recommendationsHeading(app()).toString());
    }

    @Test
    public void searchFiltersMatchNameTradeNameKeywordsAndClass() throws Exception {
        startRegionalSearch();
        // "eliquis" matches by trade name, "doac" by keyword and "vitamin k" by class. Each call
        // replaces the whole query.
        type(R.id.search_edit_text, "eliquis");
        assertEquals(Arrays.asList("Apixaban"), rows());
        type(R.id.search_edit_text, "doac");
        assertEquals(Arrays.asList("Apixaban"), rows());
        type(R.id.search_edit_text, "vitamin k");
        assertEquals(Arrays.asList("Warfarin"), rows());
        // A query with no match empties the list and logs a "No result for: ..." event.
        type(R.id.search_edit_text, "qqq");
        assertEquals(0, rows().size());
        received("logEvent", "No result for: qqq", 1);

        startPain();
        tap("Search by Drug");
        type(R.id.search_edit_text, "ssri");
        assertEquals(Arrays.asList("Fluoxetine"), rows());
        type(R.id.search_edit_text, "qqq");
        // On the pain side, a query with no match shows no_results_label. Clearing the query shows
        // list_view again with all three drugs, so an empty query filters nothing.
        assertEquals(View.VISIBLE, top().findViewById(R.id.no_results_label).getVisibility());
        type(R.id.search_edit_text, "");
        assertEquals(View.VISIBLE, top().findViewById(R.id.list_view).getVisibility());
        assertEquals(3, rows().size());
        // After a drug is picked, the same search field filters procedures instead of drugs.
        tap("Heparin");
        type(R.id.search_edit_text, "nerve");
        assertEquals(Arrays.asList("Peripheral Nerve Blocks"), rows());
        // Going through a no-result query and back to empty must bring list_view back here too.
        type(R.id.search_edit_text, "qqq");
        type(R.id.search_edit_text, "");
        assertEquals(View.VISIBLE, top().findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void painModifierRaisesRiskAndSriTextsFollowTheAnswers() {
        startPain();
        tap("Search by Procedure");
        // The Lumbar ESI is listed as Intermediate risk, yet after "Yes" the result shows the
        // high-risk title. That high result is paired with the SRI normal-risk text.
        tap("Interlaminar Epidural Steroid Injection (ESI), Lumbar");
        tap("Fluoxetine");
        tap("Yes");
        assertTrue(screen().contains("Sample high risk title\nSample SRI normal risk text."));

        tap("Restart");
        // Vertebroplasty is High risk. With "No" the title stays high and the SRI low-risk text is
        // shown.
        tap("Vertebroplasty");
        tap("Fluoxetine");
        tap("No");
        assertTrue(screen().contains("Sample high risk title\nSample SRI low risk text."));

        tap("Restart");
        tap("Any Low Risk Procedure");
        tap("Apixaban");
        tap("No");
        assertTrue(screen().contains("Sample low risk title\nSample: apixaban low risk text"));

        tap("Restart");
        // No answer is tapped before this check: the high-risk result is read right after the drug
        // is picked.
        tap("Vertebroplasty");
        tap("Apixaban");
        assertTrue(screen().contains("Sample high risk title\nSample: apixaban high risk text"));
    }

    @Test
    public void preferencesStartAtTheirDefaults() {
        // The three "ask" and "post" flags start true, and the one-time flags start false.
        assertTrue(App.AskWhichSide());
        assertTrue(App.AskToPostData());
        assertTrue(App.PostData());
        assertNull(App.DefaultSide());
        assertFalse(App.AgreementCompleted());
        assertFalse(App.InstructionsShown());
        assertFalse(App.AppUpdateAcknowledged());
        // Setting a side and then null puts DefaultSide back to null, so null is the "no default
        // side" value.
        App.SetDefaultSide(App.DEFAULT_SIDE_PAIN);
        App.SetDefaultSide(null);
        assertNull(App.DefaultSide());
    }

    @Test
    public void feedbackWithoutAReplyNeedsNoEmail() throws Exception {
        startHome();
        tap("Feedback");
        // The comment text is distinct, so received() can pick out this one body among the posted
        // ones.
        type(R.id.comments_edit_text, "no reply wanted 7");
        tap("No");
        tap("Submit");
        assertEquals("Feedback Delivered!", dialogTitle());
        String body = received("submitFeedback", "no reply wanted 7", 1).get(0);
        // With "No" chosen for a reply, the submission succeeds with an empty email. The remaining
        // fields show the defaults "Pain" and "General Feedback".
        assertTrue(body, body.contains("\"email\":\"\""));
        assertTrue(body, body.contains("\"relatedTo\":\"Pain\""));
        assertTrue(body, body.contains("\"submission\":\"General Feedback\""));
        assertTrue(body, body.contains("\"responseDesired\":\"No\""));
    }
}
