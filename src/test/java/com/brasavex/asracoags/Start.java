/*
 * Builds RootActivity through Robolectric's controller and drains the main looper after every
 * step. It then reports the top window, which is the newest dialog still showing or else the
 * activity. Steps and reports both see views through shown(), which leaves out invisible children
 * and those covered inside a FrameLayout. Taps find a view by exact label, searching the
 * latest-drawn view first. Each report lists the intents started for other apps, then the texts,
 * then writes a PNG with any dialog drawn centred over a dimmed copy of the activity.
 */
package com.brasavex.asracoags;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app under Robolectric as the device would, from RootActivity. Steps come in
 * the system property "steps", separated by ';': tap:TEXT, type:TEXT, back, relaunch, viewer.
 * After each step it prints the other apps' activities that the app started, the texts of the
 * screen and of a dialog shown over it, and saves their picture as target/start-NN.png.
 * Not part of the plain test run; run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Both fields are replaced on relaunch, and every other method reads mActivity, so later steps
     * act on the new activity.
     */
    private ActivityController<RootActivity> mController;
    private RootActivity mActivity;

    @Test
    public void start() throws Exception {
        launch();
        settle();
        show(0, "start");
        // With no property set, only the start snapshot is taken. Blank entries from ";;" are
        // skipped without using a number, so "tap:A;;back" saves start-01 and start-02.
        String steps = System.getProperty("steps", "");
        int number = 1;
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            run(step.trim());
            settle();
            show(number++, step.trim());
        }
    }

    /** Opens the app from the launcher, as the device does. */
    private void launch() {
        // setup() takes the activity through create, start, resume and becoming visible, so views
        // are laid out before the first snapshot.
        mController = Robolectric.buildActivity(RootActivity.class).setup();
        mActivity = mController.get();
    }

    private void settle() {
        // Runs everything posted to the main looper, including delayed work, so dialogs or screens
        // posted by a step exist before the window is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private View topWindow() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // getShownDialogs still lists dismissed dialogs, so the search goes newest first and takes
        // the first one that is still showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return mActivity.getWindow().getDecorView();
    }

    private void run(String step) {
        // Back goes to the topmost showing dialog first, as on a device, and reaches the activity
        // only when none is showing.
        if (step.equals("back")) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (dialogs.get(i).isShowing()) {
                    dialogs.get(i).onBackPressed();
                    return;
                }
            }
            mActivity.onBackPressed();
        } else if (step.equals("relaunch")) {
            // Runs the lifecycle down in order before a fresh activity is built.
            mController.pause().stop().destroy();
            ShadowDialog.reset(); // the closed screen's windows go with it
            launch();
        } else if (step.equals("viewer")) {
            AppTestBase.installPdfViewer();
        } else if (step.startsWith("tap:")) {
            // The match is exact against label(), where newlines count as spaces, so a two-line
            // button is tapped as "line1 line2".
            View view = find(topWindow(), step.substring(4));
            if (view == null) {
                System.out.println("!! nothing shown reads \"" + step.substring(4) + "\"");
                return;
            }
            // A tapped text field only takes focus, so a following type: step writes into it.
            if (view instanceof EditText) {
                view.requestFocus();
            } else {
                AppTestBase.click(view);
            }
        } else if (step.startsWith("type:")) {
            // Typing goes to the focused field, or else to the first shown field in depth-first
            // order. setText replaces the field's contents rather than adding to them.
            View focused = topWindow().findFocus();
            EditText field = focused instanceof EditText ? (EditText) focused : firstField(topWindow());
            if (field == null) {
                System.out.println("!! no field to type into");
                return;
            }
            field.setText(step.substring(5));
        } else {
            System.out.println("!! unknown step " + step);
        }
    }

    /** The views a person sees: in a FrameLayout, a later child that fills it and is opaque hides those before it. */
    private List<View> shown(ViewGroup group) {
        // first ends at the last covering child. For children [list, full-size opaque overlay],
        // first is 1, so only the overlay and anything after it count. Other groups keep every
        // visible child.
        int first = 0;
        if (group instanceof FrameLayout) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (covers(group.getChildAt(i), group)) {
                    first = i;
                }
            }
        }
        List<View> children = new ArrayList<>();
        for (int i = first; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                children.add(group.getChildAt(i));
            }
        }
        return children;
    }

    private boolean covers(View child, View parent) {
        // A child covers only when it is visible and exactly the parent's size, and has a
        // background itself or a covering child inside a nested FrameLayout.
        if (child.getVisibility() != View.VISIBLE || child.getWidth() != parent.getWidth()
                || child.getHeight() != parent.getHeight()) {
            return false;
        }
        if (child.getBackground() != null) {
            return true;
        }
        if (child instanceof FrameLayout) {
            for (int i = 0; i < ((ViewGroup) child).getChildCount(); i++) {
                if (covers(((ViewGroup) child).getChildAt(i), child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View find(View view, String text) {
        if (view instanceof ViewGroup) {
            List<View> children = shown((ViewGroup) view);
            // Children are tried last to first, and before the view itself. The topmost match
            // wins, and a group's own label matters only when no child matches.
            for (int i = children.size() - 1; i >= 0; i--) {
                View found = find(children.get(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        String label = label(view);
        return label != null && label.equals(text) ? view : null;
    }

    private EditText firstField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (View child : shown((ViewGroup) view)) {
                EditText field = firstField(child);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    private String label(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text falls back to the hint. Only when both are empty is the content
            // description used.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                return text.toString().replace('\n', ' ');
            }
        }
        CharSequence description = view.getContentDescription();
        return description != null ? description.toString() : null;
    }

    private void collect(View view, StringBuilder out) {
        String label = label(view);
        if (label != null) {
            // Labels that come from a hint or a content description, not shown text, are printed
            // in brackets.
            boolean described = !(view instanceof TextView) || ((TextView) view).length() == 0;
            out.append(described ? "  [" + label + "]\n" : "  " + label + "\n");
        }
        if (view instanceof ViewGroup) {
            for (View child : shown((ViewGroup) view)) {
                collect(child, out);
            }
        }
    }

    private void show(int number, String step) throws Exception {
        View activityWindow = mActivity.getWindow().getDecorView();
        View window = topWindow();
        StringBuilder out = new StringBuilder();
        // Drains every activity started since the last step. A chooser is unwrapped to the intent
        // it offers, and the action prefix is cut, so "android.intent.action.VIEW" prints as VIEW.
        for (Intent intent; (intent = shadowOf(mActivity).getNextStartedActivity()) != null; ) {
            Intent offered = Intent.ACTION_CHOOSER.equals(intent.getAction())
                    ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            out.append("opens another app: ").append(offered.getAction().replace("android.intent.action.", ""))
                    .append(" ").append(offered.getData()).append(offered.getType() != null ? " " + offered.getType() : "").append("\n");
        }
        collect(activityWindow, out);
        if (window != activityWindow) {
            out.append("  -- dialog over it --\n");
            collect(window, out);
        }
        System.out.println("== " + number + ": " + step + "\n" + out);
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // gives a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(activityWindow.getWidth(), 1),
                Math.max(activityWindow.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        activityWindow.draw(canvas);
        if (window != activityWindow) {
            // A half-transparent black (alpha 128) dims the activity. The translate centres the
            // dialog, so an 800-wide dialog on a 1080-wide bitmap starts at x = 140.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The target folder must already exist, or FileOutputStream throws. %02d pads to two
        // digits, so step 3 saves start-03.png.
        File file = new File("target", String.format("start-%02d.png", number));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
