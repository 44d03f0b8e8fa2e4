/*
 * Shows the intervention choice screen for the drug held by the App singleton. It offers four
 * buttons, each with a bold heading, and the two restart options add a second bold line. Each
 * click records the matching App.InterventionType on the singleton. onCreateView reads the
 * singleton's RegionalDrug first; without one it pops the back stack to the "searchForDrug" entry
 * and returns the bare layout. Otherwise it loads three Lato typefaces from assets and styles the
 * labels and buttons, then posts a task that gives every intervention button the same height once
 * layout has run.
 */
package com.brasavex.asracoags;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class PunctureTypeFragment extends Fragment {
    /**
     * Kept as fields rather than locals so the Runnable posted at the end of onCreateView can
     * still reach all four buttons after the method has returned.
     */
    private Button mPlaceNeuraxialBlockButton,
                   mRemoveCatheterButton,
                   mRestartAfterCatheterRemovalButton,
                   mRestartAfterProcedureButton;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_intervention_type, container, false
        );
        // The drug is chosen on an earlier screen and read back from the App singleton; every
        // label and button set up below depends on it.
        RegionalDrug regionalDrug = App.getSingleton().getRegionalDrug();
        if (regionalDrug == null) {
            // With flags 0 this pops every back stack entry above "searchForDrug" but keeps that
            // entry. The inflated view is still returned, just left unpopulated.
            getActivity().getSupportFragmentManager().popBackStack(
                    "searchForDrug", 0
            );
        } else {
            // Each typeface is created once per onCreateView and shared by all the labels and
            // spans built below.
            Typeface boldTypeface = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Lato-Bold.ttf"
            );
            Typeface lightTypeface = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Lato-Light.ttf"
            );
            Typeface regularTypeface = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Lato-Regular.ttf"
            );

            Button restartButton = fragmentView.findViewById(R.id.restart_button);
            restartButton.setTypeface(regularTypeface);
            restartButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands this fragment to the singleton's restart; how the flow is
                            // reset is decided in App.
                            App.getSingleton().restart(PunctureTypeFragment.this);
                        }
                    }
            );

            TextView drugLabel = fragmentView.findViewById(R.id.drug_label);
            drugLabel.setText(regionalDrug.getGenericName());
            drugLabel.setTypeface(lightTypeface);

            TextView instructionLabel = fragmentView.findViewById(R.id.instruction_label);
            instructionLabel.setTypeface(regularTypeface);

            mPlaceNeuraxialBlockButton = fragmentView.findViewById(
                    R.id.place_neuraxial_block_button
            );
            // The heading gets an UnderlinedCustomTypefaceSpan with the bold typeface over its
            // full length. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended after it from being
            // covered by that span.
            SpannableStringBuilder placeNeuraxial = new SpannableStringBuilder();
            SpannableString placeNeuraxialHeading = new SpannableString(
                    getString(R.string.intervention_type_place_neuraxial_block_string1)
            );
            placeNeuraxialHeading.setSpan(
                    new UnderlinedCustomTypefaceSpan(boldTypeface), 0,
                    placeNeuraxialHeading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            placeNeuraxial.append(placeNeuraxialHeading);
            mPlaceNeuraxialBlockButton.setText(placeNeuraxial);
            mPlaceNeuraxialBlockButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // This listener only records the choice on the singleton and navigates
                            // nowhere itself, so any change of screen has to come from App
                            // reacting to the new type.
                            App.getSingleton().setInterventionType(App.InterventionType.Placement);
                        }
                    }
            );

            mRestartAfterProcedureButton = fragmentView.findViewById(
                    R.id.restart_after_procedure_button
            );
            SpannableStringBuilder restartAfterProcedure = new SpannableStringBuilder();
            SpannableString restartAfterProcedureHeading = new SpannableString(
                    getString(R.string.intervention_type_restart_after_procedure_string1)
            );
            restartAfterProcedureHeading.setSpan(
                    new UnderlinedCustomTypefaceSpan(boldTypeface), 0,
                    restartAfterProcedureHeading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            restartAfterProcedure.append(restartAfterProcedureHeading);
            // The newline goes between two separately styled pieces, and because both spans are
            // exclusive it carries neither. The subheading then starts on a second line with a
            // plain CustomTypefaceSpan in the bold typeface instead of the heading's underlined
            // span.
            restartAfterProcedure.append("\n");
            SpannableString restartAfterProcedureSubheading = new SpannableString(
                    getString(R.string.intervention_type_restart_after_procedure_string2)
            );
            restartAfterProcedureSubheading.setSpan(
                    new CustomTypefaceSpan(boldTypeface), 0,
                    restartAfterProcedureSubheading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            restartAfterProcedure.append(restartAfterProcedureSubheading);
            mRestartAfterProcedureButton.setText(restartAfterProcedure);
            mRestartAfterProcedureButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            App.getSingleton().setInterventionType(App.InterventionType.RestartMedicationAfterProcedure);
                        }
                    }
            );

            mRemoveCatheterButton = fragmentView.findViewById(R.id.remove_catheter_button);
            SpannableStringBuilder removeCatheter = new SpannableStringBuilder();
            SpannableString removeCatheterHeading = new SpannableString(
                    getString(R.string.intervention_type_remove_catheter_string1)
            );
            removeCatheterHeading.setSpan(
                    new UnderlinedCustomTypefaceSpan(boldTypeface), 0,
                    removeCatheterHeading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            removeCatheter.append(removeCatheterHeading);
            mRemoveCatheterButton.setText(removeCatheter);
            mRemoveCatheterButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            App.getSingleton().setInterventionType(App.InterventionType.RemoveCatheter);
                        }
                    }
            );

            mRestartAfterCatheterRemovalButton = fragmentView.findViewById(
                    R.id.restart_after_catheter_removal_button
            );
            SpannableStringBuilder restartAfterCatheterRemoval = new SpannableStringBuilder();
            SpannableString restartAfterCatheterRemovalHeading = new SpannableString(
                    getString(R.string.intervention_type_restart_after_catheter_removal_string1)
            );
            restartAfterCatheterRemovalHeading.setSpan(
                    new UnderlinedCustomTypefaceSpan(boldTypeface), 0,
                    restartAfterCatheterRemovalHeading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            restartAfterCatheterRemoval.append(restartAfterCatheterRemovalHeading);
            restartAfterCatheterRemoval.append("\n");
            SpannableString restartAfterCatheterRemovalSubheading = new SpannableString(
                    getString(R.string.intervention_type_restart_after_catheter_removal_string2)
            );
            restartAfterCatheterRemovalSubheading.setSpan(
                    new CustomTypefaceSpan(boldTypeface), 0,
                    restartAfterCatheterRemovalSubheading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            restartAfterCatheterRemoval.append(restartAfterCatheterRemovalSubheading);
            mRestartAfterCatheterRemovalButton.setText(restartAfterCatheterRemoval);
            mRestartAfterCatheterRemovalButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            App.getSingleton().setInterventionType(App.InterventionType.RestartMedicationAfterCatheterRemoval);
                        }
                    }
            );

            // getHeight() returns 0 until a view has been measured and laid out, so the reads are
            // posted to run from the message queue after the first layout pass rather than done
            // here.
            fragmentView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The restart-after-procedure button, with heading and subheading on
                            // two lines, is the reference height, and the other three are set to
                            // match it. For example, if it lays out at 240 px, setHeight(240) is
                            // applied to each of the others.
                            mPlaceNeuraxialBlockButton.setHeight(mRestartAfterProcedureButton.getHeight());
                            mRemoveCatheterButton.setHeight(mRestartAfterProcedureButton.getHeight());
                            mRestartAfterCatheterRemovalButton.setHeight(mRestartAfterProcedureButton.getHeight());
                        }
                    }
            );
        }

        return fragmentView;
    }
}
