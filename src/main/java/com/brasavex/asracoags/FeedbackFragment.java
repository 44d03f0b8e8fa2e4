/*
 * Collects a feedback form and sends it as a JSON object through App.submitFeedback. The submit
 * button starts disabled, and a watcher on the comments field switches it on and off, so it can
 * only be pressed while the comments hold text. Pressing it hides the keyboard and, when a reply
 * is wanted, checks that an email is present. It then disables the button and, half a second
 * later, builds the request from the text fields and radio buttons, sends it, and shows a
 * confirmation whose OK pops the back stack.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

public class FeedbackFragment extends Fragment {

    /**
     * These views are stored in onCreateView and read later by the submit steps, so those steps
     * must not run before the view is created.
     */
    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mCommentsEditText;
    private RadioButton mRelatedToGeneral;
    private RadioButton mRelatedToRegional;
    private RadioButton mBugReportRadioButton;
    private RadioButton mResponseYesButton;
    private Button mSubmitButton;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        // Fonts
        final Typeface LatoRegular = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        final Typeface LatoBold = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Bold.ttf");

        // Title Label
        TextView titleLabel = view.findViewById(R.id.title_label);
        titleLabel.setTypeface(LatoBold);

        // Name edit text
        mNameEditText = view.findViewById(R.id.name_edit_text);
        mNameEditText.setTypeface(LatoRegular);

        // Email edit text
        mEmailEditText = view.findViewById(R.id.email_edit_text);
        mEmailEditText.setTypeface(LatoRegular);

        // Comments edit text
        mCommentsEditText = view.findViewById(R.id.comments_edit_text);
        mCommentsEditText.setTypeface(LatoRegular);
        // The button follows the comments field: no text disables it, and any text enables it.
        // This runs after every edit, including deletions.
        mCommentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable theText) {
                if (theText.toString().length() == 0) {
                    // Show "disabled" invoke button
                    disableSubmitButton();
                }
                else {
                    // Show "enabled" invoke button
                    enableSubmitButton();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Related to
        TextView relatedToLabel = view.findViewById(R.id.related_label);
        mRelatedToGeneral = view.findViewById(R.id.general_button);
        mRelatedToRegional = view.findViewById(R.id.regional_button);
        // The Pain button is not kept in a field because it is never read. Pain is the fallback
        // when neither of the other two is checked.
        RadioButton relatedToPain = view.findViewById(R.id.pain_button);
        relatedToLabel.setTypeface(LatoBold);
        mRelatedToGeneral.setTypeface(LatoBold);
        mRelatedToRegional.setTypeface(LatoBold);
        relatedToPain.setTypeface(LatoBold);

        // Response type
        TextView responseTypeLabel = view.findViewById(R.id.response_type_label);
        mBugReportRadioButton = view.findViewById(R.id.bug_report_button);
        // General Feedback is likewise the fallback when Bug Report is unchecked, so this button
        // is not kept either.
        RadioButton responseTypeGeneral = view.findViewById(R.id.feedback_button);
        responseTypeLabel.setTypeface(LatoBold);
        mBugReportRadioButton.setTypeface(LatoBold);
        responseTypeGeneral.setTypeface(LatoBold);

        // Response desired
        TextView responseYesNoLabel = view.findViewById(R.id.submission_type_label);
        mResponseYesButton = view.findViewById(R.id.response_yes_button);
        RadioButton responseNoButton = view.findViewById(R.id.response_no_button);
        responseYesNoLabel.setTypeface(LatoBold);
        mResponseYesButton.setTypeface(LatoBold);
        responseNoButton.setTypeface(LatoBold);

        // Submit button
        mSubmitButton = view.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitFeedback();
            }
        });
        // This is called last, so the button starts disabled until the comments watcher sees text.
        disableSubmitButton();

        return view;
    }

    /**
     * The button is switched off or on along with its background and text colour.
     */
    private void disableSubmitButton() {
        mSubmitButton.setEnabled(false);
        mSubmitButton.setBackgroundResource(R.drawable.disabled_button_background);
        mSubmitButton.setTextColor(getResources().getColor(R.color.post_gray));
    }

    /**
     * This mirrors disableSubmitButton: the enabled state, background and white text change
     * together, so the button's look matches whether taps are accepted.
     */
    private void enableSubmitButton() {
        mSubmitButton.setEnabled(true);
        mSubmitButton.setBackgroundResource(R.drawable.begin_button_background);
        mSubmitButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * This runs on a button tap, which is on the main thread, so the Handler created below uses
     * the main thread's looper.
     */
    private void submitFeedback() {

        // Hide the keyboard (in case it was being shown)
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The name field's window token is used to hide the keyboard. Any view in the same window
        // would do.
        imm.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);

        // Validate email requirement (if required feedback option)
        if (mResponseYesButton.isChecked()) {
            // The email is checked only when a reply is wanted, and only for emptiness: text of
            // any form passes.
            if (mEmailEditText.getText() == null || mEmailEditText.getText().toString().length() == 0) {
                SpannableStringBuilder title = new SpannableStringBuilder();
                title.append("No Email Entered");

                SpannableStringBuilder message = new SpannableStringBuilder();
                message.append("You indicated that you desire a response to your feedback, but no email address was entered.\n\nPlease fix and try again.");

                AlertDialog alertDialog = new AlertDialog(getActivity(), title, message,
                        new AlertDialogButtonInfo[] {
                                new AlertDialogButtonInfo("OK", null),
                        });
                alertDialog.show();
                // Returning here leaves the button enabled, so the user can fill in the email and
                // tap again.
                return;
            }
        }

        // Disable submit button
        disableSubmitButton();

        // The button is disabled before the delay, so a second tap cannot queue another send. It
        // comes back only when the comments text changes again. The send is posted to run 500 ms
        // later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                actuallySubmitFeedback();
            }
        }, 500);
    }

    /**
     * Builds a request with seven string properties. They are a fixed app name, the three text
     * fields (an empty string if getText returns null), and three choices mapped to fixed labels.
     */
    private void actuallySubmitFeedback() {
        // Compose request object
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("app", "ASRA Coags Combined - Android");
        if (mNameEditText.getText() != null) {
            jsonObject.addProperty("name", mNameEditText.getText().toString());
        }
        else {
            jsonObject.addProperty("name", "");
        }
        if (mEmailEditText.getText() != null) {
            jsonObject.addProperty("email", mEmailEditText.getText().toString());
        }
        else {
            jsonObject.addProperty("email", "");
        }
        if (mCommentsEditText.getText() != null) {
            jsonObject.addProperty("comments", mCommentsEditText.getText().toString());
        }
        else {
            jsonObject.addProperty("comments", "");
        }

        // If neither General nor Regional is checked, including when no button in the group is
        // checked, relatedTo is Pain.
        if (mRelatedToGeneral.isChecked()) {
            jsonObject.addProperty("relatedTo", "General");
        }
        else if (mRelatedToRegional.isChecked()) {
            jsonObject.addProperty("relatedTo", "Regional");
        }
        else {
            jsonObject.addProperty("relatedTo", "Pain");
        }

        if (mBugReportRadioButton.isChecked()) {
            jsonObject.addProperty("submission", "Bug Report");
        }
        else {
            jsonObject.addProperty("submission", "General Feedback");
        }

        if (mResponseYesButton.isChecked()) {
            jsonObject.addProperty("responseDesired", "Yes");
        }
        else {
            jsonObject.addProperty("responseDesired", "No");
        }

        // The confirmation is shown as soon as this call returns; nothing here reads a result from
        // it.
        App.submitFeedback(jsonObject);

        SpannableStringBuilder title = new SpannableStringBuilder();
        title.append("Feedback Delivered!");

        AlertDialog alertDialog = new AlertDialog(getActivity(), title, null,
                new AlertDialogButtonInfo[] {
                        new AlertDialogButtonInfo("OK", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                // OK pops the top back-stack entry to leave the form.
                                // getActivity() must still be non-null when the button is pressed.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }),
                });
        alertDialog.show();
    }

}
