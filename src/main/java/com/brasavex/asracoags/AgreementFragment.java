/*
 * Builds the agreement screen: onCreateView inflates the layout, then setupUserInterface first
 * looks up the three text labels and the accept button and only then styles them, because
 * setupControls reads the fields that createControls fills. All four views get one bold font
 * loaded from the app's assets, and a tap on the button is routed to acceptPressed.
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

public class AgreementFragment extends Fragment {

    private TextView mDisclaimerTopTextView;
    private TextView mClinicalJudgmentTextView;
    private TextView mDisclaimerBottomTextView;
    private Button mAcceptAndProceedButton;

    public AgreementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_agreement, container, false);
        setupUserInterface(view);
        return view;
    }

    private void setupUserInterface(View view) {
        createControls(view);
        setupControls();
    }

    private void createControls(View view) {
        mDisclaimerTopTextView = view.findViewById(R.id.disclaimer_label_top);
        mClinicalJudgmentTextView = view.findViewById(R.id.judgment_label);
        mDisclaimerBottomTextView = view.findViewById(R.id.disclaimer_label_bottom);
        mAcceptAndProceedButton = view.findViewById(R.id.accept_and_proceed_button);
    }

    private void setupControls() {
        // getActivity() is non-null here because this chain starts in onCreateView, while the
        // fragment is attached.
        Typeface CustomFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        mDisclaimerTopTextView.setTypeface(CustomFont);
        mClinicalJudgmentTextView.setTypeface(CustomFont);
        mDisclaimerBottomTextView.setTypeface(CustomFont);
        mAcceptAndProceedButton.setTypeface(CustomFont);
        mAcceptAndProceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptPressed();
            }
        });
    }

    private void acceptPressed() {

    }

}
