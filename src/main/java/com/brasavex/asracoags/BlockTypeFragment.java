/*
 * Shows the block-type choice screen for the drug held in the App singleton, and goes back to the
 * "searchForDrug" back-stack entry when no drug is set. Each of four buttons logs the choice with
 * a timestamp. The neuraxial button then stores a block type and stacks an
 * InterventionTypeFragment. The other three first show a dialog built from a bold heading and
 * regular-weight recommendation text; two of those dialogs have a Continue button that stores a
 * type and opens the same next screen, while the superficial peripheral dialog only lets the user
 * go back. Restart hands this fragment to App.restart.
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

import java.util.Date;

public class BlockTypeFragment extends Fragment {

    public BlockTypeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View thisView = inflater.inflate(R.layout.fragment_block_type, container, false);

        // The drug is read from shared app state rather than from fragment arguments, so it must
        // be set before this screen is created.
        RegionalDrug regionalDrug = App.getSingleton().getRegionalDrug();
        // popBackStack with flag 0 pops every entry above the one named "searchForDrug" and keeps
        // that entry. The pop is queued rather than done at once, so the inflated view is still
        // returned, with no listeners or fonts set on it.
        if (regionalDrug == null) {
            // No selected regional drug - pop back to search
            this.getActivity().getSupportFragmentManager().popBackStack("searchForDrug", 0);
            return thisView;
        }

        // The typefaces are loaded from assets again on every inflation. They are final so the
        // anonymous click listeners and the dialog spans below can capture them.
        final Typeface LatoBold = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        final Typeface LatoLight = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Light.ttf");
        final Typeface LatoRegular = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        Button restartButton = thisView.findViewById(R.id.restart_button);
        restartButton.setTypeface(LatoRegular);
        restartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restart is given this fragment instance itself.
                App.getSingleton().restart(BlockTypeFragment.this);
            }
        });

        TextView drugLabel = thisView.findViewById(R.id.drug_label);
        drugLabel.setText(regionalDrug.getGenericName());
        drugLabel.setTypeface(LatoLight);

        ((TextView)thisView.findViewById(R.id.instruction_label)).setTypeface(LatoRegular);

        Button neuraxialBlockButton = thisView.findViewById(R.id.neuraxial_block_button);
        neuraxialBlockButton.setOnClickListener(new View.OnClickListener() {
            // Line breaks in this button's string resource are removed with no space put in their
            // place, while the other handlers turn them into spaces. The log entry gets the time
            // of the tap.
            public void onClick(View v) {
                // Log the fact that a block type was selected
                App.logEventWithDescription("Block type selected: " + getString(R.string.neuraxial_block_type_string).replace("\n", ""), new Date());

                App.getSingleton().setBlockType(App.BlockType.Neuraxial);
                InterventionTypeFragment interventionTypeFragment = new InterventionTypeFragment();
                // add, not replace, keeps this fragment in the container beneath the new one, and
                // addToBackStack(null) lets Back remove InterventionTypeFragment and return here.
                // The custom animations slide the new screen in on entry and out again on pop.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                        .add(R.id.container, interventionTypeFragment).addToBackStack(null).commit();
            }
        });

        Button deepPlexusButton = thisView.findViewById(R.id.deep_plexus_deep_peripheral_block_button);
        deepPlexusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The title is the button's string with line breaks turned into spaces. It serves
                // both as the dialog title and in the log entry.
                String blockTypeTitle = getString(R.string.deep_plexus_block_type_string).replace("\n", " ");
                App.logEventWithDescription("Block type selected: " + blockTypeTitle, new Date());

                SpannableStringBuilder message = new SpannableStringBuilder();

                String headingString = "16.0 Anesthetic Management of the Patient Undergoing Plexus or Peripheral Block";
                SpannableString heading = new SpannableString(headingString);
                // SPAN_EXCLUSIVE_EXCLUSIVE over the whole heading keeps text appended after it
                // from taking the bold typeface. Each piece carries its own span when appended to
                // the builder, so heading and recommendation keep separate weights.
                heading.setSpan(new CustomTypefaceSpan(LatoBold), 0, heading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(heading);

                // The two leading newlines put a blank line between the heading and the
                // recommendation. Both pieces are fixed text in code, not string resources.
                String recommendationString = "\n\n16.1 For patients undergoing perineuraxial, deep plexus, or deep peripheral block, we recommend that guidelines regarding neuraxial techniques be similarly applied. (e.g. lumbar sympathetic, lumbar plexus, and paravertebral).";
                SpannableString recommendation = new SpannableString(recommendationString);
                recommendation.setSpan(new CustomTypefaceSpan(LatoRegular), 0, recommendation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(recommendation);

                // The Continue callback repeats the neuraxial button's steps, but stores the deep
                // block type, so the recommendations add the caveat for deep blocks.
                AlertDialog warningDialog = new AlertDialog(getActivity(), new SpannableStringBuilder(blockTypeTitle), message,
                        new AlertDialogButtonInfo[] {
                                new AlertDialogButtonInfo("Continue to ASRA Guidelines for Neuraxial Blocks", new AlertDialogCallback() {
                                    @Override
                                    public void ButtonPressed() {
                                        // getActivity() is called only when the dialog button is
                                        // pressed, so the fragment must still be attached at that
                                        // moment.
                                        App.getSingleton().setBlockType(App.BlockType.DeepPeripheralOrDeepPlexus);
                                        InterventionTypeFragment interventionTypeFragment = new InterventionTypeFragment();
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                                                .add(R.id.container, interventionTypeFragment).addToBackStack(null).commit();
                                    }
                                }),
                                new AlertDialogButtonInfo("Cancel", null, true),
                        });
                warningDialog.setMessageLeftAligned();
                warningDialog.show();
            }
        });

        Button superficialPeripheralButton = thisView.findViewById(R.id.superficial_peripheral_block_button);
        superficialPeripheralButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These are the same log-and-dialog steps as the deep plexus handler, but the
                // dialog carries the 16.2 recommendation.
                String blockTypeTitle = getString(R.string.peripheral_block_string).replace("\n", " ");
                App.logEventWithDescription("Block type selected: " + blockTypeTitle, new Date());

                SpannableStringBuilder message = new SpannableStringBuilder();

                String headingString = "16.0 Anesthetic Management of the Patient Undergoing Plexus or Peripheral Block";
                SpannableString heading = new SpannableString(headingString);
                heading.setSpan(new CustomTypefaceSpan(LatoBold), 0, heading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(heading);

                String recommendationString = "\n\n16.2 For patients undergoing other plexus or peripheral techniques, we suggest management (performance, catheter maintenance, and catheter removal) based on site compressibility, vascularity, and consequences of bleeding, should it occur.";
                SpannableString recommendation = new SpannableString(recommendationString);
                recommendation.setSpan(new CustomTypefaceSpan(LatoRegular), 0, recommendation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(recommendation);

                // The only button is Go Back, with no callback. This path therefore stores no
                // block type and opens no next screen, and the user stays on the block-type list.
                AlertDialog warningDialog = new AlertDialog(getActivity(), new SpannableStringBuilder(blockTypeTitle), message,
                        new AlertDialogButtonInfo[] {
                                new AlertDialogButtonInfo("Go Back", null),
                        });
                warningDialog.setMessageLeftAligned();
                warningDialog.show();
            }
        });

        Button anticoagulatedParturientButton = thisView.findViewById(R.id.anticoagulated_parturient);
        anticoagulatedParturientButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String blockTypeTitle = getString(R.string.anticoagulated_parturient).replace("\n", " ");
                App.logEventWithDescription("Block type selected: " + blockTypeTitle, new Date());

                SpannableStringBuilder message = new SpannableStringBuilder();

                String headingString = "15.0 Anesthetic Management of the Anticoagulated Parturient";
                SpannableString heading = new SpannableString(headingString);
                heading.setSpan(new CustomTypefaceSpan(LatoBold), 0, heading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(heading);

                // One regular-weight span holds two numbered recommendations, 15.1 and 15.2, with
                // a blank line between them.
                String recommendationString = "\n\n15.1 Given the limited pharmacologic data on antithrombotic agents in pregnancy and in the absence of a large series of neuraxial techniques in the " +
                        "pregnant population receiving prophylaxis or treatment for VTE, we suggest that the ASRA guidelines be applied to parturients.\n\n" +
                        "15.2 However, in circumstances involving select high-risk parturients receiving VTE prophylaxis and requiring urgent interventions for maternal or fetal indications, " +
                        "the risk of general anesthesia may be greater than neuraxial anesthesia, and exceptions/modifications of the ASRA guidelines may be appropriate.";
                SpannableString recommendation = new SpannableString(recommendationString);
                recommendation.setSpan(new CustomTypefaceSpan(LatoRegular), 0, recommendation.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.append(recommendation);

                // This callback is the same as the neuraxial button's handler.
                AlertDialog warningDialog = new AlertDialog(getActivity(), new SpannableStringBuilder(blockTypeTitle), message,
                        new AlertDialogButtonInfo[] {
                                new AlertDialogButtonInfo("Continue to ASRA Guidelines for Neuraxial Blocks", new AlertDialogCallback() {
                                    @Override
                                    public void ButtonPressed() {
                                        // The logged title names the parturient option, but the
                                        // stored block type is Neuraxial, so the next screens
                                        // receive a neuraxial block.
                                        App.getSingleton().setBlockType(App.BlockType.Neuraxial);
                                        InterventionTypeFragment interventionTypeFragment = new InterventionTypeFragment();
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                                                .add(R.id.container, interventionTypeFragment).addToBackStack(null).commit();
                                    }
                                }),
                                new AlertDialogButtonInfo("Cancel", null, true),
                        });
                warningDialog.setMessageLeftAligned();
                warningDialog.show();
            }
        });

        // Fonts for the four block buttons are set after their listeners; the order of these two
        // steps has no effect.
        neuraxialBlockButton.setTypeface(LatoRegular);
        deepPlexusButton.setTypeface(LatoRegular);
        superficialPeripheralButton.setTypeface(LatoRegular);
        anticoagulatedParturientButton.setTypeface(LatoRegular);

        return thisView;
    }
}
