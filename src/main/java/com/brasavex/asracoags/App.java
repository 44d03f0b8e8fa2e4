/*
 * Holds process-wide state for the app: the singleton, the application context, the mobile service
 * client, the drug and procedure catalogs parsed from XML at startup, and the user's current
 * choices in a guideline flow. Static helpers read and write flags and the default side in one
 * private SharedPreferences file, and the settings dialogs change those values through button
 * callbacks. Usage events go through logEventWithDescription, which checks the post-data flag,
 * builds a JSON body with the device id and the current session, and posts it to the "logEvent"
 * API. The session is a random UUID that reset() replaces on startup and on restart(), so the
 * events logged between two restarts share one session. Every static helper reaches the context
 * through getSingleton(), which is only set inside onCreate, so none of them may run before
 * onCreate has finished.
 */
package com.brasavex.asracoags;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParserException;

public class App extends Application
{
    /**
     * Order in which the pain flow asks for the drug and the procedure. restart() only treats
     * DrugThenProcedure specially, so Unknown behaves like ProcedureThenDrug there.
     */
    enum WorkflowType
    {
        DrugThenProcedure,
        ProcedureThenDrug,
        Unknown
    }

    /**
     * Which guideline the user is in. restart() sends any value other than Pain, including null,
     * back to the drug search.
     */
    enum PathType
    {
        Pain,
        Regional
    }

    /**
     * Unknown is listed first here and in the next two enums, but no field of these types is given
     * a default in this class, so they stay null until a setter runs.
     */
    enum INRLevel
    {
        Unknown,
        Low,
        Medium,
        High
    }

    enum InterventionType
    {
        Unknown,
        Placement,
        RestartMedicationAfterProcedure,
        RemoveCatheter,
        RestartMedicationAfterCatheterRemoval
    }

    enum BlockType
    {
        Unknown,
        Neuraxial,
        DeepPeripheralOrDeepPlexus,
        SuperficialPeripheral
    }

    // Static Variables
    static App mSingleton;
    /**
     * Application context, assigned in onCreate; null before that.
     */
    static Context mContext;
    /**
     * Stays null when the client URL cannot be parsed; both posting methods call it directly.
     */
    static MobileServiceClient mClient;

    /**
     * Name of the private preference file that every helper below opens. The keys that follow are
     * plain static strings, not final, so reassigning one would point reads and writes at a
     * different stored entry.
     */
    static String SHARED_PREFS = "com.brasavex.asracoags.sharedPreferences";
    static String ASK_WHICH_SIDE = "com.brasavex.asracoags.askWhichSide";
    static String DEFAULT_SIDE = "com.brasavex.asracoags.defaultSide";
    /**
     * These three values are not keys. They are the possible values stored under DEFAULT_SIDE by
     * showDefaultGuidelineSettings.
     */
    static String DEFAULT_SIDE_HOME = "com.brasavex.asracoags.home";
    static String DEFAULT_SIDE_PAIN = "com.brasavex.asracoags.defaultSidePain";
    static String DEFAULT_SIDE_REGIONAL = "com.brasavex.asracoags.defaultSideRegional";
    /**
     * Read with a default of true, so the data-sharing question keeps being offered until either
     * of its buttons is pressed.
     */
    static String ASK_TO_POST_DATA = "com.brasavex.asracoags.askToPostData";
    /**
     * Read with a default of true, so events are posted until the user declines.
     */
    static String POST_DATA = "com.brasavex.asracoags.postData";
    static String INSTRUCTIONS_SHOWN = "com.brasavex.asracoags.instructionsShown";
    static String AGREEMENT_COMPLETED = "com.brasavex.asracoags.agreementCompleted";
    static String UPDATE_ACKNOWLEDGED = "com.brasavex.asracoags.updateAcknowledged";

    // Instance Variables
    private String mSession;
    /**
     * The current selection in a guideline flow. It is written through the package-private setters
     * and read through the public getters. restart() replaces only the session and leaves these
     * values as they were.
     */
    private PathType mPathType;
    private PainDrug mDrug;
    private PainDrugException mDrugException;
    private PainProcedure mPainProcedure;
    private RegionalDrug mRegionalDrug;
    private BlockType mBlockType;
    private InterventionType mInterventionType;
    private INRLevel mINRLevel;
    /**
     * Boxed flags that start false; the getters return the boxed value as stored.
     */
    private Boolean mUseModifier = false;
    private Boolean mUseSriModifier = false;
    /**
     * Starts as Unknown. With the Pain path this makes restart() pop to the procedure search.
     */
    private WorkflowType mWorkflowType = WorkflowType.Unknown;
    /**
     * Filled in onCreate from the XML data. A list whose assignment comes after a parse exception
     * stays null.
     */
    private ArrayList<PainDrug> mPainDrugs;
    private ArrayList<PainProcedure> mPainProcedures;
    private ArrayList<RegionalDrug> mRegionalDrugs;
    /**
     * Secure ANDROID_ID, read once in onCreate.
     */
    private String mDevice;

    // Singleton Accessor
    public static App getSingleton() {return mSingleton;}

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {return mContext;}

    /**
     * Returns the stored list itself rather than a copy, so changes made by callers are seen by
     * everyone.
     */
    public ArrayList<PainDrug> getPainDrugList()
    {
        return mPainDrugs;
    }
    public ArrayList<PainProcedure> getPainProcedureList()
    {
        return mPainProcedures;
    }
    public ArrayList<RegionalDrug> getRegionalDrugList()
    {
        return mRegionalDrugs;
    }

    public BlockType getBlockType(){return mBlockType;}
    public InterventionType getInterventionType(){return mInterventionType;}
    public INRLevel getINRLevel(){return mINRLevel;}
    public Boolean getUseModifier(){return mUseModifier;}
    public Boolean getUseSriModifier(){return mUseSriModifier;}
    public PainDrug getPainDrug() {return mDrug;}
    public PainDrugException getPainDrugException(){return mDrugException;}
    public PainProcedure getPainProcedure(){return mPainProcedure;}
    public PathType getPathType(){return mPathType;}
    public RegionalDrug getRegionalDrug(){return mRegionalDrug;}
    public String getDevice(){return mDevice;}
    public String getSession(){return mSession;}
    public WorkflowType getWorkflowType(){return mWorkflowType;}

    // Accessors
    void setBlockType(BlockType value){mBlockType = value;}
    void setInterventionType(InterventionType value){mInterventionType = value;}
    void setINRLevel(INRLevel value){mINRLevel = value;}
    void setPainDrug(PainDrug value) {mDrug = value;}
    void setPainDrugException(PainDrugException value) {mDrugException = value;}
    void setPainProcedure(PainProcedure value) {mPainProcedure = value;}
    void setPathType(PathType value) {mPathType = value;}
    void setRegionalDrug(RegionalDrug value) {mRegionalDrug = value;}
    void setUseModifier(Boolean value) {mUseModifier = value;}
    void setUseSriModifier(Boolean value) {mUseSriModifier = value;}
    void setWorkflowType(WorkflowType value) {mWorkflowType = value;}

    // onCreate
    @Override
    public void onCreate()
    {
        // Runs first, as the platform requires. After it come Crashlytics through Fabric, a fresh
        // session, the context, the device id and the singleton, and only then the service client
        // and the XML load, so the static helpers already work by the time the catalogs are read.
        super.onCreate();

        // Fabric
        Fabric.with(this, new Crashlytics());

        // Reset
        reset();

        // Context
        App.mContext = getApplicationContext();

        // Device
        // ANDROID_ID is what goes out as the "device" field of every logged event.
        mDevice = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Singleton
        App.mSingleton = this;

        // Mobile Service Client
        try {
            // The client is built against the application itself. On MalformedURLException mClient
            // keeps its null value.
            mClient = new MobileServiceClient("https://mobile-service.example", this);
        } catch (MalformedURLException e) {
            // The client stays unset if the URL is malformed
        }

        // XML parsing
        XmlParser xml = new XmlParser(this);
        // If GetData or a getter throws, the remaining assignments are skipped, and the exception
        // is only logged at debug level with the exception type as the tag. Startup goes on with
        // whichever lists were assigned.
        try {
            xml.GetData();
            mPainDrugs = xml.getPainDrugs();
            mPainProcedures = xml.getPainProcedures();
            // Falls back to the built-in PainProcedure.getProcedures() list when the XML gives
            // null or an empty list. The drug lists have no such fallback.
            if (mPainProcedures == null || mPainProcedures.size() == 0)
            {
                mPainProcedures = PainProcedure.getProcedures();
            }
            mRegionalDrugs = xml.getRegionalDrugs();
        } catch (XmlPullParserException e) {
            Log.d("XmlPullParserException", "GetData", e);
        } catch (IOException e) {
            Log.d("IOException", "GetData", e);
        } catch (ParseException e) {
            Log.d("ParseException", "GetData", e);
        }
    }

    /**
     * Each reader opens the same preference file through the singleton's context. Agreement,
     * update and instructions default to false until set, while the two ask flags and the post
     * flag default to true.
     */
    static boolean AgreementCompleted()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(AGREEMENT_COMPLETED, false);
    }

    static boolean AppUpdateAcknowledged()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(UPDATE_ACKNOWLEDGED, false);
    }

    /**
     * True until TurnOffAskToPostData runs. Nothing in this class sets it back to true.
     */
    static boolean AskToPostData()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(ASK_TO_POST_DATA, true);
    }

    /**
     * True until TurnOffAskWhichSide runs, which happens after any of the three ALWAYS choices.
     */
    static boolean AskWhichSide()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(ASK_WHICH_SIDE, true);
    }

    static boolean InstructionsShown()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(INSTRUCTIONS_SHOWN, false);
    }

    static boolean PostData()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getBoolean(POST_DATA, true);
    }

    /**
     * Returns null when nothing is stored or after SetDefaultSide(null). Otherwise it returns the
     * string that was written, which from the dialog here is one of the DEFAULT_SIDE_* values.
     */
    static String DefaultSide()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        return sharedPref.getString(DEFAULT_SIDE, null);
    }

    /**
     * The write methods use apply(), which updates the in-memory preferences at once and saves
     * them to disk asynchronously. A read right afterwards sees the new value, because
     * getSharedPreferences returns the same instance for a given name within the process.
     */
    static void SetAgreementCompleted()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AGREEMENT_COMPLETED, true);
        editor.apply();
    }

    static void SetAppUpdateAcknowledged()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(UPDATE_ACKNOWLEDGED, true);
        editor.apply();
    }

    static void TurnOffAskToPostData()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ASK_TO_POST_DATA, false);
        editor.apply();
    }

    static void TurnOffAskWhichSide()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ASK_WHICH_SIDE, false);
        editor.apply();
    }

    static void SetDefaultSide(String value)
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // A null value removes the key instead of storing null, so DefaultSide() falls back to its
        // null default.
        if (value == null) {
            editor.remove(DEFAULT_SIDE);
        }
        else {
            editor.putString(DEFAULT_SIDE, value);
        }
        editor.apply();
    }

    static void SetInstructionsShown()
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(INSTRUCTIONS_SHOWN, true);
        editor.apply();
    }

    /**
     * The only flag writer that takes a value, so it can switch posting both on and off.
     */
    static void SetPostData(boolean value)
    {
        SharedPreferences sharedPref = App.getSingleton().getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(POST_DATA, value);
        editor.apply();
    }

    public static void launchUrlFromActivity(String appName, Activity activity)
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appName);
        if (intent != null) {
            // FLAG_ACTIVITY_NEW_TASK opens the other app in its own task rather than on top of
            // this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appName));
            activity.startActivity(intent);
        }
    }

    /**
     * Does nothing when the post-data flag is false. Otherwise it sends the body from basicBody to
     * the "logEvent" API with POST and no query parameters. The returned future is not kept, so
     * callers never wait for the call and never see its result.
     */
    public static void logEventWithDescription(String description, Date date)
    {
        // Return now if we don't want to post data
        if (!App.PostData()) {return;}

        JsonObject body = basicBody(description, date);

        App.mClient.invokeApi("logEvent", body, "POST", null);

    }

    /**
     * Wraps the title before logging, e.g. "Heparin" is logged as "No result for: Heparin".
     */
    public static void logNoResultWithDescription(String title, Date timestamp)
    {
        String message = String.format("No result for: %s", title);
        App.logEventWithDescription(message, timestamp);
    }

    /**
     * Builds the fields that every logged event shares. The version string and build number are
     * fixed here rather than read from the package.
     */
    private static JsonObject basicBody(String description, Date date)
    {
        String version = "2.3.0";
        int build = 17;


        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Its output is
        // UTC with no milliseconds and no zone suffix, e.g. a time of 14:05:09 UTC ends in
        // "T14:05:09".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JsonObject body = new JsonObject();

        // Locale.US keeps the %d digits in ASCII whatever the device locale is.
        String app =  String.format(Locale.US, "ASRA Coags Combined - Android %s (%d)", version, build);
        body.addProperty("app", app);
        body.addProperty("description", description);
        // The device and session are read from the singleton at send time, so events logged after
        // reset() carry the new session.
        body.addProperty("device", App.getSingleton().getDevice());
        body.addProperty("timestamp", simpleDateFormat.format(date));
        body.addProperty("session", App.getSingleton().getSession());
        return body;
    }

    /**
     * Unlike logging, this does not check the post-data flag and adds none of the basicBody
     * fields. The caller's body is posted as given.
     */
    public static void submitFeedback(JsonObject body)
    {
        App.mClient.invokeApi("submitFeedback", body, "POST", null);
    }

    /**
     * Starts a new session id; called from onCreate and from restart().
     */
    public void reset()
    {
        mSession = UUID.randomUUID().toString();
    }

    /**
     * Begins a new session and pops the back stack down to a named search screen. Flag 0 keeps
     * that named entry, so the search screen itself stays visible. The flow selection fields are
     * not cleared.
     */
    public void restart(Fragment fragment)
    {
        reset();

        // Pop the back stack so it skips whole flow
        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
        // Pain with DrugThenProcedure returns to "searchForDrug", while Pain with
        // ProcedureThenDrug or Unknown returns to "searchForProcedure". Regional, and a null path,
        // always return to "searchForDrug".
        if (mPathType == PathType.Pain) {
            if (App.getSingleton().getWorkflowType() == WorkflowType.DrugThenProcedure) {
                fragmentManager.popBackStack("searchForDrug", 0);
            }
            else {
                fragmentManager.popBackStack("searchForProcedure", 0);
            }
        }
        else {
            fragmentManager.popBackStack("searchForDrug", 0);
        }
    }

    /**
     * Both buttons record the choice and switch off the prompt, so the question is not asked again
     * automatically. It can only be reached again through showSettings.
     */
    public void showDataSharingSettings(final Activity activity)
    {
        String title = "Post Usage Statistics?";
        String message = "Would you like to post your usage statistics to help us improve the app?" +
                "\n\nNo personal or patient data is EVER transmitted.";
        new AlertDialog(
                activity,
                new SpannableStringBuilder(title),
                new SpannableStringBuilder(message),
                new AlertDialogButtonInfo[] {
                        new AlertDialogButtonInfo("YES, Post Data", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                App.SetPostData(true);
                                App.TurnOffAskToPostData();
                            }
                        }),
                        new AlertDialogButtonInfo("DO NOT Post Data", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                App.SetPostData(false);
                                App.TurnOffAskToPostData();
                            }
                        }, true)
                }
        ).show();
    }

    /**
     * Each ALWAYS button switches off the which-side prompt and stores the matching DEFAULT_SIDE_*
     * value. Cancel has a null callback and leaves the preferences unchanged.
     */
    public void showDefaultGuidelineSettings(final Activity activity)
    {
        String title = "Default Guideline?";
        String message = "Would you like to automatically default to the Regional Guideline, the Pain Guideline, or have the app ask you each time?";
        new AlertDialog(
                activity,
                new SpannableStringBuilder(title),
                new SpannableStringBuilder(message),
                new AlertDialogButtonInfo[] {
                        new AlertDialogButtonInfo("ALWAYS Use Regional", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                App.TurnOffAskWhichSide();
                                App.SetDefaultSide(App.DEFAULT_SIDE_REGIONAL);
                            }
                        }),
                        new AlertDialogButtonInfo("ALWAYS Use Pain", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                App.TurnOffAskWhichSide();
                                App.SetDefaultSide(App.DEFAULT_SIDE_PAIN);
                            }
                        }),
                        new AlertDialogButtonInfo("ALWAYS Use Home Screen", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                App.TurnOffAskWhichSide();
                                App.SetDefaultSide(App.DEFAULT_SIDE_HOME);
                            }
                        }),
                        new AlertDialogButtonInfo("Cancel", null, true)
                }
        ).show();
    }

    /**
     * Shows a non-cancellable, dimmed progress HUD, logs the view before the PDF is opened, and
     * hands the file to PdfHandler. The HUD is dismissed only in onDone or onError, so it stays on
     * screen until PdfHandler calls one of them.
     */
    public void showPainChecklistFromActivity(final Activity activity)
    {
        KProgressHUD hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait_string))
                .setDetailsLabel(getString(R.string.loading_pdf_string))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // Log
        App.logEventWithDescription("Pain checklist viewed.", new Date());

        // Open PDF
        PdfHandler pdf = new PdfHandler(activity);
        pdf.setErrorMessage(getString(R.string.problem_opening_full_guideline_message));
        pdf.setMessage(getString(R.string.loading_pdf_string));

        // The HUD local is captured by the callback, which Java allows because it is never
        // reassigned.
        pdf.openPdf("Procedure Management Workflow Checklist.pdf", new KProgressHudCallback() {
            @Override
            public void onDone() {
                hud.dismiss();
            }

            @Override
            public void onError() {
                hud.dismiss();
            }
        });

    }

    /**
     * Same sequence as the checklist method, with the full pain guideline file and its own log
     * text.
     */
    public void showPainGuidelineFromActivity(final Activity activity)
    {
        KProgressHUD hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait_string))
                .setDetailsLabel(getString(R.string.loading_pdf_string))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // Log
        App.logEventWithDescription("Full pain guideline viewed.", new Date());

        // Open PDF
        PdfHandler pdf = new PdfHandler(activity);
        pdf.setErrorMessage(getString(R.string.problem_opening_full_guideline_message));
        pdf.setMessage(getString(R.string.loading_pdf_string));

        pdf.openPdf("Full Guideline - Pain.pdf", new KProgressHudCallback() {
            @Override
            public void onDone() {
                hud.dismiss();
            }

            @Override
            public void onError() {
                hud.dismiss();
            }
        });
    }

    /**
     * Same sequence again, with the regional guideline file and the log text "Full guideline
     * viewed.".
     */
    public void showRegionalGuidelineFromActivity(final Activity activity)
    {
        KProgressHUD hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait_string))
                .setDetailsLabel(getString(R.string.loading_pdf_string))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // Log
        App.logEventWithDescription("Full guideline viewed.", new Date());

        // Open PDF
        PdfHandler pdf = new PdfHandler(activity);
        pdf.setErrorMessage(getString(R.string.problem_opening_full_guideline_message));
        pdf.setMessage(getString(R.string.loading_pdf_string));

        pdf.openPdf("Full Guideline - Regional.pdf", new KProgressHudCallback() {
            @Override
            public void onDone() {
                hud.dismiss();
            }

            @Override
            public void onError() {
                hud.dismiss();
            }
        });
    }

    /**
     * Same sequence again, for the PDF named "july2018.pdf".
     */
    public void showJuly2018FromActivity(final Activity activity)
    {
        KProgressHUD hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.please_wait_string))
                .setDetailsLabel(getString(R.string.loading_pdf_string))
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();

        // Log
        App.logEventWithDescription("july2018 viewed.", new Date());

        // Open PDF
        PdfHandler pdf = new PdfHandler(activity);
        pdf.setErrorMessage(getString(R.string.problem_opening_full_guideline_message));
        pdf.setMessage(getString(R.string.loading_pdf_string));

        pdf.openPdf("july2018.pdf", new KProgressHudCallback() {
            @Override
            public void onDone() {
                hud.dismiss();
            }

            @Override
            public void onError() {
                hud.dismiss();
            }
        });
    }

    /**
     * A top-level settings menu that only opens one of the two settings dialogs above. Cancel has
     * a null callback, so closing it changes nothing.
     */
    public void showSettings(final Activity activity)
    {
        String title = "Update Settings?";
        String message = "Would you like to update settings related to data sharing, or whether to default to the Regional or Pain Guideline?";
        new AlertDialog(
                activity,
                new SpannableStringBuilder(title),
                new SpannableStringBuilder(message),
                new AlertDialogButtonInfo[] {
                        new AlertDialogButtonInfo("Update Data Sharing", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                App.getSingleton().showDataSharingSettings(activity);
                            }
                        }),
                        new AlertDialogButtonInfo("Update Default Guideline", new AlertDialogCallback() {
                            @Override
                            public void ButtonPressed() {
                                App.getSingleton().showDefaultGuidelineSettings(activity);
                            }
                        }),
                        new AlertDialogButtonInfo("Cancel", null, true)
                }
        ).show();
    }
}
