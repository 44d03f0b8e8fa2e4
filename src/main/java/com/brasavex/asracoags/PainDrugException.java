/*
 * Holds one PainProcedure together with an override title and text, plus its own restart title and
 * text. PainDrug finds an instance by matching the procedure's name. Every field stays null until
 * set.
 */
package com.brasavex.asracoags;

import android.text.SpannableStringBuilder;

class PainDrugException {
    private PainProcedure mProcedure;
    private SpannableStringBuilder mText;
    private String mTitle;
    private SpannableStringBuilder mWhenToRestartText;
    private String mWhenToRestartTitle;

    /**
     * PainDrug's lookup calls getName on this value, so it must be set before the exception is
     * added to a drug.
     */
    PainProcedure getProcedure() { return mProcedure; }
    SpannableStringBuilder getText() { return mText; }
    String getTitle() { return mTitle; }
    SpannableStringBuilder getWhenToRestartText() { return mWhenToRestartText; }
    String getWhenToRestartTitle() { return mWhenToRestartTitle; }

    void setProcedure(PainProcedure procedure) { this.mProcedure = procedure; }
    void setText(SpannableStringBuilder text) { this.mText = text; }
    void setTitle(String title) { this.mTitle = title; }
    void setWhenToRestartText(SpannableStringBuilder whenToRestartText) { this.mWhenToRestartText = whenToRestartText; }
    void setWhenToRestartTitle(String whenToRestartTitle) { this.mWhenToRestartTitle = whenToRestartTitle; }
}
