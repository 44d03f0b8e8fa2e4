/*
 * Shows the executive summary of one drug, given through a setter before the view is built. If
 * both drugs are set, the pain drug wins. If neither is set, both labels keep their layout text.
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

public class DrugSpecificExecutiveSummaryFragment extends Fragment {

    /**
     * Both fields are read only in onCreateView. A setter called after the view exists changes
     * nothing on screen until the view is built again.
     */
    private PainDrug mPainDrug;
    private RegionalDrug mRegionalDrug;

    public void setPainDrug(PainDrug drug) {
        mPainDrug = drug;
    }
    public void setRegionalDrug(RegionalDrug drug) {
        mRegionalDrug = drug;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drug_specific_executive_summary, container, false);

        final Typeface LatoBold = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        final Typeface LatoLight = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Light.ttf");
        final Typeface LatoRegular = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        Button restartButton = view.findViewById(R.id.restart_button);
        restartButton.setTypeface(LatoRegular);
        restartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                App.getSingleton().restart(DrugSpecificExecutiveSummaryFragment.this);
            }
        });

        TextView contentLabel = view.findViewById(R.id.content_label);
        contentLabel.setTypeface(LatoRegular);

        TextView drugLabel = view.findViewById(R.id.drug_label);
        drugLabel.setTypeface(LatoLight);

        if (mPainDrug != null) {
            // replace removes every '}' in the text, not only unmatched ones; for example, "a}b}"
            // becomes "ab".
            String executiveSummary = mPainDrug.getExecutiveSummary().toString();
            // Remove stray closing braces
            executiveSummary = executiveSummary.replace("}", "");
            contentLabel.setText(executiveSummary);
            drugLabel.setText(mPainDrug.getGenericName());
        }
        else if (mRegionalDrug != null) {
            // The regional drug's full summary is shown as returned, with no characters removed.
            contentLabel.setText(mRegionalDrug.getFullExecutiveSummary());
            drugLabel.setText(mRegionalDrug.getGenericName());
        }

        return view;
    }
}
