/*
 * Shows the regional-guideline home screen and routes its buttons to the next steps. onCreateView
 * inflates the layout, and setupUserInterface binds the views to fields and then styles them and
 * attaches click listeners. The Begin button pushes SearchForDrugRegionalFragment only once App
 * reports the agreement as completed. Otherwise it first shows a styled user-agreement dialog,
 * whose Accept button records completion and pushes the same fragment. Other buttons hand off to
 * methods on the App singleton, or to the activity's back handling.
 */
package com.brasavex.asracoags;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class RegionalRootFragment extends Fragment {

    /**
     * attachToRoot is false because the FragmentManager adds the returned view to the container
     * itself; attaching it here as well would add it twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_regional_root, container, false);

        // The fields used by the click handlers are bound from this freshly inflated view, so this
        // must run before the view is returned.
        setupUserInterface(view);

        return view;
    }

    private void guidelinePressed() {
        // The App singleton does the navigation; this fragment only passes its host activity.
        App.getSingleton().showRegionalGuidelineFromActivity(getActivity());
    }

    private void beginPressed() {
        // Once the agreement flag is set, later presses skip the dialog and go straight to the
        // search screen.
        if (App.AgreementCompleted()) {
            SearchForDrugRegionalFragment searchForDrugRegionalFragment = new SearchForDrugRegionalFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The first animation slides the new screen in. The last one slides it out when Back
            // pops this transaction, so popping reverses the push.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);
            // add rather than replace keeps this screen in the container underneath, and the named
            // back stack entry lets Back remove the search screen and reveal it again.
            fragmentTransaction.add(R.id.container, searchForDrugRegionalFragment).addToBackStack("searchForDrug").show(searchForDrugRegionalFragment).commit();
        } else {
            // The search screen is reached from here only through the dialog's accept callback.
            showAgreement();
        }
    }

    private void settingsPressed() {
        App.getSingleton().showSettings(getActivity());
    }

    private void showAgreement() {
        // The typefaces are loaded from assets on every call; they style three parts of the
        // message.
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        // The three parts are appended back to back with no separator added here. Each one gets
        // spans over its own full length, so a string's wording can change without touching
        // offsets. Text size grows 1.0, then 1.125, then 1.25 times the base, and only the last
        // part uses status_red.
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();

        SpannableString disclaimer = new SpannableString(getString(R.string.agreement_disclaimer));
        disclaimer.setSpan(new CustomTypefaceSpan(lightTypeface), 0, disclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimer.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), 0, disclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageBuilder.append(disclaimer);

        SpannableString clinicalJudgmentDisclaimer = new SpannableString(getString(R.string.agreement_clinical_judgment_disclaimer));
        clinicalJudgmentDisclaimer.setSpan(new CustomTypefaceSpan(regularTypeface), 0, clinicalJudgmentDisclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clinicalJudgmentDisclaimer.setSpan(new RelativeSizeSpan(1.125f), 0, clinicalJudgmentDisclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        clinicalJudgmentDisclaimer.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), 0, clinicalJudgmentDisclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageBuilder.append(clinicalJudgmentDisclaimer);

        SpannableString userResponsibilityDisclaimer = new SpannableString(getString(R.string.agreement_user_responsibility_disclaimer));
        userResponsibilityDisclaimer.setSpan(new CustomTypefaceSpan(boldTypeface), 0, userResponsibilityDisclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userResponsibilityDisclaimer.setSpan(new RelativeSizeSpan(1.25f), 0, userResponsibilityDisclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userResponsibilityDisclaimer.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.status_red)), 0, userResponsibilityDisclaimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageBuilder.append(userResponsibilityDisclaimer);

        // Only the accept button records agreement and navigates; the second button's callback is
        // null.
        new AlertDialog(getActivity(),
                new SpannableStringBuilder("User Agreement"),
                messageBuilder,
                new AlertDialogButtonInfo[] {
                        new AlertDialogButtonInfo(new SpannableStringBuilder("Accept & Proceed"), new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                // The flag is set before navigating, so the next Begin press takes
                                // the direct path in beginPressed.
                                App.SetAgreementCompleted();

                                // This repeats the transaction in beginPressed, so the two paths
                                // show the same animation and back stack name; change both
                                // together.
                                SearchForDrugRegionalFragment searchForDrugRegionalFragment = new SearchForDrugRegionalFragment();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);
                                fragmentTransaction.add(R.id.container, searchForDrugRegionalFragment).addToBackStack("searchForDrug").show(searchForDrugRegionalFragment).commit();
                            }
                        }),
                        new AlertDialogButtonInfo("Cancel", null, true)
                }).show();
    }

    /**
     * These are bound in createControls and then used by setupControls, so they are valid only
     * after onCreateView has run.
     */
    private Button mBeginButton, mFullGuidelineButton, mViewJuly, mBackButton;
    private TextView mTitleLabel, mHeaderLabel, mAttributionLabel, mCopyrightLabel;
    private ImageButton mSettingsButton;

    /**
     * Order matters: setupControls dereferences the fields that createControls fills.
     */
    private void setupUserInterface(View view) {
        createControls(view);
        setupControls();
    }

    private void createControls(View view) {
        mBackButton = view.findViewById(R.id.back_button);
        mSettingsButton = view.findViewById(R.id.settings_button);

        mTitleLabel = view.findViewById(R.id.title_label);
        mHeaderLabel = view.findViewById(R.id.header_label);
        mBeginButton = view.findViewById(R.id.begin_button);
        mFullGuidelineButton = view.findViewById(R.id.full_guideline_button);
        mViewJuly = view.findViewById(R.id.view_july_button);
        mAttributionLabel = view.findViewById(R.id.attribution_label);
        mCopyrightLabel = view.findViewById(R.id.copyright_label);
    }

    private void setupControls() {
        // mutate gives this drawable its own state, so the color filter does not tint other views
        // that share the same drawable resource. Index 0 is the left drawable, so the layout must
        // give the back button one.
        Drawable arrow = mBackButton.getCompoundDrawables()[0].mutate();
        arrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.regional_red), PorterDuff.Mode.SRC_ATOP);
        // The drawable is reused as fetched, so it keeps the bounds the button already gave it.
        mBackButton.setCompoundDrawables(arrow, null, null, null);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity, which pops the "regional" entry that
                // RootActivity pushed when it added this fragment.
                getActivity().onBackPressed();
            }
        });

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPressed();
            }
        });

        Typeface boldItalicTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-BoldItalic.ttf");
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        // The span offsets below are hard-coded to match the appended text, so editing a string
        // means recomputing them. "Regional Guidelines" fills 0 to 19, " for " fills 19 to 24,
        // "Antithrombotic" fills 24 to 38, " or " fills 38 to 42, and "Thrombolytic Therapy" fills
        // 42 to 62.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        CustomTypefaceSpan regular = new CustomTypefaceSpan(regularTypeface);
        builder.append("Regional Guidelines");
        builder.setSpan(new CustomTypefaceSpan(boldTypeface), 0, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" for ");
        // The connecting word is shrunk to 60 percent of the label size, so the bold phrases stand
        // out.
        builder.setSpan(new RelativeSizeSpan(0.60f), 19, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(regular, 19, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("Antithrombotic");
        builder.setSpan(new CustomTypefaceSpan(boldTypeface), 24, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" or ");
        builder.setSpan(new RelativeSizeSpan(0.60f), 38, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(regular, 38, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("Thrombolytic Therapy");
        builder.setSpan(new CustomTypefaceSpan(boldTypeface), 42, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitleLabel.setTypeface(regularTypeface);

        // The label's own typeface is set after the text, and applies wherever no typeface span
        // overrides it.
        mHeaderLabel.setText(builder);
        mHeaderLabel.setTypeface(regularTypeface);

        mBeginButton.setTypeface(regularTypeface);
        mBeginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginPressed();
            }
        });

        mFullGuidelineButton.setTypeface(regularTypeface);
        mFullGuidelineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidelinePressed();
            }
        });

        // This click handler is wired directly to the App singleton, with no helper method of its
        // own in this fragment.
        mViewJuly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getSingleton().showJuly2018FromActivity(getActivity());
            }
        });

        mAttributionLabel.setTypeface(lightTypeface);
        mCopyrightLabel.setTypeface(boldItalicTypeface);
    }
}
