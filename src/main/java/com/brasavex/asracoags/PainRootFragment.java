/*
 * Builds the pain section's home screen, whose buttons start a drug-first or procedure-first
 * search, open the checklist or full guideline, or open settings. onCreateView inflates the layout
 * and calls setupUserInterface, which looks up every control and then styles them and wires their
 * click listeners. A search button first records its workflow type in the App singleton, because
 * the agreement dialog reads that type to decide which search screen to open once the user
 * accepts. Each search screen is pushed under a named back-stack entry, which the recommendations
 * screen later pops back to.
 */
package com.brasavex.asracoags;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class PainRootFragment extends Fragment {
    /**
     * Control references are filled by createControls and used by setupControls; they are null
     * until onCreateView runs.
     */
    private TextView mAttributionLabel;
    private Button mBackButton;
    private Button mChecklistButton;
    private TextView mCopyrightLabel;
    private Button mGuidelineButton;
    private TextView mHeaderLabel;
    private Button mSearchByDrugButton;
    private Button mSearchByProcedureButton;
    private ImageButton mSettingsButton;
    private TextView mTitleLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pain_root, container, false);

        setupUserInterface(view);

        return view;
    }

    /**
     * Checklist, guideline and settings presses each hand the hosting activity to the App
     * singleton.
     */
    private void checklistPressed() {
        App.getSingleton().showPainChecklistFromActivity(getActivity());
    }

    private void guidelinePressed() {
        App.getSingleton().showPainGuidelineFromActivity(getActivity());
    }

    /**
     * The workflow type is stored before the agreement check so that, if the dialog is shown, its
     * Accept callback opens the drug search.
     */
    private void searchByDrugPressed() {
        App.getSingleton().setWorkflowType(App.WorkflowType.DrugThenProcedure);

        // Until the agreement is accepted, the dialog appears in place of navigation; after that
        // the search fragment opens directly.
        if (!App.AgreementCompleted()) {
            showAgreement();
        } else {
            SearchForDrugPainFragment fragment = new SearchForDrugPainFragment();

            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // The enter animation slides in from the left and the pop-exit animation slides out to
            // the right; the two zeros mean no animation for the other two phases.
            transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);

            // Added over the home screen under the name searchForDrug, which the recommendations
            // screen pops back to when a drug-first selection is missing.
            transaction.add(R.id.container, fragment).addToBackStack("searchForDrug").commit();
        }
    }

    private void searchByProcedurePressed() {
        App.getSingleton().setWorkflowType(App.WorkflowType.ProcedureThenDrug);

        if (!App.AgreementCompleted()) {
            showAgreement();
        } else {
            SearchForProcedurePainFragment fragment = new SearchForProcedurePainFragment();

            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);

            // Named searchForProcedure so the recommendations screen can return here in the
            // procedure-first workflow.
            transaction.add(R.id.container, fragment).addToBackStack("searchForProcedure").commit();
        }
    }

    /**
     * Builds a three-part styled message and a dialog whose Accept button marks the agreement
     * complete and then opens the search screen for the stored workflow type.
     */
    private void showAgreement() {
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        String messageTitle = "User Agreement";

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();

        SpannableString messageItem = new SpannableString(getString(R.string.agreement_disclaimer));

        messageItem.setSpan(new CustomTypefaceSpan(lightTypeface), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageItem.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageBuilder.append(messageItem);

        // Each part gets its spans over its own whole length before it is appended, so styles stay
        // with their part; EXCLUSIVE_EXCLUSIVE keeps the spans from growing onto text appended
        // later.
        messageItem = new SpannableString(getString(R.string.agreement_clinical_judgment_disclaimer));

        messageItem.setSpan(new CustomTypefaceSpan(regularTypeface), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second part is drawn at 1.125 times the base text size and the third at 1.25 times
        // in bold red, so the emphasis rises through the message.
        messageItem.setSpan(new RelativeSizeSpan(1.125f), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageItem.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageBuilder.append(messageItem);

        messageItem = new SpannableString(getString(R.string.agreement_user_responsibility_disclaimer));

        messageItem.setSpan(new CustomTypefaceSpan(boldTypeface), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageItem.setSpan(new RelativeSizeSpan(1.25f), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageItem.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.status_red)), 0, messageItem.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageBuilder.append(messageItem);

        AlertDialogCallback buttonCallback = new AlertDialogCallback() {
            @Override
            public void ButtonPressed() {
                // Recorded first so that the next search press skips the dialog.
                App.SetAgreementCompleted();

                Fragment fragment;
                String backStackName;

                // Reads the type stored by the button that opened the dialog; any type other than
                // drug-first opens the procedure search.
                if (App.getSingleton().getWorkflowType() == App.WorkflowType.DrugThenProcedure) {
                    fragment = new SearchForDrugPainFragment();
                    backStackName = "searchForDrug";
                } else {
                    fragment = new SearchForProcedurePainFragment();
                    backStackName = "searchForProcedure";
                }

                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();

                transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);

                // Uses replace rather than add, so the home fragment is swapped out of the
                // container, and the transaction is kept on the back stack under the workflow's
                // name.
                transaction.replace(R.id.container, fragment).addToBackStack(backStackName).commit();
            }
        };

        AlertDialogButtonInfo acceptButton = new AlertDialogButtonInfo(
                new SpannableStringBuilder("Accept & Proceed"),
                buttonCallback);

        AlertDialogButtonInfo cancelButton = new AlertDialogButtonInfo("Cancel",
                null,
                true);

        AlertDialogButtonInfo[] buttons = {acceptButton, cancelButton};

        AlertDialog alert = new AlertDialog(getActivity(),
                new SpannableStringBuilder(messageTitle),
                messageBuilder,
                buttons);

        alert.show();
    }

    private void settingsPressed() {
        App.getSingleton().showSettings(getActivity());
    }

    /**
     * createControls must run first, because setupControls dereferences every field it fills.
     */
    private void setupUserInterface(View view) {
        createControls(view);
        setupControls();
    }

    private void createControls(View view) {
        mBackButton = view.findViewById(R.id.back_button);
        mTitleLabel = view.findViewById(R.id.title_label);
        mSettingsButton = view.findViewById(R.id.settings_button);
        mHeaderLabel = view.findViewById(R.id.header_label);
        mSearchByDrugButton = view.findViewById(R.id.search_by_drug_button);
        mSearchByProcedureButton = view.findViewById(R.id.search_by_procedure_button);
        mGuidelineButton = view.findViewById(R.id.full_guideline_button);
        mChecklistButton = view.findViewById(R.id.checklist_button);
        mAttributionLabel = view.findViewById(R.id.attribution_label);
        mCopyrightLabel = view.findViewById(R.id.copyright_label);
    }

    private void setupControls() {
        // Index 0 is the left compound drawable, the back chevron; mutate gives it its own state
        // so the tint does not change other users of the same drawable.
        Drawable[] drawables = mBackButton.getCompoundDrawables();

        Drawable chevron = drawables[0].mutate();

        // SRC_ATOP paints the color only where the chevron already has pixels, so it keeps its
        // shape.
        chevron.setColorFilter(ContextCompat.getColor(getActivity(), R.color.pain_red), PorterDuff.Mode.SRC_ATOP);

        mBackButton.setCompoundDrawables(chevron, null, null, null);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does what the hosting activity's system back action does.
                getActivity().onBackPressed();
            }
        });

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPressed();
            }
        });

        // Three font weights are loaded from assets here; the agreement dialog loads its own set
        // separately.
        Typeface boldItalicTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-BoldItalic.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        mTitleLabel.setTypeface(regularTypeface);
        mHeaderLabel.setTypeface(regularTypeface);

        mSearchByDrugButton.setTypeface(regularTypeface);
        mSearchByDrugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByDrugPressed();
            }
        });

        mSearchByProcedureButton.setTypeface(regularTypeface);
        mSearchByProcedureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByProcedurePressed();
            }
        });

        mChecklistButton.setTypeface(regularTypeface);
        mChecklistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checklistPressed();
            }
        });

        mGuidelineButton.setTypeface(regularTypeface);
        mGuidelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidelinePressed();
            }
        });

        mAttributionLabel.setTypeface(lightTypeface);
        mCopyrightLabel.setTypeface(boldItalicTypeface);
    }
}
