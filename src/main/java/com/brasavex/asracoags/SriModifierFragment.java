/*
 * Shows a yes/no question for the drug already held on the App singleton, saves the answer as the
 * SRI modifier flag, and then pushes the recommendations screen. If no drug is set, it returns to
 * the search step instead of filling in the screen. The restart button hands control back to the
 * singleton.
 */
package com.brasavex.asracoags;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SriModifierFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_sri_modifier, container, false);

        PainDrug painDrug = App.getSingleton().getPainDrug();
        // With no drug there is nothing to label, so the back stack is popped to the
        // "searchForDrug" entry; flag 0 keeps that entry itself on the stack. The bare layout is
        // still returned because onCreateView must return a view.
        if (painDrug == null) {
            getActivity().getSupportFragmentManager().popBackStack("searchForDrug", 0);
            return mainLayout;
        }

        // All four fonts are loaded from assets again each time the view is created.
        Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        Typeface italicFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Italic.ttf");
        Typeface lightFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        Button restartButton = mainLayout.findViewById(R.id.restart_button);
        restartButton.setTypeface(regularFont);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getSingleton().restart(SriModifierFragment.this);
            }
        });

        TextView drugLabel = mainLayout.findViewById(R.id.drug_label);
        drugLabel.setText(painDrug.getGenericName());
        drugLabel.setTypeface(lightFont);

        TextView contentLabel = mainLayout.findViewById(R.id.content_label);
        contentLabel.setTypeface(regularFont);

        Button yesButton = mainLayout.findViewById(R.id.yes_button);
        yesButton.setTypeface(boldFont);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before navigating, so the choice is already set when the next
                // screen is created.
                App.getSingleton().setUseSriModifier(true);
                moveToNextFragment();
            }
        });

        Button noButton = mainLayout.findViewById(R.id.no_button);
        noButton.setTypeface(boldFont);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getSingleton().setUseSriModifier(false);
                moveToNextFragment();
            }
        });

        TextView bottomLabel = mainLayout.findViewById(R.id.bottom_label);
        bottomLabel.setTypeface(italicFont);

        return mainLayout;
    }

    /**
     * The fragment is added rather than replaced, so this one stays underneath it.
     * addToBackStack(null) lets Back undo the step. Of the four animations, only enter (slide in
     * left) and pop exit (slide out right) are used.
     */
    private void moveToNextFragment() {
        PainRecommendationsFragment fragment = new PainRecommendationsFragment();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
