/*
 * Shows the regional drug list from the App singleton as a searchable list and opens the
 * block-type screen when a row is tapped. onCreateView wires up the search field, the keyboard
 * handling and the list. Each edit calls filterWithSearchText, which stores the matches in
 * mSearchFilteredDataSource (or null when the text is empty), toggles the no-results label and
 * then calls reloadData. reloadData refills the adapter from the full list or from the matches.
 * The adapter is built on a copy, so clearing it never empties the singleton's list. Each row also
 * has an info button that opens a dialog offering the guideline, an executive summary or the
 * mechanism of action.
 */
package com.brasavex.asracoags;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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

public class SearchForDrugRegionalFragment extends Fragment {

    /**
     * The full, unfiltered list as returned by the singleton. It is only read here and is never
     * handed to the adapter itself, because the adapter's clear() would empty it.
     */
    private ArrayList<RegionalDrug> mDrugArrayList;
    /**
     * The current search result. Null means there is no search text and the full list should be
     * shown; an empty list means the search matched nothing.
     */
    private ArrayList<RegionalDrug> mSearchFilteredDataSource;

    /**
     * Backed by its own copied list, which reloadData clears and refills.
     */
    private RegionalDrugAdapter mRegionalDrugAdapter;
    private ListView mListView;

    private EditText mSearchEditText;
    private TextView mNoResultsLabel;

    public SearchForDrugRegionalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_for_drug_regional, container, false);

        // These fonts are loaded from assets each time the view is created and are used only by
        // the label, the no-results label and the search field; rows use DrugTypeFaces instead.
        Typeface boldTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        Typeface regularTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        // This must be set before the adapter is built below and before the first text change,
        // because both the copy and filterWithSearchText read it.
        mDrugArrayList = App.getSingleton().getRegionalDrugList();

        final TextView searchLabel = view.findViewById(R.id.search_label);
        mSearchEditText = view.findViewById(R.id.search_edit_text);
        mListView = view.findViewById(R.id.list_view);
        mNoResultsLabel = view.findViewById(R.id.no_results_label);

        searchLabel.setTypeface(regularTf);
        mNoResultsLabel.setTypeface(boldTf);

        // hide the no result label by default - we'll show dynamically when needed.
        mNoResultsLabel.setVisibility(View.GONE);

        mSearchEditText.setTypeface(regularTf);
        // Filtering runs after every edit, deletions included, so clearing the field brings back
        // the full list.
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                filterWithSearchText(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The user pressed the "Done" button on the keyboard; hide the keyboard
                boolean handled = false;
                // Only the Done action is consumed; returning false for other actions leaves them
                // to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // The copy means the adapter's clear() and addAll() in reloadData change this list and not
        // the singleton's.
        ArrayList<RegionalDrug> listCopy = Lists.newArrayList(mDrugArrayList);
        mRegionalDrugAdapter = new RegionalDrugAdapter(listCopy);
        mListView.setAdapter(mRegionalDrugAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Make sure a drug has been selected.
                RegionalDrug selectedDrug = mRegionalDrugAdapter.getItem(i);
                // If the adapter returns no item for the tapped position, the user only sees a
                // dialog and no navigation happens.
                if (selectedDrug == null) {
                    new AlertDialog(getActivity(),
                            new SpannableStringBuilder("No Drug Selected"),
                            new SpannableStringBuilder("Please select a drug to continue."),
                            new AlertDialogButtonInfo[]{
                                    new AlertDialogButtonInfo("OK", null)
                            }).show();
                    return;
                }

                // Log the selection
                App.logEventWithDescription("Drug selected: " + selectedDrug.getGenericName(), new Date());

                // Tell the singleton about the selection.
                App.getSingleton().setRegionalDrug(selectedDrug);

                // Go to the block type fragment.
                BlockTypeFragment blockTypeFragment = new BlockTypeFragment();
                // The next fragment is added on top of this one in R.id.container and pushed on
                // the back stack, so Back removes it and returns to this search as it was left.
                // The chosen drug reaches it only through the singleton, set just above.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                        .add(R.id.container, blockTypeFragment)
                        .addToBackStack(null)
                        .commit();

                // dismiss the keyboard if it's visible
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard belongs to the search field's window, so its token is used to close
                // it once the next screen is shown.
                inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // The instructions flag is checked on every resume, not only on first creation, so the
        // dialog keeps appearing until App reports the instructions as shown.
        super.onResume();

        // Show instructions if they have never been shown before.
        if (!App.InstructionsShown()) {
            InstructionsDialog instructionsDialog = new InstructionsDialog(getActivity());
            instructionsDialog.show();
        }
    }

    /**
     * Refills the adapter from whichever source filterWithSearchText left behind: the whole list
     * when mSearchFilteredDataSource is null, otherwise the filtered list. Clearing first keeps
     * rows from being duplicated.
     */
    private void reloadData() {
        if (mSearchFilteredDataSource == null) {
            // make a copy to avoid changing the underlying data source
            mRegionalDrugAdapter.clear();
            ArrayList<RegionalDrug> listCopy = Lists.newArrayList(mDrugArrayList);
            mRegionalDrugAdapter.addAll(listCopy);
            mRegionalDrugAdapter.notifyDataSetChanged();
        } else {
            // save the time by only updating with the filtered list
            mRegionalDrugAdapter.clear();
            mRegionalDrugAdapter.addAll(mSearchFilteredDataSource);
            mRegionalDrugAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Case-insensitive substring search. Each drug is tested against its generic name, then its
     * trade name, keywords and drug class. The else-if chain stops at the first field that
     * matches, so a drug is added at most once. For example, a drug with generic name "Abc" and
     * keywords "xyz" is found by "b" through the generic name and by "XY" through the keywords.
     */
    private void filterWithSearchText(String text) {
        Log.d("filterWithSearchText()", "got search term: \"" + text + "\"");

        // Empty text resets the filter to null, which makes reloadData restore the full list and
        // ensures the list is visible again after a search that found nothing.
        if (text == null || text.length() == 0) {
            mNoResultsLabel.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSearchFilteredDataSource = null;
        } else {
            ArrayList<RegionalDrug> filteredList = new ArrayList<RegionalDrug>();
            // Walks the full list in order, so the matches keep the original ordering.
            for (int i = 0; i < mDrugArrayList.size(); i++) {
                RegionalDrug drug = mDrugArrayList.get(i);

                // start by comparing with generic name
                if (drug.getGenericName() != null && drug.getGenericName().toUpperCase().contains(text.toUpperCase())) {
                    Log.d("filterWithSearchText()", "Adding " + drug.getGenericName() + " for search term \"" + text + "\" because of Generic Name.");
                    filteredList.add(drug);
                }

                // Then trade name.
                else if (drug.getTradeName() != null && drug.getTradeName().toUpperCase().contains(text.toUpperCase())) {
                    Log.d("filterWithSearchText()", "Adding " + drug.getGenericName() + " for search term \"" + text + "\" because of Trade Name (" + drug.getTradeName() + ").");
                    filteredList.add(drug);
                }

                // Then keywords.
                else if (drug.getKeywords() != null && drug.getKeywords().toUpperCase().contains(text.toUpperCase())) {
                    Log.d("filterWithSearchText()", "Adding " + drug.getGenericName() + " for search term \"" + text + "\" because of Keywords (" + drug.getKeywords() + ").");
                    filteredList.add(drug);
                }
                // And last drugClass
                else if (drug.getDrugClass() != null && drug.getDrugClass().toUpperCase().contains(text.toUpperCase())) {
                    Log.d("filterWithSearchText()", "Adding " + drug.getGenericName() + " for search term \"" + text + "\" because of DrugClass (" + drug.getDrugClass() + ").");
                    filteredList.add(drug);
                }
            }

            // handle the defined behavior when there are no results - show the "No Result Label" and hide the table
            if (filteredList.size() == 0) {
                App.logNoResultWithDescription(text, new Date());

                mNoResultsLabel.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                // we have results - make sure the "No Result" label is hidden and the table view is visible
                mNoResultsLabel.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

            // Stored only after the visibility is settled, so that reloadData below shows exactly
            // these results.
            mSearchFilteredDataSource = filteredList;
        }

        // Runs in both branches, for the reset as well as the filtered case.
        reloadData();
    }

    /**
     * Builds each row by hand. The resource id passed to ArrayAdapter is 0 because getView never
     * uses ArrayAdapter's default inflation.
     */
    private class RegionalDrugAdapter extends ArrayAdapter<RegionalDrug> {
        RegionalDrugAdapter(ArrayList<RegionalDrug> drugs) {
            super(getActivity(), 0, drugs);  // second parameter is 0 since we're inflating manually
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final RegionalDrug drug = getItem(position);  // since we extend ArrayAdapter<RegionalDrug>, this gives a RegionalDrug item

            View view;
            // If we have a trade name, get the corresponding cell view
            if (drug.getTradeName() != null && !drug.getTradeName().equals("")) {
                // A fresh view is inflated for every row and convertView is ignored, so nothing
                // from a recycled row carries over, listeners included.
                view = View.inflate(getActivity(), R.layout.list_item_drug_cell, null);
                TextView tradeNameLabel = view.findViewById(R.id.trade_name_label);
                tradeNameLabel.setText(drug.getTradeName());
                tradeNameLabel.setTypeface(DrugTypeFaces.getRegularTf());
            } else {
                view = View.inflate(getActivity(), R.layout.list_item_drug_cell_no_trade_name, null);
            }


            // Generic name
            TextView genericNameLabel = view.findViewById(R.id.generic_name_label);
            genericNameLabel.setText(drug.getGenericName());
            genericNameLabel.setTypeface(DrugTypeFaces.getBoldTf());


            // Info button
            ImageButton infoButton = view.findViewById(R.id.info_button);
            // The button is made non-focusable so that the ListView still receives row clicks on
            // rows that contain it.
            infoButton.setFocusable(false);

            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores this row's drug in the singleton as the current regional drug, just
                    // as a row tap does, before the dialog opens.
                    App.getSingleton().setRegionalDrug(drug);

                    // Title
                    String title = drug.getGenericName() + " Information";
                    SpannableStringBuilder titleBuilder = new SpannableStringBuilder(title);
                    // The message comes from a string resource shared by all drugs; only the title
                    // names the drug.
                    SpannableStringBuilder textBuilder = new SpannableStringBuilder(getString(R.string.info_dialog_message_string));

                    // Show the dialog
                    new AlertDialog(getActivity(),
                            titleBuilder,
                            textBuilder,
                            new AlertDialogButtonInfo[]{
                                    // Full Guideline Button
                                    new AlertDialogButtonInfo("Full 2018 ASRA Guideline",
                                            new AlertDialogCallback() {
                                                @Override
                                                public void ButtonPressed() {
                                                    App.getSingleton().showRegionalGuidelineFromActivity(getActivity());
                                                }
                                            }),

                                    // Executive Summary
                                    new AlertDialogButtonInfo("Executive Summary",
                                            new AlertDialogCallback() {
                                                @Override
                                                public void ButtonPressed() {
                                                    App.logEventWithDescription("Drug-specific executive summary viewed.", new Date());
                                                    // Unlike the row-tap path, the drug is handed
                                                    // straight to the new fragment rather than only
                                                    // through the singleton.
                                                    DrugSpecificExecutiveSummaryFragment detailFragment = new DrugSpecificExecutiveSummaryFragment();
                                                    detailFragment.setRegionalDrug(drug);
                                                    getActivity().getSupportFragmentManager()
                                                            .beginTransaction()
                                                            .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                                                            .add(R.id.container, detailFragment)
                                                            .addToBackStack(null)
                                                            .commit();
                                                }
                                            }),

                                    // MOA button
                                    new AlertDialogButtonInfo("Mechanism Of Action",
                                            new AlertDialogCallback() {
                                                @Override
                                                public void ButtonPressed() {
                                                    App.logEventWithDescription("User viewed MOA for: " + drug.getGenericName() + ".", new Date());
                                                    // A second dialog opened from inside the info
                                                    // dialog's button callback. The drug's MOA value is
                                                    // passed in directly as the message.
                                                    new AlertDialog(getActivity(),
                                                            new SpannableStringBuilder("MOA: " + drug.getGenericName()),
                                                            drug.getMOA(),
                                                            new AlertDialogButtonInfo[]{
                                                                    new AlertDialogButtonInfo("OK", null)
                                                            }).show();
                                                }
                                            }),

                                    // Cancel Button
                                    new AlertDialogButtonInfo("Cancel", null)
                            }).show();
                }
            });

            return view;
        }
    }

    /**
     * Holds the row fonts shared by every adapter row, so they are loaded once per process instead
     * of once per row.
     */
    private static class DrugTypeFaces {
        static Typeface regularTf;
        static Typeface boldTf;

        /**
         * These are the same asset paths that onCreateView loads.
         */
        static String regularPath = "fonts/Lato-Regular.ttf";
        static String boldPath = "fonts/Lato-Bold.ttf";

        public static Typeface getRegularTf() {
            return regularTf;
        }

        public static Typeface getBoldTf() {
            return boldTf;
        }

        static
        {
            // The static block runs the first time the class is used, on the first getView call.
            // By then App.getSingleton() must return an instance that can supply assets.
            boldTf = Typeface.createFromAsset(App.getSingleton().getAssets(), boldPath);
            regularTf = Typeface.createFromAsset(App.getSingleton().getAssets(), regularPath);
        }
    }
}
