/*
 * Shows the INR-level choice screen for the regional drug held in the App singleton. Each of the
 * three level buttons stores Low, Medium or High through setINRLevel and then pushes
 * RegionalRecommendationsFragment onto the back stack. If no regional drug is set, the screen pops
 * back to the "searchForDrug" entry and returns the inflated view unconfigured. The restart button
 * hands this fragment to App.restart.
 */
package com.brasavex.asracoags;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class InrAssessmentFragment extends Fragment {

    public InrAssessmentFragment() {}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inr_assessment, container, false);

        RegionalDrug regionalDrug = App.getSingleton().getRegionalDrug();
        // With flags 0 the pop is not inclusive, so the "searchForDrug" entry itself stays on top.
        // Returning early also keeps the code below from dereferencing the null drug.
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
                App.getSingleton().restart(InrAssessmentFragment.this);
            }
        });

        TextView drugLabel = view.findViewById(R.id.drug_label);
        drugLabel.setText(regionalDrug.getGenericName());
        drugLabel.setTypeface(lightFont);

        TextView instructionLabel = view.findViewById(R.id.instruction_label);
        instructionLabel.setTypeface(regularFont);

        Button INRLowButton = view.findViewById(R.id.inr_low_button);
        INRLowButton.setTypeface(semiboldFont);
        INRLowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The level is written to the App singleton before the transaction is built, so it
                // is already set when the recommendations screen is created.
                App.getSingleton().setINRLevel(App.INRLevel.Low);
                moveToNextFragment();
            }
        });
        Button INRMediumButton = view.findViewById(R.id.inr_medium_button);
        INRMediumButton.setTypeface(semiboldFont);
        INRMediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getSingleton().setINRLevel(App.INRLevel.Medium);
                moveToNextFragment();
            }
        });
        Button INRHighButton = view.findViewById(R.id.inr_high_button);
        INRHighButton.setTypeface(semiboldFont);
        INRHighButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getSingleton().setINRLevel(App.INRLevel.High);
                moveToNextFragment();
            }
        });

        return view;
    }

    /**
     * Uses add rather than replace, so this fragment stays in the container beneath the new one.
     * addToBackStack(null) lets Back undo the add. Of the four animations, only enter
     * (slide_in_left) and pop-exit (slide_out_right) are set; 0 means no animation.
     */
    private void moveToNextFragment() {
        RegionalRecommendationsFragment fragment = new RegionalRecommendationsFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                .add(R.id.container, fragment).addToBackStack(null).commit();
    }
}
