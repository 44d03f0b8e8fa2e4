/*
 * Serves as the app's launch screen and decides on each resume where the user should be. onResume
 * checks the persisted settings in App in turn: the default side, the update acknowledgement, the
 * data-sharing prompt, and then the default path. If none of these stops it, it may push the Pain
 * or Regional root fragment. The Pain and Regional buttons either navigate directly or first ask
 * for a permanent default, storing it through App before navigating. goToPain and goToRegional set
 * the App path type and push the matching root fragment onto the back stack. The layout,
 * typefaces, colors and a gradient background are set up once in onCreate.
 */
package com.brasavex.asracoags;

import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class RootActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is initialized before the UI is built, so failures during setup are also
        // captured.
        Fabric.with(this, new Crashlytics());

        setupUserInterface();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This branching runs on every resume, not only at launch. With no default side stored,
        // the user is sent to pick one. Otherwise at most one of these happens per resume: the
        // update notice, the data sharing prompt, or the forward to the default path, which only
        // happens while no screen is open over home.
        if (App.DefaultSide() != null) {
            // The update notice is shown until "Do Not Show Again", the only caller of
            // SetAppUpdateAcknowledged, is pressed. Either button then moves on to the data
            // sharing prompt if it is still pending. No forward to the default side happens in
            // this pass.
            if (!App.AppUpdateAcknowledged()) {
                new AlertDialog(this,
                        new SpannableStringBuilder("App Update"),
                        new SpannableStringBuilder(getString(R.string.app_update_info_text)),
                        new AlertDialogButtonInfo[] {
                                new AlertDialogButtonInfo("Continue", new AlertDialogCallback() {
                                    @Override
                                    public void ButtonPressed() {
                                        if (App.AskToPostData()) {
                                            App.getSingleton().showDataSharingSettings(RootActivity.this);
                                        }
                                    }
                                }),
                                new AlertDialogButtonInfo("Do Not Show Again", new AlertDialogCallback() {
                                    @Override
                                    public void ButtonPressed() {
                                        App.SetAppUpdateAcknowledged();
                                        if (App.AskToPostData()) {
                                            App.getSingleton().showDataSharingSettings(RootActivity.this);
                                        }
                                    }
                                }, true)}).show();
            }
            else if (App.AskToPostData()){
                App.getSingleton().showDataSharingSettings(this);
            }
            else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // The default side is read again for the forwarding decision, which compares it
                // against the known constants.
                String side = App.DefaultSide();

                if (side != null) {
                    if (side.equals(App.DEFAULT_SIDE_PAIN)) {
                        goToPain(false);
                    }
                    else if (side.equals(App.DEFAULT_SIDE_HOME)) {
                        // Stay on the home screen
                    }
                    else {
                        // Every value other than pain or home ends up here. For example,
                        // DEFAULT_SIDE_REGIONAL fails both equals checks and calls
                        // goToRegional(false).
                        goToRegional(false);
                    }
                }
            }
        }
        else {
            // Without a stored side, none of the update, data-sharing or forwarding steps run on
            // this resume.
            App.getSingleton().showDefaultGuidelineSettings(this);
        }
    }

    private void feedbackPressed() {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);
        // The entry has no name, so Back simply pops the feedback screen and shows home again.
        fragmentTransaction.add(R.id.container, feedbackFragment).addToBackStack(null).commit();
    }

    private void painPressed() {
        // The dialog appears only while App still asks which side to use. After either ALWAYS
        // choice, TurnOffAskWhichSide makes later presses navigate directly.
        if (!App.AskWhichSide()) {
            goToPain(true);
        }
        else {
            new AlertDialog(this,
                    new SpannableStringBuilder("Always Use Pain?"),
                    new SpannableStringBuilder("Would you like to automatically use the Pain Guideline each time the app launches?\n\nYou will always be able to back out and use the Regional Guideline, also."),
                    new AlertDialogButtonInfo[] {
                            new AlertDialogButtonInfo("ALWAYS Use Pain", new AlertDialogCallback() {
                                        @Override
                                        public void ButtonPressed() {
                                            // The choice is stored and asking is turned off before
                                            // the info dialog. Navigation waits for that dialog's
                                            // OK, and even the home-screen choice still opens Pain
                                            // this time.
                                            App.SetDefaultSide(App.DEFAULT_SIDE_PAIN);
                                            App.TurnOffAskWhichSide();
                                            showSettingsInfoDialog(false);
                                        }
                                    }),
                            new AlertDialogButtonInfo("ALWAYS Use Home Screen", new AlertDialogCallback() {
                                @Override
                                public void ButtonPressed() {
                                    App.SetDefaultSide(App.DEFAULT_SIDE_HOME);
                                    App.TurnOffAskWhichSide();
                                    showSettingsInfoDialog(false);
                                }
                            }),
                            new AlertDialogButtonInfo("Cancel", null, true)}).show();
        }
    }

    private void regionalPressed() {
        if (!App.AskWhichSide()) {
            goToRegional(true);
        }
        else {
            // This mirrors painPressed. The ALWAYS choices differ only in the stored side and in
            // the flag passed to showSettingsInfoDialog, which picks Regional as the destination.
            new AlertDialog(this,
                    new SpannableStringBuilder("Always Use Regional?"),
                    new SpannableStringBuilder("Would you like to automatically use the Regional Guideline each time the app launches?\n\nYou will always be able to back out and use the Pain Guideline, also."),
                    new AlertDialogButtonInfo[] {
                            new AlertDialogButtonInfo("ALWAYS Use Regional", new AlertDialogCallback() {
                                        @Override
                                        public void ButtonPressed() {
                                            App.SetDefaultSide(App.DEFAULT_SIDE_REGIONAL);
                                            App.TurnOffAskWhichSide();
                                            showSettingsInfoDialog(true);
                                        }
                                    }),
                            new AlertDialogButtonInfo("ALWAYS Use Home Screen", new AlertDialogCallback() {
                                @Override
                                public void ButtonPressed() {
                                    App.SetDefaultSide(App.DEFAULT_SIDE_HOME);
                                    App.TurnOffAskWhichSide();
                                    showSettingsInfoDialog(true);
                                }
                            }),
                            new AlertDialogButtonInfo("Cancel", null, true)
                    }).show();
        }
    }

    private void settingsPressed() {
        App.getSingleton().showSettings(this);
    }

    private void timeoutPressed() {
        // The App helper is given a package-style identifier rather than a web address.
        App.launchUrlFromActivity("com.brasavex.asratimeout", this);
    }

    private void goToPain(boolean showAnimation) {
        // The path type is set on the shared App singleton before the fragment is created, so
        // screens pushed from it can read which path is active.
        App.getSingleton().setPathType(App.PathType.Pain);
        PainRootFragment painRootFragment = new PainRootFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (showAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);
        }
        else {
            // A zero enter animation makes an automatic forward from onResume appear at once. The
            // pop animation is kept, so Back still slides the screen out.
            fragmentTransaction.setCustomAnimations(0, 0, 0, R.anim.slide_out_right);
        }
        // The screen is added over home rather than replacing it, so popping this named entry
        // returns to home and brings the back stack count back to zero.
        fragmentTransaction.add(R.id.container, painRootFragment).addToBackStack("pain").commit();
    }

    private void goToRegional(boolean showAnimation) {
        App.getSingleton().setPathType(App.PathType.Regional);
        RegionalRootFragment regionalRootFragment = new RegionalRootFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (showAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right);
        } else {
            fragmentTransaction.setCustomAnimations(0, 0, 0, R.anim.slide_out_right);
        }
        fragmentTransaction.add(R.id.container, regionalRootFragment).addToBackStack("regional").commit();
    }

    /**
     * goToRegional is final so the OK callback can capture it. It has a single button, so the user
     * must press OK before the chosen screen opens with its slide-in animation.
     */
    private void showSettingsInfoDialog(final boolean goToRegional) {
        new AlertDialog(this,
                new SpannableStringBuilder("Settings Menu"),
                new SpannableStringBuilder("You may change your default settings at any time by tapping the Settings icon ([img src=cog/]). That icon can be found on this home screen, and also on the Regional and Pain home screens."),
                new AlertDialogButtonInfo[] {
                        new AlertDialogButtonInfo("OK", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                if (goToRegional) {
                                    goToRegional(true);
                                }
                                else {
                                    goToPain(true);
                                }
                            }
                        })
                }).show();
    }

    /**
     * These are filled by createControls, so they hold nothing until setupUserInterface has set
     * the content view.
     */
    ImageButton mSettingsButton, mTimeoutButton;
    Button mFeedbackButton, mRegionalButton, mPainButton;
    TextView mDisclaimerLabel, mMustardSeedLabel, mTitleLabel;

    private void setupUserInterface() {
        // The content view must be set first, because findViewById in createControls would return
        // null before it.
        setContentView(R.layout.activity_root);

        createControls();
        setupControls();
    }

    private void createControls() {
        mSettingsButton = findViewById(R.id.settings_button);
        mFeedbackButton = findViewById(R.id.feedback_button);
        mPainButton = findViewById(R.id.pain_button);
        mRegionalButton = findViewById(R.id.regional_button);
        mTimeoutButton = findViewById(R.id.timeout_app_button);
        mDisclaimerLabel = findViewById(R.id.disclaimer_label);
        mMustardSeedLabel = findViewById(R.id.mustard_seed_label);
        mTitleLabel = findViewById(R.id.title_label);
    }

    private void setupControls() {
        LinearLayout background = findViewById(R.id.background);

        // The gradient drawable is built once here and sized by the layout when its bounds are
        // set.
        background.setBackground(backgroundDrawable());

        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        Typeface italicTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Italic.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        mFeedbackButton.setTypeface(boldTypeface);
        mTitleLabel.setTypeface(boldTypeface);
        mRegionalButton.setTypeface(regularTypeface);
        mPainButton.setTypeface(regularTypeface);
        mDisclaimerLabel.setTypeface(italicTypeface);
        mMustardSeedLabel.setTypeface(boldTypeface);

        int asraRed = ContextCompat.getColor(this, R.color.asra_red);
        mFeedbackButton.setTextColor(asraRed);
        // The settings icon's drawable is tinted in place with SRC_ATOP, so only its opaque pixels
        // take the color.
        mSettingsButton.getDrawable().setColorFilter(asraRed, PorterDuff.Mode.SRC_ATOP);

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPressed();
            }
        });

        mFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackPressed();
            }
        });

        mRegionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionalPressed();
            }
        });

        mPainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                painPressed();
            }
        });

        mTimeoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeoutPressed();
            }
        });
    }

    private PaintDrawable backgroundDrawable() {
        // A ShaderFactory is used because the gradient must span the drawable's real height, which
        // is known only when resize is called with the current bounds.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient runs top to bottom along x = 0. The stops hold the first color from
                // 0 to 40 percent, blend between 40 and 60 percent, and hold the second color to
                // the bottom. For a height of 1000 px, rows 0 to 400 are solid, 400 to 600 blend,
                // and 600 to 1000 are solid.
                return new LinearGradient(0, 0, 0, height,
                        new int[] { 0xffB71A1A, 0xffB71A1A, 0xff811212, 0xff811212 },
                        new float[]{0.0f, 0.40f, 0.60f, 1.0f},
                        Shader.TileMode.REPEAT);
            }
        };

        // The RectShape gives a plain rectangle, and the shader factory supplies the paint's
        // gradient each time the bounds change.
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(shaderFactory);
        return p;
    }
}
