/*
 * Styles a fixed checklist screen whose text all comes from the layout. Each of six section titles
 * is reset to an underlined copy of its own text in bold. The items under sections one to five are
 * rewritten with SpannableStringFactory.createBulletedText, using a bullet mark for top-level
 * items and a dash for the two sub-items of section one's first item. The root view swallows
 * touches. Nothing is read from app state, so the result depends only on the layout's strings.
 */
package com.brasavex.asracoags;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChecklistFragment extends Fragment {

    public ChecklistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View thisView = inflater.inflate(R.layout.fragment_checklist, container, false);

        // Consume all touches so they don't pass through this view.
        thisView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touch dispatch reaches child views first, so this listener only sees events no
                // child handled. Returning true for those ends them here.
                return true;
            }
        });

        // Only the bold typeface is loaded, and this method applies it to the six titles and
        // nowhere else.
        final Typeface LatoBold = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Lato-Bold.ttf");

        ////   Section 1   ////

        TextView sec1Title = thisView.findViewById(R.id.section1_title);
        // The title's current text is copied into a SpannableString so that an UnderlineSpan can
        // cover it from index 0 to its length, with flags 0. The copy then replaces the text. The
        // variable s is reused for every later section.
        SpannableString s = new SpannableString(sec1Title.getText().toString());
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        sec1Title.setText(s);
        sec1Title.setTypeface(LatoBold);

        TextView sec1Item1 = thisView.findViewById(R.id.section1_item1);
        // Each call passes the TextView itself, a bullet string and a level number. Top-level
        // items use a bullet character with level 0.
        sec1Item1.setText(SpannableStringFactory.createBulletedText(sec1Item1, " \u2022 ", 0));

        TextView sec1Item1Subitem1 = thisView.findViewById(R.id.section1_item1_subitem1);
        // Sub-items use a dash with level 1. Only section one's first item has sub-items.
        sec1Item1Subitem1.setText(SpannableStringFactory.createBulletedText(sec1Item1Subitem1, " - ", 1));

        TextView sec1Item1Subitem2 = thisView.findViewById(R.id.section1_item1_subitem2);
        sec1Item1Subitem2.setText(SpannableStringFactory.createBulletedText(sec1Item1Subitem2, " - ", 1));

        TextView sec1Item2 = thisView.findViewById(R.id.section1_item2);
        sec1Item2.setText(SpannableStringFactory.createBulletedText(sec1Item2, " \u2022 ", 0));

        TextView sec1Item3 = thisView.findViewById(R.id.section1_item3);
        sec1Item3.setText(SpannableStringFactory.createBulletedText(sec1Item3, " \u2022 ", 0));

        TextView sec1Item4 = thisView.findViewById(R.id.section1_item4);
        sec1Item4.setText(SpannableStringFactory.createBulletedText(sec1Item4, " \u2022 ", 0));

        TextView sec1Item5 = thisView.findViewById(R.id.section1_item5);
        sec1Item5.setText(SpannableStringFactory.createBulletedText(sec1Item5, " \u2022 ", 0));

        TextView sec1Item6 = thisView.findViewById(R.id.section1_item6);
        sec1Item6.setText(SpannableStringFactory.createBulletedText(sec1Item6, " \u2022 ", 0));

        ////   Section 2   ////

        TextView sec2Title = thisView.findViewById(R.id.section2_title);
        // These are the same underline-and-bold steps as section one's title. toString() drops any
        // spans already on the layout text before the underline is added.
        s = new SpannableString(sec2Title.getText().toString());
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        sec2Title.setText(s);
        sec2Title.setTypeface(LatoBold);

        TextView sec2Item1 = thisView.findViewById(R.id.section2_item1);
        sec2Item1.setText(SpannableStringFactory.createBulletedText(sec2Item1, " \u2022 ", 0));

        TextView sec2Item2 = thisView.findViewById(R.id.section2_item2);
        sec2Item2.setText(SpannableStringFactory.createBulletedText(sec2Item2, " \u2022 ", 0));

        ////   Section 3   ////

        TextView sec3Title = thisView.findViewById(R.id.section3_title);
        s = new SpannableString(sec3Title.getText().toString());
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        sec3Title.setText(s);
        sec3Title.setTypeface(LatoBold);

        TextView sec3Item1 = thisView.findViewById(R.id.section3_item1);
        sec3Item1.setText(SpannableStringFactory.createBulletedText(sec3Item1, " \u2022 ", 0));

        TextView sec3Item2 = thisView.findViewById(R.id.section3_item2);
        sec3Item2.setText(SpannableStringFactory.createBulletedText(sec3Item2, " \u2022 ", 0));

        TextView sec3Item3 = thisView.findViewById(R.id.section3_item3);
        sec3Item3.setText(SpannableStringFactory.createBulletedText(sec3Item3, " \u2022 ", 0));

        ////   Section 4   ////

        TextView sec4Title = thisView.findViewById(R.id.section4_title);
        s = new SpannableString(sec4Title.getText().toString());
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        sec4Title.setText(s);
        sec4Title.setTypeface(LatoBold);

        TextView sec4Item1 = thisView.findViewById(R.id.section4_item1);
        sec4Item1.setText(SpannableStringFactory.createBulletedText(sec4Item1, " \u2022 ", 0));

        TextView sec4Item2 = thisView.findViewById(R.id.section4_item2);
        sec4Item2.setText(SpannableStringFactory.createBulletedText(sec4Item2, " \u2022 ", 0));

        ////   Section 5   ////

        TextView sec5Title = thisView.findViewById(R.id.section5_title);
        s = new SpannableString(sec5Title.getText().toString());
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        sec5Title.setText(s);
        sec5Title.setTypeface(LatoBold);

        TextView sec5Item1 = thisView.findViewById(R.id.section5_item1);
        sec5Item1.setText(SpannableStringFactory.createBulletedText(sec5Item1, " \u2022 ", 0));

        TextView sec5Item2 = thisView.findViewById(R.id.section5_item2);
        sec5Item2.setText(SpannableStringFactory.createBulletedText(sec5Item2, " \u2022 ", 0));

        TextView sec5Item3 = thisView.findViewById(R.id.section5_item3);
        sec5Item3.setText(SpannableStringFactory.createBulletedText(sec5Item3, " \u2022 ", 0));

        ////   Section 6   ////

        TextView sec6Title = thisView.findViewById(R.id.section6_title);
        // Section six gets only its title styled; none of its items are rewritten here.
        s = new SpannableString(sec6Title.getText().toString());
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        sec6Title.setText(s);
        sec6Title.setTypeface(LatoBold);

        return thisView;
    }
}
