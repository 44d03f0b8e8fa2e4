/*
 * Lists pain drugs, filters them as the user types, and on selection stores the drug in the App
 * singleton and opens the next screen for the current workflow. onCreateView connects the search
 * field so that each text change runs filterWithSearchText. That method builds a filtered list, or
 * null for no filter, sets the no-results label's visibility, and calls reloadData. reloadData
 * refills the adapter from the filtered list or from a copy of the full list. The adapter uses two
 * row layouts depending on whether a drug has a trade name. Each row's info button opens a dialog
 * offering a guideline, a summary or mechanism-of-action details.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;

public class SearchForDrugPainFragment extends Fragment {

    /**
     * These are initialised when the class loads, from the App singleton's assets, so that
     * singleton must exist before the class is first used.
     */
    static String     boldPath            = "fonts/Lato-Bold.ttf";
    static String     regularPath         = "fonts/Lato-Regular.ttf";
    static Typeface   BoldTypeface        = Typeface.createFromAsset(App.getSingleton().getAssets(), boldPath);
    static Typeface   RegularTypeface     = Typeface.createFromAsset(App.getSingleton().getAssets(), regularPath);
    /**
     * View type ids used by the adapter. They must stay within 0 to getViewTypeCount() - 1, as
     * ArrayAdapter requires.
     */
    static int        DrugWithTradeName   = 0;
    static int        DrugWithoutTradeName= 1;

    /**
     * The drug list as returned by the App singleton. Filtering reads it and never changes it.
     */
    private ArrayList<PainDrug> mDrugArrayList;
    /**
     * Null means no filter is active. An empty list means the filter matched nothing.
     */
    private ArrayList<PainDrug> mSearchFilteredDataSource;
    private EditText            mSearchEditText;
    private ListView            mListView;
    private PainDrugAdapter     mPainDrugAdapter;
    private TextView            mNoResultsLabel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View        view         = inflater.inflate(R.layout.fragment_search_for_drug_pain, container, false);
        final Typeface    boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        final Typeface    regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        mDrugArrayList                 = App.getSingleton().getPainDrugList();

        TextView searchLabel = view.findViewById(R.id.search_label);
        mSearchEditText      = view.findViewById(R.id.search_edit_text);
        mListView            = view.findViewById(R.id.list_view);
        mNoResultsLabel      = view.findViewById(R.id.no_results_label);

        searchLabel.setTypeface(regularTypeface);
        mNoResultsLabel.setTypeface(boldTypeface);
        mNoResultsLabel.setVisibility(View.GONE);

        mSearchEditText.setTypeface(regularTypeface);
        // Only afterTextChanged acts; every edit refilters the whole drug list.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                SearchForDrugPainFragment.this.filterWithSearchText(s.toString());
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean returnValue = false;

                // The Done action hides the keyboard and consumes the event. Other actions return
                // false, which leaves default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    returnValue = true;
                }
                return returnValue;
            }
        });

        // ArrayAdapter's clear and addAll change the list they were given. Passing a copy keeps
        // the App's drug list intact.
        ArrayList<PainDrug> dataSource = Lists.newArrayList(mDrugArrayList);

        mPainDrugAdapter     = new PainDrugAdapter(dataSource);
        mListView.setAdapter(mPainDrugAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final PainDrug  lastClickedDrug = mPainDrugAdapter.getItem(position);
                // Shows a notice and stops when no drug is found at the tapped position.
                if (lastClickedDrug == null) {
                    AlertDialogButtonInfo okayButton = new AlertDialogButtonInfo("OK", null);
                    new AlertDialog(getActivity(), new SpannableStringBuilder("No Drug Selected"), new SpannableStringBuilder("Please select a drug to continue."), new AlertDialogButtonInfo[]{okayButton}).show();
                    return;
                }
                App.logEventWithDescription("Drug selected: " + lastClickedDrug.getGenericName(), new Date());
                App.getSingleton().setPainDrug(lastClickedDrug);
                PainProcedure   selectedProcedure = App.getSingleton().getPainProcedure();

                Fragment fragmentToLoad;
                // In ProcedureThenDrug, a drug exception for the chosen procedure leads to
                // recommendations. Otherwise, a high-risk procedure leads to ModifierFragment for
                // an SRI drug and to recommendations for others, and a procedure of any other risk
                // leads to ModifierFragment. Any other workflow goes on to procedure search. This
                // path reads the stored procedure, so one must already be set.
                if (App.getSingleton().getWorkflowType() == App.WorkflowType.ProcedureThenDrug) {
                    // The exception must be stored before the next line reads it back from the
                    // singleton.
                    App.getSingleton().setPainDrugException(lastClickedDrug.getPainDrugExceptionForProcedure(selectedProcedure));
                    if (App.getSingleton().getPainDrugException() != null) {
                        fragmentToLoad = new PainRecommendationsFragment();
                    } else if ((App.getSingleton().getPainProcedure().getRisk()) == PainProcedure.PainProcedureRisk.High) {
                        if (lastClickedDrug.getIsSRI()) fragmentToLoad = new ModifierFragment();
                        else                            fragmentToLoad = new PainRecommendationsFragment();
                    } else fragmentToLoad = new ModifierFragment();
                } else {
                    fragmentToLoad      = new SearchForProcedurePainFragment();
                }

                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The screen is added on top and put on the back stack, so Back returns to this
                // search with its state.
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                        .add(R.id.container, fragmentToLoad)
                        .addToBackStack(null)
                        .show(fragmentToLoad)
                        .commit();

                // Hides the keyboard after opening the next screen.
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            }
        });
        return view;
    }


    /**
     * Builds rows for drugs and attaches each row's info-button dialog.
     */
    private class PainDrugAdapter extends ArrayAdapter<PainDrug> {

        PainDrugAdapter(ArrayList<PainDrug> drugs) {
            super(getActivity(), 0, drugs);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types mean recycled rows are reused only with the same layout, so a
            // trade-name row always gets a view inflated from the layout with the trade name
            // label.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            PainDrug  painDrug = getItem(position);
            // A null or empty trade name selects the layout without a trade name.
            if (painDrug.getTradeName() == null || painDrug.getTradeName().equals("")) {
                return DrugWithoutTradeName;
            }

            return DrugWithTradeName;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final PainDrug  painDrug = getItem(position);
            final int       layoutToLoad = getItemViewType(position);

            View            myView   = convertView;
            // A new view is inflated only when none is recycled. A recycled view already matches
            // this position's type.
            if (myView == null) {
                if (layoutToLoad == DrugWithoutTradeName) myView = View.inflate(getActivity(), R.layout.list_item_drug_cell_no_trade_name, null);
                else                                      myView = View.inflate(getActivity(), R.layout.list_item_drug_cell, null);
            }

            TextView genericNameLabel = myView.findViewById(R.id.generic_name_label);
            genericNameLabel.setText(painDrug.getGenericName());
            genericNameLabel.setTypeface(BoldTypeface);

            if (layoutToLoad == DrugWithTradeName) {
                TextView tradeNameLabel = myView.findViewById(R.id.trade_name_label);
                tradeNameLabel.setText(painDrug.getTradeName());
                tradeNameLabel.setTypeface(RegularTypeface);
            }

            ImageButton infoButton = myView.findViewById(R.id.info_button);

            // A non-focusable button leaves the row able to receive ListView item clicks.
            infoButton.setFocusable(false);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored first because the mechanism-of-action button reads the drug back from
                    // the singleton, not from the captured painDrug.
                    App.getSingleton().setPainDrug(painDrug);
                    String infoTitle = painDrug.getGenericName() + " Information";
                    AlertDialogButtonInfo  guidelineButton = new AlertDialogButtonInfo("Full 2018 ASRA Guideline", new AlertDialogCallback() {@Override public void ButtonPressed() {App.getSingleton().showPainGuidelineFromActivity(getActivity());}});
                    // Opens a summary screen for this drug on top of the search, with a back stack
                    // entry.
                    AlertDialogButtonInfo  summaryButton = new AlertDialogButtonInfo("Executive Summary", new AlertDialogCallback() {@Override public void ButtonPressed() {
                        App.logEventWithDescription("User viewed Executive Summary for: " + (painDrug.getGenericName()) + ".", new Date());
                        DrugSpecificExecutiveSummaryFragment fragment = new DrugSpecificExecutiveSummaryFragment();
                        fragment.setPainDrug(painDrug);

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        fm.beginTransaction()
                                .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                                .add(R.id.container, fragment)
                                .addToBackStack(null)
                                .commit();
                    }});
                    // Logs the view, then opens a second dialog with the stored drug's mechanism
                    // text and an OK button.
                    AlertDialogButtonInfo  moaButton     = new AlertDialogButtonInfo("Mechanism Of Action", new AlertDialogCallback() {@Override public void ButtonPressed() {App.logEventWithDescription("User viewed MOA for: " + (App.getSingleton().getPainDrug().getGenericName()) + ".", new Date()); new AlertDialog(getActivity(), new SpannableStringBuilder("MOA: " + App.getSingleton().getPainDrug().getGenericName()), App.getSingleton().getPainDrug().getMOA(), new AlertDialogButtonInfo[]{new AlertDialogButtonInfo("OK", null)}).show();}});
                    // A null callback, so the button only closes the dialog.
                    AlertDialogButtonInfo  cancelButton  = new AlertDialogButtonInfo("Cancel", null);
                    new AlertDialog(getActivity(), new SpannableStringBuilder(infoTitle), new SpannableStringBuilder(getString(R.string.info_dialog_message_string)), new AlertDialogButtonInfo[]{guidelineButton, summaryButton, moaButton, cancelButton}).show();
                }
            });

            return myView;
        }
    }

    /**
     * Replaces the adapter contents: the filtered list when one is set, otherwise a new copy of
     * the full list. notifyDataSetChanged then refreshes the rows.
     */
    private void reloadData() {
        if (mSearchFilteredDataSource == null) {
            mPainDrugAdapter.clear();
            ArrayList<PainDrug> dataSource = Lists.newArrayList(mDrugArrayList);
            mPainDrugAdapter.addAll(dataSource);
            mPainDrugAdapter.notifyDataSetChanged();
        } else {
            mPainDrugAdapter.clear();
            mPainDrugAdapter.addAll(mSearchFilteredDataSource);
            mPainDrugAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fields are checked in order, and the added flag puts each drug in at most once. Matching is
     * a case-insensitive substring test. For example, "ASP" matches a generic name "Aspirin", so
     * the trade name, keywords and class are not checked for that drug.
     */
    private void filterWithSearchText(String searchText) {
        // Match the search text against generic name, trade name, keywords and drug class
        Log.d("filterWithSearchText()", "got search term: \"" + searchText + "\"");
        // A null or empty search clears the filter and shows the full list.
        if ((searchText != null) && (searchText.length() != 0)) {
            boolean               added        = false;
            ArrayList<PainDrug>   candidates   = new ArrayList<>();

            for (int j = 0; j < mDrugArrayList.size(); j = j + 1) {
                added               = false;
                PainDrug  candidate = mDrugArrayList.get(j);

                String candidateTerm = "";
                if ((candidate.getGenericName()) != null) {
                    candidateTerm = candidate.getGenericName();
                    if (candidateTerm.toUpperCase().contains(searchText.toUpperCase())) {
                        candidates.add(candidate);
                        added = true;
                        Log.d("filterWithSearchText()", "Adding " + candidate.getGenericName() + " for search term \"" + searchText + "\" because of Generic Name.");
                    }
                }

                if (!added) {
                    if ((candidate.getTradeName()) != null) {
                        candidateTerm = candidate.getTradeName();
                        if (candidateTerm.toUpperCase().contains(searchText.toUpperCase())) {
                            candidates.add(candidate);
                            added = true;
                            Log.d("filterWithSearchText()", "Adding " + candidate.getGenericName() + " for search term \"" + searchText + "\" because of Trade Name (" + candidateTerm + ").");
                        }
                    }
                }

                if (!added) {
                    if ((candidate.getKeywords()) != null) {
                        candidateTerm = candidate.getKeywords();
                        if (candidateTerm.toUpperCase().contains(searchText.toUpperCase())) {
                            candidates.add(candidate);
                            added = true;
                            Log.d("filterWithSearchText()", "Adding " + candidate.getGenericName() + " for search term \"" + searchText + "\" because of Keywords (" + candidateTerm + ").");
                        }
                    }
                }

                //and perhaps for good measure, lets see if we throw in anything by drug class, when relevant
                if (!added) {
                    if ((candidate.getDrugClass()) != null) {
                        candidateTerm = candidate.getDrugClass();
                        if (candidateTerm.toUpperCase().contains(searchText.toUpperCase())) {
                            candidates.add(candidate);
                            added = true;
                            Log.d("filterWithSearchText()", "Adding " + candidate.getGenericName() + " for search term \"" + searchText + "\" because of DrugClass (" + candidateTerm + ").");
                        }
                    }
                }
            }

            // With no matches, the search text is logged, the label is shown and the list is
            // hidden. The adapter is still emptied by reloadData.
            if (candidates.size() == 0) {
                // We have no results
                App.logNoResultWithDescription(searchText, new Date());
                mNoResultsLabel.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mNoResultsLabel.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

            // Stored for reloadData to read.
            mSearchFilteredDataSource = candidates;
        } else {
            // Showing the full list again
            mNoResultsLabel.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSearchFilteredDataSource = null;
        }

        // Runs on every call, for a filtered list or the full one.
        reloadData();
    }

}
