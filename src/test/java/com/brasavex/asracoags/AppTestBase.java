package com.brasavex.asracoags;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobileservice.MobileService;

/**
 * Starts the app from RootActivity under Robolectric, with the mobile-service stand-in on
 * loopback, and taps through it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static MobileService sService;
    ActivityController<RootActivity> mController;
    RootActivity mActivity;

    @BeforeClass
    public static void startService() throws Exception {
        if (sService == null) {
            sService = new MobileService(0);
            System.setProperty("mobile.service.url", sService.url());
        }
    }

    /** Robolectric gives each test a new data folder; FileProvider keeps the last one's roots. */
    @Before
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    App app() {
        return App.getSingleton();
    }

    void start() {
        mController = Robolectric.buildActivity(RootActivity.class).setup();
        mActivity = mController.get();
        idle();
    }

    /** Starts on the home screen with the first-run questions already answered. */
    void startHome() {
        App.SetDefaultSide(App.DEFAULT_SIDE_HOME);
        App.TurnOffAskWhichSide();
        App.SetAppUpdateAcknowledged();
        App.TurnOffAskToPostData();
        start();
    }

    /** From the home screen to the first search of the Regional path, agreement accepted. */
    void startRegionalSearch() {
        App.SetAgreementCompleted();
        App.SetInstructionsShown();
        startHome();
        tap("Regional");
        tap("Begin");
    }

    /** From the home screen to the Pain root, agreement accepted. */
    void startPain() {
        App.SetAgreementCompleted();
        startHome();
        tap("Pain");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    String dialogTitle() {
        Dialog dialog = dialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.title_label)).getText().toString();
    }

    Fragment topFragment() {
        List<Fragment> fragments = mActivity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** The dialog on top, else the screen on top. */
    View top() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Fragment fragment = topFragment();
        return fragment != null ? fragment.getView() : mActivity.getWindow().getDecorView();
    }

    /** Taps the shown view whose text (line breaks as spaces) or content description is text. */
    void tap(String text) {
        View view = find(top(), text);
        assertNotNull("nothing shown reads " + text, view);
        click(view);
        idle();
    }

    /** Clicks the view, or the list row it stands in when it has no click listener of its own; a disabled view takes no click. */
    static void click(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else if (view.isEnabled()) {
            view.performClick();
        }
    }

    /** Installs an app on the device whose activity views PDFs; returns that activity. */
    static ComponentName installPdfViewer() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        packageManager.addActivityIfNotPresent(viewer);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(viewer, filter);
        return viewer;
    }

    /** Taps the info button of the list row that reads text. */
    void tapInfo(String text) {
        View row = find(top(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.info_button).performClick();
        idle();
    }

    void type(int fieldId, String text) {
        ((EditText) top().findViewById(fieldId)).setText(text);
        idle();
    }

    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().replace('\n', ' ').equals(text)
                || text.equals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown on top, one per line. */
    String screen() {
        StringBuilder out = new StringBuilder();
        collect(top(), out);
        return out.toString();
    }

    private void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The rows of the shown list, by the text of their first label. */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        AdapterView<?> list = top().findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            rows.add(item instanceof RegionalDrug ? ((RegionalDrug) item).getGenericName()
                    : item instanceof PainDrug ? ((PainDrug) item).getGenericName()
                    : ((PainProcedure) item).getName());
        }
        return rows;
    }

    /** The bodies the mobile service received for this api that contain part, waiting up to 10 s for count of them. */
    List<String> received(String api, String part, int count) throws InterruptedException {
        List<String> found = new ArrayList<>();
        for (int tries = 0; tries < 100; tries++) {
            found.clear();
            for (String body : sService.received()) {
                if (body.startsWith(api + " ") && body.contains(part)) {
                    found.add(body);
                }
            }
            if (found.size() >= count) {
                return found;
            }
            Thread.sleep(100);
        }
        fail("the mobile service got " + found.size() + " " + api + " bodies with " + part + ", wanted " + count);
        return found;
    }
}
