/*
 * Inflates a fixed executive-summary layout with no data, fonts or listeners, so everything it
 * shows comes from that layout resource.
 */
package com.brasavex.asracoags;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ExecutiveSummaryFragment extends Fragment {

    public ExecutiveSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_executive_summary, container, false);
    }
}
