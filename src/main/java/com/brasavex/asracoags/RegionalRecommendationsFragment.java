/*
 * Shows the recommendation for the drug, intervention and block chosen earlier, reading them from
 * the App singleton. onCreateView first checks the singleton's RegionalDrug; if it is absent, it
 * pops back to the "searchForDrug" entry and returns the unfilled layout. Otherwise it fills the
 * heading, title and body from RegionalRecommendations, colours a status label by publication
 * state and wires an info button. That button opens a dialog whose choices show the full
 * guideline, push an executive summary fragment onto the back stack, or open a second dialog with
 * the drug's mechanism of action.
 */
package com.brasavex.asracoags;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Date;

public class RegionalRecommendationsFragment extends Fragment {
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_recommendations_regional, container, false
        );
        // Final because the info button's listeners capture it and use it on click, long after
        // onCreateView has returned.
        final RegionalDrug regionalDrug = App.getSingleton().getRegionalDrug();
        if (regionalDrug == null) {
            // Flags 0 pops the entries above "searchForDrug" and keeps that entry itself.
            getActivity().getSupportFragmentManager().popBackStack(
                    "searchForDrug", 0
            );
        } else {
            Typeface boldTypeface = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Lato-Bold.ttf"
            );
            Typeface regularTypeface = Typeface.createFromAsset(
                    getActivity().getAssets(), "fonts/Lato-Regular.ttf"
            );

            // The restart button passes this fragment to the singleton, which decides how the flow
            // is reset.
            Button restartButton = fragmentView.findViewById(R.id.restart_button);
            restartButton.setTypeface(regularTypeface);
            restartButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            App.getSingleton().restart(RegionalRecommendationsFragment.this);
                        }
                    }
            );

            TextView drugLabel = fragmentView.findViewById(R.id.drug_label);
            drugLabel.setText(regionalDrug.getGenericName());
            drugLabel.setTypeface(regularTypeface);

            TextView recommendationsHeadingLabel = fragmentView.findViewById(
                    R.id.recommendations_heading_label
            );
            // Each helper reads the singleton's state at this moment, so the labels show the
            // choices made before this fragment was created and are not refreshed if that state
            // changes later.
            recommendationsHeadingLabel.setText(
                    RegionalRecommendations.recommendationsHeading(getActivity())
            );

            TextView recommendationsTitleLabel = fragmentView.findViewById(
                    R.id.recommendations_title_label
            );
            recommendationsTitleLabel.setText(
                    RegionalRecommendations.recommendationsTitle(getActivity())
            );

            TextView recommendationsLabel = fragmentView.findViewById(R.id.recommendations_label);
            recommendationsLabel.setText(
                    RegionalRecommendations.recommendationsContent(getActivity())
            );

            // The status text decides the style: a status containing "Unpublished" gets a red
            // background and the status alone. Any other status gets green and the status, ": "
            // and the formatted status date. The status must be non-null, and the published branch
            // also needs the status date set.
            TextView publishLabel = fragmentView.findViewById(R.id.publish_label);
            publishLabel.setTypeface(boldTypeface);
            if (App.getSingleton().getRegionalDrug().getStatus().contains("Unpublished")) {
                publishLabel.setBackgroundColor(
                        ContextCompat.getColor(getActivity(), R.color.status_red)
                );
                publishLabel.setText(regionalDrug.getStatus());
            } else {
                publishLabel.setBackgroundColor(
                        ContextCompat.getColor(getActivity(), R.color.status_green)
                );
                publishLabel.setText(
                        regionalDrug.getStatus() + ": " + regionalDrug.statusDateString()
                );
            }

            ImageButton infoButton = fragmentView.findViewById(R.id.info_button);
            // SRC_ATOP paints white only over the icon's opaque pixels, recolouring it while
            // keeping its shape.
            infoButton.setColorFilter(
                    ContextCompat.getColor(getActivity(), R.color.white),
                    PorterDuff.Mode.SRC_ATOP
            );
            infoButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog takes a title built from the generic name, a prompt and
                            // an array of buttons in display order. Each button info pairs a label
                            // with the callback run when that button is pressed.
                            String message = regionalDrug.getGenericName() + " Information";
                            new AlertDialog(
                                    getActivity(),
                                    new SpannableStringBuilder(message),
                                    new SpannableStringBuilder(
                                            "Please select which information you would like to see."
                                    ),
                                    new AlertDialogButtonInfo[]{
                                    new AlertDialogButtonInfo(
                                            "Full 2018 ASRA Guideline",
                                            new AlertDialogCallback() {
                                                @Override
                                                public void ButtonPressed() {
                                                    // Showing the guideline is delegated to App, given
                                                    // the hosting activity.
                                                    App.getSingleton().showRegionalGuidelineFromActivity(
                                                            getActivity()
                                                    );
                                                }
                                            }
                                    ),
                                    new AlertDialogButtonInfo(
                                            "Executive Summary",
                                            new AlertDialogCallback() {
                                                @Override
                                                public void ButtonPressed() {
                                                    App.logEventWithDescription("Drug-specific executive summary viewed.", new Date());
                                                    // The summary fragment is handed the same drug
                                                    // object shown on this screen through its setter.
                                                    DrugSpecificExecutiveSummaryFragment executiveSummaryFragment =
                                                            new DrugSpecificExecutiveSummaryFragment();
                                                    executiveSummaryFragment.setRegionalDrug(regionalDrug);
                                                    // add rather than replace keeps this fragment in the
                                                    // container underneath, and addToBackStack(null)
                                                    // lets Back undo the add. The animations slide the
                                                    // summary in from the left on enter and out to the
                                                    // right when popped, with no animation in the other
                                                    // two slots.
                                                    getActivity().getSupportFragmentManager()
                                                        .beginTransaction()
                                                        .setCustomAnimations(
                                                                R.anim.slide_in_left, 0, 0,
                                                                R.anim.slide_out_right
                                                        )
                                                        .add(R.id.container, executiveSummaryFragment)
                                                        .addToBackStack(null)
                                                        .commit();
                                                }
                                            }
                                    ),
                                    new AlertDialogButtonInfo(
                                            "Mechanism Of Action",
                                            new AlertDialogCallback() {
                                                @Override
                                                public void ButtonPressed() {
                                                    App.logEventWithDescription("User viewed MOA for: " + regionalDrug.getGenericName() + ".", new Date());
                                                    // A second dialog opens with the stored MOA text as
                                                    // its message and a single OK button whose callback
                                                    // is null.
                                                    new AlertDialog(
                                                            getActivity(),
                                                            new SpannableStringBuilder(
                                                                    "MOA: " + regionalDrug.getGenericName()
                                                            ),
                                                            regionalDrug.getMOA(),
                                                            new AlertDialogButtonInfo[]{
                                                                    new AlertDialogButtonInfo(
                                                                            "OK", null
                                                                    )
                                                            }
                                                    ).show();
                                                }
                                            }
                                    ),
                                    new AlertDialogButtonInfo(
                                            "Cancel", null, true
                                    )
                                    }
                            ).show();
                        }
                    }
            );
        }

        return fragmentView;
    }
}
