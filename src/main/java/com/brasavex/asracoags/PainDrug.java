/*
 * Holds the data for one pain drug: names, class, keywords, an SRI flag, risk-level titles and
 * styled texts in general and SRI variants, restart guidance, status with date, and per-procedure
 * exceptions. It is filled through package-private setters. Every field is null until set, except
 * mIsSRI, which starts false. getPainDrugExceptionForProcedure finds an override by procedure
 * name. statusDateString formats the status date using the stored context.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class PainDrug {

    /**
     * Within this class, the context is used only by statusDateString for locale-aware date
     * formatting.
     */
    private Context mContext;

    /**
     * Must be set before getPainDrugExceptionForProcedure is called, because iterating a null list
     * throws NullPointerException.
     */
    private ArrayList<PainDrugException> mPainDrugExceptions;
    private boolean mIsSRI = false;
    private String mDrugClass;
    private String mGenericName;
    private String mKeywords;
    private SpannableStringBuilder mLowRiskText;
    private SpannableStringBuilder mIntermediateRiskText;
    private SpannableStringBuilder mHighRiskText;
    private SpannableStringBuilder mSriNormalRiskText;
    private SpannableStringBuilder mSriLowRiskText;
    private SpannableStringBuilder mSriHighRiskText;
    private String mLowRiskTitle;
    private String mIntermediateRiskTitle;
    private String mHighRiskTitle;
    private String mWhenToRestart;
    private String mStatus;
    private Date mStatusDate;
    private String mTradeName;
    private SpannableStringBuilder mMOA;
    private SpannableStringBuilder mExecutiveSummary;

    PainDrug(Context c) {
        this.mContext = c;
    }

    /**
     * Linear scan that returns the first exception whose procedure name matches exactly
     * (case-sensitive contentEquals). With duplicates the earliest wins, and it returns null when
     * nothing matches. Each stored exception needs a procedure with a name.
     */
    PainDrugException getPainDrugExceptionForProcedure(PainProcedure procedure) {
        for (PainDrugException exception: getDrugExceptions()) {
            if (exception.getProcedure().getName().contentEquals(procedure.getName())) {
                return exception;
            }
        }

        return null;
    }

    /**
     * Formats the date with year and without time of day, localized for the context. mStatusDate
     * must be set first.
     */
    String statusDateString() {
        return DateUtils.formatDateTime(mContext, mStatusDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    private ArrayList<PainDrugException> getDrugExceptions() { return mPainDrugExceptions; }
    /**
     * Boxes the primitive field. The setter below does the reverse, so passing null to setIsSRI
     * throws NullPointerException on unboxing.
     */
    Boolean getIsSRI() { return mIsSRI; }
    SpannableStringBuilder getMOA() { return mMOA; }
    SpannableStringBuilder getLowRiskText() { return mLowRiskText; }
    SpannableStringBuilder getIntermediateRiskText() { return mIntermediateRiskText; }
    SpannableStringBuilder getHighRiskText() { return mHighRiskText; }
    SpannableStringBuilder getExecutiveSummary() { return mExecutiveSummary; }
    SpannableStringBuilder getSriNormalRiskText() { return mSriNormalRiskText; }
    SpannableStringBuilder getSriLowRiskText() { return mSriLowRiskText; }
    SpannableStringBuilder getSriHighRiskText() { return mSriHighRiskText; }
    String getDrugClass() { return mDrugClass; }
    String getGenericName() { return mGenericName; }
    String getKeywords() { return mKeywords; }
    String getLowRiskTitle() { return mLowRiskTitle; }
    String getIntermediateRiskTitle() { return mIntermediateRiskTitle; }
    String getHighRiskTitle() { return mHighRiskTitle; }
    String getWhenToRestart() { return mWhenToRestart; }
    String getStatus() { return mStatus; }
    String getTradeName() { return mTradeName; }

    void setDrugClass(String drugClass) { this.mDrugClass = drugClass; }
    /**
     * Keeps the caller's list itself, so later changes to that list show up in procedure lookups.
     */
    void setDrugExceptions(ArrayList<PainDrugException> exceptions) { this.mPainDrugExceptions = exceptions; }
    void setExecutiveSummary(SpannableStringBuilder executiveSummary) { this.mExecutiveSummary = executiveSummary; }
    void setGenericName(String genericName) { this.mGenericName = genericName; }
    void setHighRiskText(SpannableStringBuilder highRiskText) { this.mHighRiskText = highRiskText; }
    void setHighRiskTitle(String highRiskTitle) { this.mHighRiskTitle = highRiskTitle; }
    void setIntermediateRiskText(SpannableStringBuilder intermediateRiskText) { this.mIntermediateRiskText = intermediateRiskText; }
    void setIntermediateRiskTitle(String intermediateRiskTitle) { this.mIntermediateRiskTitle = intermediateRiskTitle; }
    void setIsSRI(Boolean isSRI) { this.mIsSRI = isSRI; }
    void setKeywords(String keywords) { this.mKeywords = keywords; }
    void setLowRiskText(SpannableStringBuilder lowRiskText) { this.mLowRiskText = lowRiskText; }
    void setLowRiskTitle(String lowRiskTitle) { this.mLowRiskTitle = lowRiskTitle; }
    void setMOA(SpannableStringBuilder moa) { this.mMOA = moa; }
    void setSriNormalRiskText(SpannableStringBuilder normalRiskText) { this.mSriNormalRiskText = normalRiskText; }
    void setSriLowRiskText(SpannableStringBuilder lowRiskText) { this.mSriLowRiskText = lowRiskText; }
    void setSriHighRiskText(SpannableStringBuilder highRiskText) { this.mSriHighRiskText = highRiskText; }
    void setStatus(String status) { this.mStatus = status; }
    void setStatusDate(Date statusDate) { this.mStatusDate = statusDate; }
    void setTradeName(String tradeName) { this.mTradeName = tradeName; }
    void setWhenToRestart(String whenToRestart) { this.mWhenToRestart = whenToRestart; }
}
