/*
 * Asks whether a modifier applies to the pain drug stored in App, with bulleted content text. Yes
 * sets useModifier true, then opens SriModifierFragment only when the drug is SRI and the
 * procedure risk is High. Every other path, including No, clears the SRI modifier flag and opens
 * PainRecommendationsFragment. If no pain drug is set, the screen pops back to the "searchForDrug"
 * entry.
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

public class ModifierFragment extends Fragment {

    public ModifierFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_modifier, container, false);

        PainDrug painDrug = App.getSingleton().getPainDrug();
        // Returns before any button is wired, so the listeners below can assume a drug existed
        // when the view was built.
        if (painDrug == null) {
            //No drug selected. Go back to the beginning.
            getActivity().getSupportFragmentManager().popBackStack("searchForDrug", 0);
            return view;
        }

        final Typeface semiboldFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        final Typeface italicFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Italic.ttf");
        final Typeface regularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        Button restartButton = view.findViewById(R.id.restart_button);
        restartButton.setTypeface(regularFont);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getSingleton().restart(ModifierFragment.this);
            }
        });

        TextView contentLabel = view.findViewById(R.id.content_label);
        contentLabel.setTypeface(regularFont);
        contentLabel.setText(SpannableStringFactory.createBulletedText(contentLabel, "\u2022 ", 0));

        Button yesButton = view.findViewById(R.id.yes_button);
        yesButton.setTypeface(semiboldFont);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App app = App.getSingleton();
                // The drug and procedure are read again from App at click time rather than taken
                // from the captured painDrug.
                PainDrug painDrug = app.getPainDrug();
                PainProcedure procedure = app.getPainProcedure();

                app.setUseModifier(true);

                // Because && short-circuits, the procedure is dereferenced only for SRI drugs. For
                // example, an SRI drug with a Low-risk procedure falls through to recommendations,
                // as does any non-SRI drug.
                if (painDrug.getIsSRI() && procedure.getRisk() == PainProcedure.PainProcedureRisk.High) {
                    goToSriModifier();
                } else {
                    goToRecommendations();
                }
            }
        });

        Button noButton = view.findViewById(R.id.no_button);
        noButton.setTypeface(semiboldFont);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getSingleton().setUseModifier(false);
                goToRecommendations();
            }
        });

        TextView bottomLabel = view.findViewById(R.id.bottom_label);
        bottomLabel.setTypeface(italicFont);

        return view;
    }

    /**
     * Every route into recommendations from this screen passes here, so the SRI modifier flag is
     * always false whenever recommendations are opened from this screen.
     */
    private void goToRecommendations() {
        App.getSingleton().setUseSriModifier(false);

        PainRecommendationsFragment fragment = new PainRecommendationsFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                .add(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Leaves useSriModifier untouched and only pushes the SRI screen with the same animations and
     * back-stack behaviour.
     */
    private void goToSriModifier() {
        SriModifierFragment fragment = new SriModifierFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                .add(R.id.container, fragment).addToBackStack(null).commit();
    }
}
