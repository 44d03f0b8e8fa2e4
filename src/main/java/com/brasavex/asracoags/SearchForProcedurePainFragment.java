/*
 * Shows the pain-procedure list from the App singleton as a list searchable by name, with each row
 * coloured by the procedure's risk, and chooses the next screen when a row is tapped. onCreateView
 * wires up the search field, the keyboard handling and the list. Each edit goes through
 * filterWithSearchText, which sets mSearchFilteredDataSource, and then through reloadData, which
 * refills the copied adapter list. A row tap stores the procedure in the singleton and then
 * branches on the workflow type: with a drug already chosen, it looks up that drug's exception and
 * the procedure's risk; otherwise it opens the drug search.
 */
package com.brasavex.asracoags;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;

public class SearchForProcedurePainFragment extends Fragment {

    /**
     * The full list from the singleton. It is never given to the adapter directly, so the
     * adapter's clear() cannot empty it.
     */
    private ArrayList<PainProcedure> mProcedureArrayList;
    /**
     * Null when there is no search text; an empty list when the search found nothing.
     */
    private ArrayList<PainProcedure> mSearchFilteredDataSource;

    private PainProcedureAdapter mProcedureAdapter;
    private ListView mListView;

    private EditText mSearchEditText;
    private TextView mNoResultsLabel;

    public SearchForProcedurePainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_for_procedure, container, false);

        // Consume all touches on this view
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Typeface boldTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");
        Typeface regularTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        // This must be loaded before the adapter copy below and before any filtering.
        mProcedureArrayList = App.getSingleton().getPainProcedureList();

        final TextView searchLabel = view.findViewById(R.id.search_label);
        mSearchEditText = view.findViewById(R.id.search_edit_text);
        mListView = view.findViewById(R.id.list_view);
        mNoResultsLabel =  view.findViewById(R.id.no_results_label);

        searchLabel.setTypeface(regularTf);
        mNoResultsLabel.setTypeface(boldTf);

        // hide the no result label by default - we'll show dynamically when needed.
        mNoResultsLabel.setVisibility(View.GONE);

        mSearchEditText.setTypeface(regularTf);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                filterWithSearchText(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The user pressed the "Done" button on the keyboard; hide the keyboard
                boolean handled = false;
                // Only Done is consumed; other editor actions return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });


        // The adapter works on this copy, so clearing it in reloadData leaves the singleton's list
        // intact.
        ArrayList<PainProcedure> listCopy = Lists.newArrayList(mProcedureArrayList);
        mProcedureAdapter = new PainProcedureAdapter(listCopy);
        mListView.setAdapter(mProcedureAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Warn the user if they haven't selected a procedure.
                PainProcedure selectedProcedure = mProcedureAdapter.getItem(i);
                // If the adapter returns no item for the position, a dialog is shown and nothing
                // else happens.
                if (selectedProcedure == null) {
                    new AlertDialog(getActivity(),
                            new SpannableStringBuilder("No Procedure Selected"),
                            new SpannableStringBuilder("Please select a procedure to continue."),
                            new AlertDialogButtonInfo[]{
                                    new AlertDialogButtonInfo("OK", null)
                            }).show();
                    return;
                }

                // Log the selection
                App.logEventWithDescription("Procedure selected: " + selectedProcedure.getName(), new Date());

                // Tell the singleton about the selection.
                App singleton = App.getSingleton();
                // The procedure is stored before any branching, so every next screen can read it
                // from the singleton.
                singleton.setPainProcedure(selectedProcedure);
                // In the DrugThenProcedure branch this drug is dereferenced without a check, so
                // that workflow needs a drug already set. The other branch never uses it.
                PainDrug painDrug = singleton.getPainDrug();

                // Transition to the proper view.
                Fragment newFragment = null;

                // In the 'Drug Then Procedure' workflow the drug is already known, so the
                //   procedure decides between the recommendations and the modifier view.
                if (singleton.getWorkflowType() == App.WorkflowType.DrugThenProcedure) {
                    // Get the exception for the procedure
                    singleton.setPainDrugException(painDrug.getPainDrugExceptionForProcedure(selectedProcedure));

                    // An exception for this drug and procedure pair always leads to the
                    // recommendations screen, whatever the risk.
                    if (App.getSingleton().getPainDrugException() != null) {
                        // This drug has an exception for this procedure - show the exception.
                        newFragment = new PainRecommendationsFragment();
                    } else {
                        // Without an exception: a High-risk procedure leads to the modifier for
                        // SRI drugs and to recommendations for the rest; every other risk leads to
                        // the modifier. For example, an Intermediate procedure with a non-SRI drug
                        // opens ModifierFragment.
                        PainProcedure.PainProcedureRisk risk = selectedProcedure.getRisk();
                        if (risk == PainProcedure.PainProcedureRisk.High) {

                            // High risk: SRI drugs go to the modifier, others straight to recommendations.
                            if (painDrug.getIsSRI()) {
                                newFragment = new ModifierFragment();
                            }
                            else {
                                newFragment = new PainRecommendationsFragment();
                            }
                        }
                        else {
                            newFragment = new ModifierFragment();
                        }
                    }
                }

                // In the 'Procedure Then Drug' workflow the drug is still needed, so show the drug search.
                else {
                    // The drug is not known yet in this workflow, so the drug search comes next.
                    newFragment = new SearchForDrugPainFragment();
                }

                // Adds the new fragment over this one and pushes it on the back stack, so Back
                // returns to this search.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                        .add(R.id.container, newFragment)
                        .addToBackStack(null)
                        .show(newFragment)
                        .commit();

                // dismiss the keyboard if it's visible
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the search field's window token to close the keyboard it opened.
                inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            }
        });

        return view;
    }

    /**
     * Rebuilds the adapter from the full list when the filter is null, otherwise from the filtered
     * list. Clearing first avoids duplicated rows.
     */
    private void reloadData(){
        if(mSearchFilteredDataSource == null) {
            // make a copy to avoid changing the underlying data source
            mProcedureAdapter.clear();
            ArrayList<PainProcedure> listCopy = Lists.newArrayList(mProcedureArrayList);
            mProcedureAdapter.addAll(listCopy);
            mProcedureAdapter.notifyDataSetChanged();
        } else {
            // save the time by only updating with the filtered list
            mProcedureAdapter.clear();
            mProcedureAdapter.addAll(mSearchFilteredDataSource);
            mProcedureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches only the procedure name, as a case-insensitive substring, in the order of the full
     * list. For example, "cath" finds a name containing "Catheter". A procedure whose name is null
     * never matches.
     */
    private void filterWithSearchText(String text){
        Log.d("filterWithSearchText()", "got search term: \"" + text + "\"");

        if(text == null || text.length() == 0 ) {
            mNoResultsLabel.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mSearchFilteredDataSource = null;
        } else {
            ArrayList<PainProcedure> filteredList = new ArrayList<>();
            for(int i = 0; i < mProcedureArrayList.size(); i++) {
                PainProcedure procedure = mProcedureArrayList.get(i);

                // match the search criteria against the procedure name
                if(procedure.getName() != null && procedure.getName().toUpperCase().contains(text.toUpperCase()))
                    filteredList.add(procedure);
            }

            // handle the defined behavior when there are no results - show the "No Result Label" and hide the table
            if(filteredList.size() == 0){
                App.logNoResultWithDescription(text, new Date());

                mNoResultsLabel.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            else{
                // we have results - make sure the "No Result" label is hidden and the table view is visible
                mNoResultsLabel.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

            // Stored last, so reloadData shows exactly this result.
            mSearchFilteredDataSource = filteredList;
        }

        reloadData();
    }

    /**
     * The resource id passed to ArrayAdapter is 0 because getView inflates and fills the rows
     * itself.
     */
    private class PainProcedureAdapter extends ArrayAdapter<PainProcedure> {
        PainProcedureAdapter(ArrayList<PainProcedure> procedures){
            super(getActivity(), 0, procedures);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            PainProcedure procedure = getItem(position);

            // The font is created from assets on every getView call.
            Typeface boldTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Bold.ttf");

            // If we weren't given a view, inflate one
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.list_item_procedure_cell, null);
            }

            TextView procedureNameLabel = convertView.findViewById(R.id.procedure_name_label);
            procedureNameLabel.setText(procedure.getName());
            procedureNameLabel.setTypeface(boldTf);

            // Emphasized rows are tinted with a faded colour for their risk; all other rows, and
            // any risk outside the three cases, are reset to white.
            if (procedure.getEmphasize()) {
                PainProcedure.PainProcedureRisk riskValue = procedure.getRisk();
                switch (riskValue) {
                    case Low:
                        convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.risk_low_faded));
                        break;
                    case Intermediate:
                        convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.risk_intermediate_faded));
                        break;
                    case High:
                        convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.risk_high_faded));
                        break;
                    default:
                        convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        break;
                }
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            View procedureRiskView = convertView.findViewById(R.id.procedure_risk_view);
            PainProcedure.PainProcedureRisk painProcedureRisk = procedure.getRisk();
            // The risk dot is set on every row, whether emphasized or not; any risk outside the
            // three cases gets the high-risk circle.
            switch (painProcedureRisk) {
                case Low:
                    procedureRiskView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.low_risk_circle_drawable));
                    break;
                case Intermediate:
                    procedureRiskView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.intermediate_risk_circle_drawable));
                    break;
                case High:
                    procedureRiskView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.high_risk_circle_drawable));
                    break;
                default:
                    procedureRiskView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.high_risk_circle_drawable));
                    break;
            }
            return convertView;
        }
    }

}
