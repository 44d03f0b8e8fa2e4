/*
 * Each test stores the first-run answers it needs through App's static setters, calls start() or a
 * helper built on it, and then drives RootActivity only by taps, typing and back presses from
 * AppTestBase. Checks read the shown dialog's title, the top fragment, the visible text, App's
 * stored flags and choices, the intents the activity started, and the request bodies the local
 * mobile service received. The names, counts and texts expected here come from the sample data the
 * app parses at start, so editing that data means editing these expectations.
 */
package com.brasavex.asracoags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** One test for each of the app's jobs, run from the app's start as a user would. */
public class JobsTest extends AppTestBase {

    /**
     * With nothing stored, start() parses the bundled data and opens a session and a client. The
     * first question shown is the default guideline. The home title is read from the activity, not
     * the dialog, because the dialog sits above it.
     */
    @Test
    public void startParsesDataAndShowsHomeWithTheDefaultGuidelineQuestion() {
        start();
        assertEquals(3, app().getPainDrugList().size());
        assertEquals(3, app().getRegionalDrugList().size());
        assertEquals(6, app().getPainProcedureList().size());
        assertNotNull(app().getSession());
        assertNotNull(App.mClient);
        assertEquals("Default Guideline?", dialogTitle());
        String home = ((TextView) mActivity.findViewById(R.id.title_label)).getText().toString();
        assertEquals("ASRA Coags", home);
    }

    /**
     * Choosing Pain stores both the side and the choice not to ask again. The other two first-run
     * questions are then answered, so the next start opens straight on the pain root.
     */
    @Test
    public void defaultGuidelineIsAskedStoredAndForwardedTo() {
        start();
        tap("ALWAYS Use Pain");
        assertEquals(App.DEFAULT_SIDE_PAIN, App.DefaultSide());
        assertFalse(App.AskWhichSide());

        App.SetAppUpdateAcknowledged();
        App.TurnOffAskToPostData();
        start();
        assertTrue(topFragment() instanceof PainRootFragment);
        // A pause and resume must not push the root a second time, so the back stack stays at one
        // entry.
        mController.pause().resume();
        idle();
        assertEquals(1, mActivity.getSupportFragmentManager().getBackStackEntryCount());

        tap("Settings");
        assertEquals("Update Settings?", dialogTitle());
        tap("Update Default Guideline");
        tap("ALWAYS Use Home Screen");
        assertEquals(App.DEFAULT_SIDE_HOME, App.DefaultSide());
        // Home as the default leaves no fragment on top, since the home screen is the activity's
        // own layout.
        start();
        assertNull(topFragment());
    }

    /**
     * Events are matched by the session id in the body, so only this run's events count.
     */
    @Test
    public void usageEventsGoOutOnlyWhilePostingIsAllowed() throws Exception {
        App.SetDefaultSide(App.DEFAULT_SIDE_HOME);
        App.TurnOffAskWhichSide();
        App.SetAppUpdateAcknowledged();
        start();
        assertEquals("Post Usage Statistics?", dialogTitle());
        tap("DO NOT Post Data");
        assertFalse(App.PostData());
        assertFalse(App.AskToPostData());
        // No PDF viewer is installed here, so opening the guideline ends in the error dialog that
        // OK closes; this view happens while posting is off.
        tap("Regional");
        tap("Full Guideline");
        tap("OK");

        tap("Settings");
        tap("Update Data Sharing");
        tap("YES, Post Data");
        tap("Full Guideline");
        // received polls for up to ten seconds until a logEvent body with the session shows up.
        String body = received("logEvent", app().getSession(), 1).get(0);
        assertTrue(body, body.contains("\"description\":\"Full guideline viewed.\""));
        assertTrue(body, body.contains("\"app\":\"ASRA Coags Combined - Android 2.3.0 (17)\""));
        assertTrue(body, body.contains("\"timestamp\""));
        // The wait lets any late request arrive; exactly one body means the view made while
        // posting was off sent nothing.
        Thread.sleep(300);
        assertEquals(1, received("logEvent", app().getSession(), 1).size());
    }

    /**
     * Continue only dismisses the update notice, so it shows again on the next start. Do Not Show
     * Again stores the acknowledgement. With posting already answered, the third start opens on
     * the regional root with no dialog.
     */
    @Test
    public void updateNoticeShowsUntilDoNotShowAgain() {
        App.SetDefaultSide(App.DEFAULT_SIDE_REGIONAL);
        App.TurnOffAskWhichSide();
        start();
        assertEquals("App Update", dialogTitle());
        tap("Continue");
        assertEquals("Post Usage Statistics?", dialogTitle());
        tap("YES, Post Data");

        start();
        assertEquals("App Update", dialogTitle());
        tap("Do Not Show Again");
        assertNull(dialog());
        assertTrue(App.AppUpdateAcknowledged());

        start();
        assertNull(dialog());
        assertTrue(topFragment() instanceof RegionalRootFragment);
    }

    /**
     * The side question is still on here, so tapping Regional from home asks it first.
     */
    @Test
    public void regionalFromHomeAsksThenShowsSettingsMenuWithCogThenRoot() {
        App.SetDefaultSide(App.DEFAULT_SIDE_HOME);
        App.SetAppUpdateAcknowledged();
        App.TurnOffAskToPostData();
        start();
        tap("Regional");
        assertEquals("Always Use Regional?", dialogTitle());
        tap("ALWAYS Use Regional");
        assertEquals(App.DEFAULT_SIDE_REGIONAL, App.DefaultSide());
        assertEquals("Settings Menu", dialogTitle());
        // TextViewWithImages keeps the tag's characters and lays one ImageSpan over them, so the
        // span's text is the whole tag.
        Spanned message = (Spanned) ((TextView) dialog().findViewById(R.id.message_label)).getText();
        ImageSpan[] images = message.getSpans(0, message.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals("[img src=cog/]", message.subSequence(message.getSpanStart(images[0]), message.getSpanEnd(images[0])).toString());
        tap("OK");
        assertTrue(topFragment() instanceof RegionalRootFragment);
        assertEquals(App.PathType.Regional, app().getPathType());
    }

    /**
     * Asking for a reply makes the email required: Submit without it shows only the missing-email
     * dialog.
     */
    @Test
    public void feedbackNeedsAnEmailWhenAReplyIsWantedThenGoesToTheService() throws Exception {
        startHome();
        tap("Feedback");
        type(R.id.name_edit_text, "Dr Test");
        type(R.id.comments_edit_text, "feedback comment 42");
        tap("Regional");
        tap("Bug Report");
        tap("Yes");
        tap("Submit");
        assertEquals("No Email Entered", dialogTitle());
        tap("OK");
        type(R.id.email_edit_text, "dr@example.org");
        tap("Submit");
        assertEquals("Feedback Delivered!", dialogTitle());
        // The comment text is unique to this test and picks its body out of everything the service
        // received.
        String body = received("submitFeedback", "feedback comment 42", 1).get(0);
        assertTrue(body, body.contains("\"name\":\"Dr Test\""));
        assertTrue(body, body.contains("\"email\":\"dr@example.org\""));
        assertTrue(body, body.contains("\"relatedTo\":\"Regional\""));
        assertTrue(body, body.contains("\"submission\":\"Bug Report\""));
        assertTrue(body, body.contains("\"responseDesired\":\"Yes\""));
        // Closing the delivered dialog leaves the feedback screen and returns home, with no
        // fragment on top.
        tap("OK");
        assertNull(topFragment());
    }

    /**
     * Nothing on the test device handles the timeout app, so the button opens the store's details
     * page for that package instead.
     */
    @Test
    public void timeoutButtonOpensTheStorePageWhenTheAppIsMissing() {
        startHome();
        tap("Timeout");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.brasavex.asratimeout"), intent.getData());
    }

    /**
     * Cancel leaves the pain root in place and the agreement still open; accepting stores it and
     * continues into the drug search.
     */
    @Test
    public void agreementGatesTheFirstSearch() {
        startHome();
        tap("Pain");
        tap("Search by Drug");
        assertEquals("User Agreement", dialogTitle());
        tap("Cancel");
        assertTrue(topFragment() instanceof PainRootFragment);
        assertFalse(App.AgreementCompleted());
        tap("Search by Drug");
        tap("Accept & Proceed");
        assertTrue(App.AgreementCompleted());
        assertTrue(topFragment() instanceof SearchForDrugPainFragment);

        // Two backs go from the drug search to the pain root and then home. The stored agreement
        // then lets Regional's Begin go straight to its search.
        mActivity.onBackPressed();
        idle();
        mActivity.onBackPressed();
        idle();
        tap("Regional");
        tap("Begin");
        assertTrue(topFragment() instanceof SearchForDrugRegionalFragment);
    }

    /**
     * The first Begin shows the instructions. Cancelling marks them shown, so after going back the
     * second Begin opens no dialog.
     */
    @Test
    public void regionalSearchListsFiltersAndShowsInstructionsUntilCancelled() {
        App.SetAgreementCompleted();
        startHome();
        tap("Regional");
        tap("Begin");
        assertTrue(dialog() instanceof InstructionsDialog);
        tap("Cancel");
        assertTrue(App.InstructionsShown());
        assertEquals(Arrays.asList("Apixaban", "Heparin", "Warfarin"), rows());

        // "couma" is in no shown name, so the filter also matches other text held for Warfarin.
        type(R.id.search_edit_text, "couma");
        assertEquals(Arrays.asList("Warfarin"), rows());
        // A query with no match swaps the list for the no-results label; clearing it swaps them
        // back with all three rows.
        type(R.id.search_edit_text, "zzz");
        assertEquals(View.VISIBLE, top().findViewById(R.id.no_results_label).getVisibility());
        assertEquals(View.GONE, top().findViewById(R.id.list_view).getVisibility());
        type(R.id.search_edit_text, "");
        assertEquals(View.GONE, top().findViewById(R.id.no_results_label).getVisibility());
        assertEquals(View.VISIBLE, top().findViewById(R.id.list_view).getVisibility());
        assertEquals(3, rows().size());

        mActivity.onBackPressed();
        idle();
        tap("Begin");
        assertNull(dialog());
    }

    /**
     * tapInfo presses the row's info button rather than the row itself, which would pick the drug.
     */
    @Test
    public void drugInfoMenuShowsMechanismAndExecutiveSummary() {
        startRegionalSearch();
        tapInfo("Warfarin");
        assertEquals("Warfarin Information", dialogTitle());
        tap("Mechanism Of Action");
        assertEquals("MOA: Warfarin", dialogTitle());
        assertTrue(screen().contains("Sample MOA: warfarin mechanism of action"));
        tap("OK");
        tapInfo("Warfarin");
        tap("Executive Summary");
        assertTrue(topFragment() instanceof DrugSpecificExecutiveSummaryFragment);
        assertTrue(screen().contains("Sample summary: warfarin executive summary"));

        // startPain relaunches the activity within the same test. The pain path reaches a summary
        // through the Info button on its recommendation screen.
        startPain();
        tap("Search by Procedure");
        tap("Vertebroplasty");
        tap("Heparin");
        tap("Info");
        tap("Executive Summary");
        assertTrue(screen().contains("Sample summary: heparin executive summary"));
    }

    /**
     * Superficial and deep blocks each open a dialog. Go Back stays on the block list, while
     * continuing stores the block type and moves on.
     */
    @Test
    public void blockTypesLeadOnOrBack() {
        startRegionalSearch();
        tap("Warfarin");
        tap("Superficial Peripheral Block");
        assertEquals("Superficial Peripheral Block", dialogTitle());
        tap("Go Back");
        assertTrue(topFragment() instanceof BlockTypeFragment);

        tap("Deep Plexus / Deep Peripheral Block");
        tap("Continue to ASRA Guidelines for Neuraxial Blocks");
        assertEquals(App.BlockType.DeepPeripheralOrDeepPlexus, app().getBlockType());
        // screen() keeps a label's line break, which tap matches as a space, so this option is
        // tapped elsewhere as "PLACE NERVE BLOCK before procedure".
        assertTrue(screen().contains("PLACE NERVE BLOCK\nbefore procedure"));
        mActivity.onBackPressed();
        idle();

        // The parturient choice also leads to the neuraxial guidelines and is stored as Neuraxial.
        tap("Anticoagulated Parturient");
        assertEquals("Anticoagulated Parturient", dialogTitle());
        tap("Continue to ASRA Guidelines for Neuraxial Blocks");
        assertEquals(App.BlockType.Neuraxial, app().getBlockType());
        mActivity.onBackPressed();
        idle();

        // Neuraxial Block opens the intervention list directly, with no dialog first.
        tap("Neuraxial Block");
        assertTrue(topFragment() instanceof InterventionTypeFragment);
        assertTrue(screen().contains("HOLD MEDICATION\nbefore procedure"));
    }

    /**
     * Warfarin asks for the INR before catheter removal. The middle range stores Medium and shows
     * its own text above the text every level shares. Apixaban on the same path goes straight to
     * recommendations.
     */
    @Test
    public void warfarinCatheterRemovalAsksTheInr() {
        startRegionalSearch();
        tap("Warfarin");
        tap("Neuraxial Block");
        tap("HOLD MEDICATION before catheter removal");
        assertTrue(topFragment() instanceof InrAssessmentFragment);
        tap("1.5 < INR < 3.0");
        assertEquals(App.INRLevel.Medium, app().getINRLevel());
        String shown = screen();
        assertTrue(shown, shown.contains("1.5 < INR < 3.0\n"));
        assertTrue(shown, shown.contains("Sample medium INR removal text.\nSample text for every INR level"));

        tap("Restart");
        tap("Apixaban");
        tap("Neuraxial Block");
        tap("HOLD MEDICATION before catheter removal");
        assertTrue(topFragment() instanceof RegionalRecommendationsFragment);
        assertTrue(screen().contains("Sample: apixaban removal text"));
    }

    /**
     * The same path is walked twice to check that nothing shown repeats on the second visit.
     */
    @Test
    public void regionalRecommendationsShowHeadingTitleTextCaveatAndStatus() {
        startRegionalSearch();
        for (int visit = 0; visit < 2; visit++) {
            tap("Apixaban");
            tap("Deep Plexus / Deep Peripheral Block");
            tap("Continue to ASRA Guidelines for Neuraxial Blocks");
            tap("PLACE NERVE BLOCK before procedure");
            String shown = screen();
            assertTrue(shown, shown.contains("Place Nerve Block?\nSample placement title\nSample: apixaban placement text, not clinical guidance.\n"
                    + mActivity.getString(R.string.peripheral_caveat) + "\n"));
            // indexOf equals lastIndexOf when the phrase occurs at most once; when it is absent
            // both are -1, which also passes.
            assertEquals(shown.indexOf("deep plexus and deep"), shown.lastIndexOf("deep plexus and deep"));
            tap("Restart");
        }
        TextView publish;
        tap("Apixaban");
        tap("Neuraxial Block");
        tap("RESTART MEDICATION after procedure");
        assertTrue(screen().contains("Restart Medication\nAfter Procedure?\nSample restart title\n"));
        // The publish label's background is a ColorDrawable: green when a publish date is shown,
        // red for Unpublished.
        publish = top().findViewById(R.id.publish_label);
        assertEquals("Published: January 15, 2018", publish.getText().toString());
        assertEquals(mActivity.getColor(R.color.status_green), ((ColorDrawable) publish.getBackground()).getColor());

        tap("Restart");
        tap("Heparin");
        tap("Neuraxial Block");
        tap("RESTART MEDICATION after catheter removal");
        publish = top().findViewById(R.id.publish_label);
        assertEquals("Unpublished", publish.getText().toString());
        assertEquals(mActivity.getColor(R.color.status_red), ((ColorDrawable) publish.getBackground()).getColor());
    }

    /**
     * Restart returns to the first search of the order the path began with; on the regional path
     * it also replaces the session id.
     */
    @Test
    public void restartGoesBackToTheFirstSearchWithANewSession() {
        startRegionalSearch();
        tap("Heparin");
        tap("Neuraxial Block");
        tap("HOLD MEDICATION before procedure");
        String session = app().getSession();
        tap("Restart");
        assertTrue(topFragment() instanceof SearchForDrugRegionalFragment);
        assertNotEquals(session, app().getSession());

        startPain();
        tap("Search by Procedure");
        tap("Vertebroplasty");
        tap("Heparin");
        tap("Restart");
        assertTrue(topFragment() instanceof SearchForProcedurePainFragment);
    }

    /**
     * With the drug chosen first, procedures are listed with a background set by risk. getChildAt
     * counts visible rows, which match list positions only while the list is scrolled to its top.
     */
    @Test
    public void painSearchesByDrugThenProcedureAndByProcedureThenDrug() {
        startPain();
        tap("Search by Drug");
        assertEquals(Arrays.asList("Apixaban", "Fluoxetine", "Heparin"), rows());
        tap("Heparin");
        assertTrue(topFragment() instanceof SearchForProcedurePainFragment);
        ListView list = top().findViewById(R.id.list_view);
        assertEquals("Any Low Risk Procedure", rows().get(0));
        assertEquals(mActivity.getColor(R.color.risk_low_faded), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(mActivity.getColor(R.color.risk_high_faded), ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        assertEquals(mActivity.getColor(R.color.white), ((ColorDrawable) list.getChildAt(3).getBackground()).getColor());
        tap("Interlaminar Epidural Steroid Injection (ESI), Lumbar");
        assertTrue(topFragment() instanceof ModifierFragment);

        // Restart returns to the drug search because this path began there; one back then reaches
        // the pain root.
        tap("Restart");
        assertTrue(topFragment() instanceof SearchForDrugPainFragment);
        mActivity.onBackPressed();
        idle();
        tap("Search by Procedure");
        // Going procedure first keeps the chosen procedure, and picking the drug leads to the same
        // modifier screen.
        tap("Any Intermediate Risk Procedure");
        assertTrue(topFragment() instanceof SearchForDrugPainFragment);
        tap("Heparin");
        assertTrue(topFragment() instanceof ModifierFragment);
        assertEquals("Any Intermediate Risk Procedure", app().getPainProcedure().getName());
    }

    /**
     * A drug exception for the procedure skips the modifier and is stored. Vertebroplasty with
     * Heparin also goes straight to recommendations, while with Fluoxetine a Yes in the modifier
     * leads to the SRI modifier.
     */
    @Test
    public void painRoutingGoesByExceptionRiskAndSri() {
        startPain();
        tap("Search by Procedure");
        tap("Peripheral Nerve Blocks");
        tap("Apixaban");
        assertTrue(topFragment() instanceof PainRecommendationsFragment);
        assertNotNull(app().getPainDrugException());

        tap("Restart");
        tap("Vertebroplasty");
        tap("Heparin");
        assertTrue(topFragment() instanceof PainRecommendationsFragment);

        tap("Restart");
        tap("Vertebroplasty");
        tap("Fluoxetine");
        assertTrue(topFragment() instanceof ModifierFragment);
        tap("Yes");
        assertTrue(topFragment() instanceof SriModifierFragment);
    }

    /**
     * The recommendation screen is headed by the drug, then the procedure. Here one Yes gives the
     * intermediate-risk texts, and for Fluoxetine two give the SRI high-risk texts.
     */
    @Test
    public void painRecommendationsShowRiskTextsRestartAndStatus() {
        startPain();
        tap("Search by Procedure");
        tap("Peripheral Nerve Blocks");
        tap("Heparin");
        tap("Yes");
        String shown = screen();
        assertTrue(shown, shown.contains("Heparin\nPeripheral Nerve Blocks\n"));
        assertTrue(shown, shown.contains("Sample intermediate risk title\nSample: heparin intermediate risk text"));
        assertTrue(shown, shown.contains("Sample: restart after 8 hours"));
        assertEquals("Unpublished", ((TextView) top().findViewById(R.id.publish_label)).getText().toString());

        tap("Restart");
        tap("Vertebroplasty");
        tap("Fluoxetine");
        tap("Yes");
        tap("Yes");
        assertTrue(screen().contains("Sample high risk title\nSample SRI high risk text."));
        assertEquals("Published: March 1, 2018", ((TextView) top().findViewById(R.id.publish_label)).getText().toString());
    }

    /**
     * The viewer is installed first so the view intent resolves. Once it is removed, the same
     * button shows the error text from resources instead.
     */
    @Test
    public void guidelinePdfsGoToAViewerAppOrShowTheError() {
        ComponentName viewer = installPdfViewer();

        startHome();
        tap("Regional");
        // Each PDF travels as a content URI whose last segment is the asset's file name, since the
        // cache copy keeps that name.
        assertPdf("Full Guideline", "Full Guideline - Regional.pdf");
        assertPdf("July 2018 Update", "july2018.pdf");
        // Back from the regional root returns home so the Pain buttons can be tapped.
        mActivity.onBackPressed();
        idle();
        tap("Pain");
        assertPdf("Full Guideline", "Full Guideline - Pain.pdf");
        assertPdf("Procedure Checklist", "Procedure Management Workflow Checklist.pdf");

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(viewer);
        tap("Full Guideline");
        assertEquals(mActivity.getString(R.string.problem_opening_full_guideline_message),
                ((TextView) dialog().findViewById(R.id.message_label)).getText().toString());
        tap("OK");
        assertNull(dialog());
    }

    /**
     * No dialog means the progress HUD closed after the chooser started. The chooser carries the
     * real view intent as its extra, and that intent must hold the PDF type and the read grant.
     */
    private void assertPdf(String button, String fileName) {
        tap(button);
        assertNull("the progress HUD is gone", dialog());
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals(fileName, view.getData().getLastPathSegment());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Settings is reachable from home and from both roots. Cancel leaves each screen where it was,
     * and back from the regional root returns home.
     */
    @Test
    public void settingsMenuOpensFromHomeAndBothRoots() {
        startHome();
        tap("Settings");
        assertEquals("Update Settings?", dialogTitle());
        tap("Cancel");
        tap("Regional");
        tap("Settings");
        assertEquals("Update Settings?", dialogTitle());
        tap("Cancel");
        mActivity.onBackPressed();
        idle();
        tap("Pain");
        tap("Settings");
        assertEquals("Update Settings?", dialogTitle());
    }
}
