/*
 * Shows the recommendation for the drug and procedure currently held by the App singleton, or
 * returns to the search screen when either one is missing. With both present, onCreateView styles
 * the labels, fills the header and publication banner, and wires a restart button and an info
 * button that opens a dialog of further reading. It then derives an adjusted risk tier from the
 * procedure's tier and the app's modifier flag. For each of four fields it prefers the drug's
 * procedure-specific exception value over the drug's tier-based value. The back-stack names it
 * pops to are the ones PainRootFragment records when it opens the search screens.
 */
package com.brasavex.asracoags;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Date;

public class PainRecommendationsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommendations_pain, container, false);

        final App app = App.getSingleton();

        final PainDrug painDrug = app.getPainDrug();
        final PainProcedure painProcedure = app.getPainProcedure();

        // Both selections are needed to compute anything; if either is null, the else branch below
        // pops back to the search screen instead of building the page.
        if (painDrug != null && painProcedure != null) {
            // Three weights of one font are loaded from assets each time the view is created and
            // are reused across the labels.
            final Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
            final Typeface lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
            final Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

            Button restartButton = view.findViewById(R.id.restart_button);
            TextView headerLabel = view.findViewById(R.id.header_label);
            TextView holdBeforeProcedureLabel = view.findViewById(R.id.hold_before_procedure_label);
            TextView recommendationsHeadingLabel = view.findViewById(R.id.recommendations_heading_label);
            TextView recommendationsLabel = view.findViewById(R.id.recommendations_label);
            TextView restartAfterProcedureLabel = view.findViewById(R.id.restart_after_procedure_label);
            TextView whenToRestartHeadingLabel = view.findViewById(R.id.when_to_restart_heading_label);
            TextView whenToRestartLabel = view.findViewById(R.id.when_to_restart_label);
            TextView publishLabel = view.findViewById(R.id.publish_label);

            restartButton.setTypeface(regularTypeface);
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.restart(PainRecommendationsFragment.this);
                }
            });

            // The header shows the generic drug name on the first line and the procedure name on
            // the second.
            String drugProcedureText = painDrug.getGenericName() + "\n" + painProcedure.getName();
            headerLabel.setText(drugProcedureText);
            headerLabel.setTypeface(lightTypeface);

            holdBeforeProcedureLabel.setTypeface(lightTypeface);
            recommendationsHeadingLabel.setTypeface(boldTypeface);
            recommendationsLabel.setTypeface(regularTypeface);

            // A status containing the unpublished string gets a red banner showing the raw status;
            // any other status gets a green banner with the status and its date filled into the
            // placeholder string.
            if (painDrug.getStatus().contains(getString(R.string.unpublished_string))) {
                publishLabel.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.status_red));
                publishLabel.setText(painDrug.getStatus());
            } else {
                publishLabel.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.status_green));

                String publishString = getString(R.string.published_placeholder_string,
                        painDrug.getStatus(),
                        painDrug.statusDateString());

                publishLabel.setText(publishString);
            }

            ImageButton infoButton = view.findViewById(R.id.info_button);
            // SRC_ATOP paints white only over the icon's existing pixels, so the icon keeps its
            // shape.
            infoButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
            // The four-button dialog offers the guideline, an executive summary and the mechanism
            // of action; Cancel carries a null callback.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String infoTitle = painDrug.getGenericName() + " Information";

                    String infoMessage = "Please select which information you would like to see.";

                    AlertDialogCallback guidelineCallback = new AlertDialogCallback() {
                        @Override
                        public void ButtonPressed() {
                            app.showPainGuidelineFromActivity(getActivity());
                        }

                    };

                    AlertDialogCallback executiveSummaryCallback = new AlertDialogCallback() {
                        @Override
                        public void ButtonPressed() {
                            String eventDescription = "User viewed Executive Summary for: " +
                                    painDrug.getGenericName() + ".";

                            // Logs the view with the current time before navigating.
                            App.logEventWithDescription(eventDescription, new Date());

                            DrugSpecificExecutiveSummaryFragment fragment = new DrugSpecificExecutiveSummaryFragment();

                            fragment.setPainDrug(painDrug);

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                            // Slides the summary in from the left and, when it is popped, out to
                            // the right; the zeros turn off the exit and pop-enter animations.
                            transaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);

                            // The summary is added over this fragment rather than replacing it,
                            // and it is recorded on the back stack so Back returns here.
                            transaction.add(R.id.container, fragment).addToBackStack(null).commit();
                        }
                    };

                    AlertDialogCallback moaCallback = new AlertDialogCallback() {
                        @Override
                        public void ButtonPressed() {
                            String eventDescription = "User viewed MOA for: " +
                                    painDrug.getGenericName() + ".";

                            App.logEventWithDescription(eventDescription, new Date());

                            String moaTitle = "MOA: " + painDrug.getGenericName();

                            // The MOA dialog has a single OK button with no callback.
                            AlertDialogButtonInfo okButton = new AlertDialogButtonInfo("OK", null);

                            new AlertDialog(getActivity(), new SpannableStringBuilder(moaTitle), painDrug.getMOA(),
                                    new AlertDialogButtonInfo[]{okButton})
                                    .show();
                        }
                    };

                    AlertDialogButtonInfo guidelineButton = new AlertDialogButtonInfo("Full 2018 ASRA Guideline", guidelineCallback);
                    AlertDialogButtonInfo executiveSummaryButton = new AlertDialogButtonInfo("Executive Summary", executiveSummaryCallback);
                    AlertDialogButtonInfo moaButton = new AlertDialogButtonInfo("Mechanism Of Action", moaCallback);
                    AlertDialogButtonInfo cancelButton = new AlertDialogButtonInfo("Cancel", null);

                    new AlertDialog(getActivity(), new SpannableStringBuilder(infoTitle), new SpannableStringBuilder(infoMessage),
                            new AlertDialogButtonInfo[] {guidelineButton, executiveSummaryButton, moaButton, cancelButton})
                            .show();
                }
            });

            // Set only when the modifier raises an Intermediate procedure to High; the High branch
            // below uses it to pick the SRI normal-risk text.
            Boolean adjustedRisk = false;
            PainProcedure.PainProcedureRisk adjustedPainProcedureRisk;

            // With the modifier on, each tier moves up one step and High stays High: Low becomes
            // Intermediate and Intermediate becomes High. For example, an Intermediate procedure
            // with the modifier gives High and sets adjustedRisk to true, while a Low one gives
            // Intermediate and leaves adjustedRisk false.
            if (painProcedure.getRisk() == PainProcedure.PainProcedureRisk.Low) {
                if (!app.getUseModifier()) {
                    adjustedPainProcedureRisk = PainProcedure.PainProcedureRisk.Low;
                } else {
                    adjustedPainProcedureRisk = PainProcedure.PainProcedureRisk.Intermediate;
                }
            } else if (painProcedure.getRisk() == PainProcedure.PainProcedureRisk.Intermediate) {
                if (!app.getUseModifier()) {
                    adjustedPainProcedureRisk = PainProcedure.PainProcedureRisk.Intermediate;
                } else {
                    adjustedPainProcedureRisk = PainProcedure.PainProcedureRisk.High;
                    adjustedRisk = true;
                }
            } else {
                adjustedPainProcedureRisk = PainProcedure.PainProcedureRisk.High;
            }

            // A drug may hold an exception for this procedure. Each of the exception's four fields
            // overrides the matching tier-based value on its own, so each null field falls back
            // independently.
            PainDrugException pde = painDrug.getPainDrugExceptionForProcedure(painProcedure);

            // An exception title replaces the tier title whatever the tier is.
            if (pde != null && pde.getTitle() != null) {
                recommendationsHeadingLabel.setText(pde.getTitle());
            } else {
                switch (adjustedPainProcedureRisk) {
                    case Low:
                        recommendationsHeadingLabel.setText(painDrug.getLowRiskTitle());

                        break;
                    case Intermediate:
                        recommendationsHeadingLabel.setText(painDrug.getIntermediateRiskTitle());

                        break;
                    case High:
                        recommendationsHeadingLabel.setText(painDrug.getHighRiskTitle());

                        break;
                    default:
                        recommendationsHeadingLabel.setText(getString(R.string.error));
                        recommendationsLabel.setText(getString(R.string.error_calculating_recommendations_string));
                        recommendationsLabel.setTypeface(regularTypeface);

                        break;
                }
            }

            if (pde != null && pde.getText() != null) {
                recommendationsLabel.setText(pde.getText());
            } else {
                String recommendationsText = "";

                switch (adjustedPainProcedureRisk) {
                    case Low:
                        recommendationsLabel.setText(painDrug.getLowRiskText());

                        break;
                    case Intermediate:
                        recommendationsLabel.setText(painDrug.getIntermediateRiskText());

                        break;
                    case High:
                        // For SRI drugs at High, the text depends on how High was reached. A
                        // procedure raised from Intermediate gives the normal-risk text; otherwise
                        // the SRI modifier chooses the high-risk text over the low-risk text. For
                        // example, a procedure that was High from the start, with the SRI modifier
                        // off, gives the low-risk text.
                        if (painDrug.getIsSRI()) {
                            if (adjustedRisk) {
                                recommendationsLabel.setText(painDrug.getSriNormalRiskText());
                            } else if (app.getUseSriModifier()) {
                                recommendationsLabel.setText(painDrug.getSriHighRiskText());
                            } else {
                                recommendationsLabel.setText(painDrug.getSriLowRiskText());
                            }
                        } else {
                            if (painDrug.getHighRiskText() != null) {
                                recommendationsLabel.setText(painDrug.getHighRiskText());
                            } else {
                                recommendationsLabel.setText(recommendationsText);
                            }
                        }

                        break;
                }
            }

            restartAfterProcedureLabel.setTypeface(lightTypeface);

            // The restart heading comes from the exception title if one is present, and otherwise
            // from the drug's general restart text.
            if (pde != null && pde.getWhenToRestartTitle() != null) {
                whenToRestartHeadingLabel.setText(pde.getWhenToRestartTitle());
            } else {
                whenToRestartHeadingLabel.setText(painDrug.getWhenToRestart());
            }

            // With no exception restart text, the body label is removed from the layout entirely,
            // so no empty space is left under the heading.
            if (pde != null && pde.getWhenToRestartText() != null) {
                whenToRestartLabel.setText(pde.getWhenToRestartText());
            } else {
                whenToRestartLabel.setVisibility(View.GONE);
            }
        } else {
            // Pops every entry above the named search step but keeps that step, because flag 0 is
            // not inclusive; the workflow type chooses which of the two names recorded by
            // PainRootFragment to use.
            if (app.getWorkflowType() == App.WorkflowType.DrugThenProcedure) {
                getActivity().getSupportFragmentManager().popBackStack("searchForDrug", 0);
            } else {
                getActivity().getSupportFragmentManager().popBackStack("searchForProcedure", 0);
            }
        }

        return view;
    }
}
