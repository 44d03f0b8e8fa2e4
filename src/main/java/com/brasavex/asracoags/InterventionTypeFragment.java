/*
 * Lets the user pick one of four intervention types for the regional drug stored in App. Each
 * button label is two lines of spanned text: an underlined bold heading, then a bold subtitle. A
 * tap logs the button's visible text with the current time, stores the matching
 * App.InterventionType, and pushes the next screen. The only route to InrAssessmentFragment is
 * catheter removal with a drug whose generic name contains "warfarin"; every other choice goes to
 * RegionalRecommendationsFragment. If no drug is set, the screen pops back to "searchForDrug".
 */
package com.brasavex.asracoags;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

public class InterventionTypeFragment extends Fragment {
    /**
     * The buttons are kept as fields so each click listener can read its own button's label when
     * logging.
     */
    private Button mPlaceNeuraxialBlockButton;
    private Button mRestartAfterProcedureButton;
    private Button mRemoveCatheterButton;
    private Button mRestartAfterCatheterRemovalButton;

    public InterventionTypeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_intervention_type, container, false);

        RegionalDrug regionalDrug = App.getSingleton().getRegionalDrug();
        // Same early exit as the other drug screens: it pops back to the search entry without
        // configuring any buttons.
        if (regionalDrug == null) {
            //No drug selected. Go back to the beginning.
            getActivity().getSupportFragmentManager().popBackStack("searchForDrug", 0);
            return view;
        }

        final Typeface semiboldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        final Typeface lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        final Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        Button restartButton = view.findViewById(R.id.restart_button);
        restartButton.setTypeface(regularFont);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getSingleton().restart(InterventionTypeFragment.this);
            }
        });

        TextView drugLabel = view.findViewById(R.id.drug_label);
        drugLabel.setText(regionalDrug.getGenericName());
        drugLabel.setTypeface(lightFont);

        TextView instructionLabel = view.findViewById(R.id.instruction_label);
        instructionLabel.setTypeface(regularFont);

        mPlaceNeuraxialBlockButton = view.findViewById(R.id.place_neuraxial_block_button);
        // A new builder is created for each button; reusing one would append each label onto the
        // previous button's text.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        //holding meds if block type is neuraxial
        String placeNeuraxialBlockString = App.getSingleton().getBlockType() == App.BlockType.Neuraxial ? "HOLD MEDICATION" :"PLACE NERVE BLOCK";
        SpannableString placeNeuraxialBlock = new SpannableString(placeNeuraxialBlockString);
        // SPAN_EXCLUSIVE_EXCLUSIVE over the whole heading keeps text appended at its edges from
        // taking on the span. As a result, the newline and the subtitle are not underlined by this
        // span.
        placeNeuraxialBlock.setSpan(new UnderlinedCustomTypefaceSpan(semiboldFont), 0, placeNeuraxialBlock.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(placeNeuraxialBlock);
        // The newline puts the subtitle on a second line. The listeners swap it for a space when
        // logging, giving for example "HOLD MEDICATION before procedure".
        builder.append("\n");
        SpannableString beforeProcedure = new SpannableString("before procedure");
        beforeProcedure.setSpan(new CustomTypefaceSpan(semiboldFont), 0, beforeProcedure.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(beforeProcedure);
        mPlaceNeuraxialBlockButton.setText(builder);
        mPlaceNeuraxialBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date currentTime = new Date();
                // The text is read from the button at click time, so the log always matches what
                // was displayed, for example "Intervention type selected: PLACE NERVE BLOCK before
                // procedure".
                App.logEventWithDescription("Intervention type selected: " + mPlaceNeuraxialBlockButton.getText().toString().replace("\n", " "), currentTime);
                App.getSingleton().setInterventionType(App.InterventionType.Placement);
                moveToNextFragment(false);
            }
        });

        mRestartAfterProcedureButton = view.findViewById(R.id.restart_after_procedure_button);
        builder = new SpannableStringBuilder();
        SpannableString restartMedications = new SpannableString("RESTART MEDICATION");
        restartMedications.setSpan(new UnderlinedCustomTypefaceSpan(semiboldFont), 0, restartMedications.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(restartMedications);
        builder.append("\n");
        SpannableString afterProcedure = new SpannableString("after procedure");
        afterProcedure.setSpan(new CustomTypefaceSpan(semiboldFont), 0, afterProcedure.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(afterProcedure);
        mRestartAfterProcedureButton.setText(builder);
        mRestartAfterProcedureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date currentTime = new Date();
                // Logs, for example, "Intervention type selected: RESTART MEDICATION after
                // procedure" and always continues to the recommendations.
                App.logEventWithDescription("Intervention type selected: " + mRestartAfterProcedureButton.getText().toString().replace("\n", " "), currentTime);
                App.getSingleton().setInterventionType(App.InterventionType.RestartMedicationAfterProcedure);
                moveToNextFragment(false);
            }
        });

        mRemoveCatheterButton = view.findViewById(R.id.remove_catheter_button);
        builder = new SpannableStringBuilder();
        SpannableString holdMedications = new SpannableString("HOLD MEDICATION");
        holdMedications.setSpan(new UnderlinedCustomTypefaceSpan(semiboldFont), 0, holdMedications.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(holdMedications);
        builder.append("\n");
        SpannableString beforeCatheterRemoval = new SpannableString("before catheter removal");
        beforeCatheterRemoval.setSpan(new CustomTypefaceSpan(semiboldFont), 0, beforeCatheterRemoval.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(beforeCatheterRemoval);
        mRemoveCatheterButton.setText(builder);
        mRemoveCatheterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date currentTime = new Date();
                App.logEventWithDescription("Intervention type selected: " + mRemoveCatheterButton.getText().toString().replace("\n", " "), currentTime);
                // The branch below re-reads the drug from App and upper-cases both sides before a
                // substring check. Any generic name containing "warfarin" in any letter case
                // therefore routes to INR assessment.
                App.getSingleton().setInterventionType(App.InterventionType.RemoveCatheter);

                //warfarin always goes straight to asking INR.
                if(App.getSingleton().getRegionalDrug().getGenericName().toUpperCase().contains(("Warfarin").toUpperCase()))
                    moveToNextFragment(true);
                else {
                    //all other drugs move to the recommendations.
                    moveToNextFragment(false);
                }
            }
        });

        // restartMedications is reassigned to a fresh SpannableString and does not reuse the
        // second button's instance.
        mRestartAfterCatheterRemovalButton = view.findViewById(R.id.restart_after_catheter_removal_button);
        builder = new SpannableStringBuilder();
        restartMedications = new SpannableString("RESTART MEDICATION");
        restartMedications.setSpan(new UnderlinedCustomTypefaceSpan(semiboldFont), 0, restartMedications.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(restartMedications);
        builder.append("\n");
        SpannableString afterCatheterRemoval = new SpannableString("after catheter removal");
        afterCatheterRemoval.setSpan(new CustomTypefaceSpan(semiboldFont), 0, afterCatheterRemoval.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(afterCatheterRemoval);
        mRestartAfterCatheterRemovalButton.setText(builder);
        mRestartAfterCatheterRemovalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date currentTime = new Date();
                // Logs, for example, "Intervention type selected: RESTART MEDICATION after
                // catheter removal".
                App.logEventWithDescription("Intervention type selected: " + mRestartAfterCatheterRemovalButton.getText().toString().replace("\n", " "), currentTime);
                App.getSingleton().setInterventionType(App.InterventionType.RestartMedicationAfterCatheterRemoval);
                moveToNextFragment(false);
            }
        });

        return view;
    }

    /**
     * showInr true builds InrAssessmentFragment and false builds RegionalRecommendationsFragment.
     * Both go through the same add-plus-back-stack transaction, so Back returns to this screen.
     */
    private void moveToNextFragment(boolean showInr) {
        Fragment fragment;
        if(showInr)
            fragment = new InrAssessmentFragment();
        else
            fragment = new RegionalRecommendationsFragment();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                .add(R.id.container, fragment).addToBackStack(null).commit();
    }
}
