/*
 * Holds one drug's regional anesthesia content, filled through setters, and picks the text and
 * title to show for an App.InterventionType and App.INRLevel. text() and title() map each
 * intervention type to a stored field. Catheter removal for a drug whose generic name contains
 * "warfarin", in any case, is the exception: there both methods branch on the INR level. For that
 * drug the removal text is one string divided by the markers "Low|", "Medium|", "High|" and
 * "All|", and text() cuts out the section for the level and appends the shared "All|" section.
 * statusDateString formats the stored status date with the context given at construction.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;

import java.util.Date;

class RegionalDrug {
    /**
     * Read only by statusDateString, for DateUtils formatting.
     */
    private Context mContext;
    private String mDrugClass,
                   mGenericName,
                   mKeywords,
                   mPlacementTitle,
                   mRestartAfterPlacementTitle,
                   mRemovalTitle,
                   mRestartAfterRemovalTitle,
                   mStatus,
                   mTradeName;
    /**
     * Must be set before statusDateString is called, since that method reads its time with no null
     * check.
     */
    private Date mStatusDate;
    /**
     * The warfarin removal branch of text() only reads mRemovalText and trims copies of it, so the
     * stored builder keeps its full marked-up content.
     */
    private SpannableStringBuilder mFullExecutiveSummary,
                                   mMOA,
                                   mPlacementText,
                                   mRemovalText,
                                   mRestartAfterPlacementText,
                                   mRestartAfterRemovalText;

    /**
     * Only the context is taken here; every other field stays null until its setter runs, and
     * text(), title() and the getters hand those nulls back unchanged.
     */
    public RegionalDrug(Context context) {
        mContext = context;
    }

    /**
     * Returns null for Unknown and for any type whose text was never set; recommendationsContent
     * replaces null with a placeholder.
     */
    public SpannableStringBuilder
    text(App.InterventionType interventionType, App.INRLevel inrLevel) {
        SpannableStringBuilder text = null;

        switch (interventionType) {
            case Unknown:
                text = null;
                break;

            case Placement:
                text = mPlacementText;
                break;

            case RestartMedicationAfterProcedure:
                text = mRestartAfterPlacementText;
                break;

            case RemoveCatheter:
                // Stays empty for any drug other than warfarin, which makes the check after this
                // branch fall back to the stored mRemovalText.
                SpannableStringBuilder removalText = new SpannableStringBuilder();
                // Warfarin removal text is split into sections marked "Low|", "Medium|", "High|" and "All|"
                if (mGenericName.toUpperCase()
                                .contains("Warfarin".toUpperCase())) {
                    // Indexes are found in the plain string but applied to the styled builder;
                    // both hold the same characters, so positions line up. All four markers must
                    // be present, in the order Low, Medium, High, All; a missing marker makes
                    // indexOf return -1, and the resulting bounds can make delete throw.
                    String removalTextString = mRemovalText.toString();
                    switch (inrLevel) {
                        case Unknown:
                            // For an unknown level only this notice appears, still followed by the
                            // "All|" section appended after the switch.
                            removalText.append("No INR level indicated");
                            break;

                        case Low:
                            // Worked example: in "Low|A Medium|B High|C All|D", "Low|" is at 0, so
                            // the section starts at 4. "Medium|" is at 6, which gives a length of
                            // 2 and the section "A ".
                            int lowValueStartingIndex =
                                    removalTextString.indexOf(
                                            "Low|"
                                    ) + "Low|".length();
                            int lowValueLength =
                                    removalTextString.indexOf(
                                            "Medium|"
                                    ) - lowValueStartingIndex;
                            // The copy carries the spans of mRemovalText, and the two deletes trim
                            // only the copy. The tail from the next marker onward goes first,
                            // which leaves the start index valid for the second delete that
                            // removes everything before the section.
                            SpannableStringBuilder lowRemovalText =
                                    new SpannableStringBuilder(
                                            mRemovalText, 0, mRemovalText.length()
                                    );
                            lowRemovalText.delete(lowValueStartingIndex + lowValueLength,
                                                  lowRemovalText.length());
                            lowRemovalText.delete(0, lowValueStartingIndex);
                            removalText.append(lowRemovalText);
                            break;

                        case Medium:
                            // Same cut as Low, bounded by "Medium|" and "High|"; in the sample the
                            // section starts at 13 and ends at 15, giving "B ".
                            int mediumValueStartingIndex =
                                    removalTextString.indexOf(
                                            "Medium|"
                                    ) + "Medium|".length();
                            int mediumValueLength =
                                    removalTextString.indexOf(
                                            "High|"
                                    ) - mediumValueStartingIndex;
                            SpannableStringBuilder mediumRemovalText =
                                    new SpannableStringBuilder(
                                            mRemovalText, 0, mRemovalText.length()
                                    );
                            mediumRemovalText.delete(mediumValueStartingIndex + mediumValueLength,
                                                     mediumRemovalText.length());
                            mediumRemovalText.delete(0, mediumValueStartingIndex);
                            removalText.append(mediumRemovalText);
                            break;

                        case High:
                            // Bounded by "High|" and "All|"; in the sample it starts at 20 and
                            // ends at 22, giving "C ".
                            int highValueStartingIndex =
                                    removalTextString.indexOf(
                                            "High|"
                                    ) + "High|".length();
                            int highValueLength =
                                    removalTextString.indexOf(
                                            "All|"
                                    ) - highValueStartingIndex;
                            SpannableStringBuilder highRemovalText =
                                    new SpannableStringBuilder(
                                            mRemovalText, 0, mRemovalText.length()
                                    );
                            highRemovalText.delete(highValueStartingIndex + highValueLength,
                                                   highRemovalText.length());
                            highRemovalText.delete(0, highValueStartingIndex);
                            removalText.append(highRemovalText);
                            break;
                    }
                    // The "All|" section follows a newline for every INR level and is taken from
                    // the plain string with substring, so it carries no spans. In the sample it
                    // starts at 26, and INR Low yields "A \nD".
                    int allValueStartingIndex =
                            removalTextString.indexOf(
                                    "All|"
                            ) + "All|".length();
                    removalText.append("\n");
                    removalText.append(
                            removalTextString.substring(
                                    allValueStartingIndex, removalTextString.length()
                            )
                    );
                }
                // For warfarin removalText is never empty, since at least the newline was
                // appended, so this test selects mRemovalText only for other drugs.
                text = (removalText.toString().length() == 0) ? mRemovalText : removalText;
                break;

            case RestartMedicationAfterCatheterRemoval:
                text = mRestartAfterRemovalText;
                break;
        }

        return text;
    }

    /**
     * FORMAT_SHOW_DATE with FORMAT_SHOW_YEAR gives a date with year in the device's locale format
     * and no time of day.
     */
    public String statusDateString() {
        return DateUtils.formatDateTime(
                mContext, mStatusDate.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
        );
    }

    /**
     * Unlike text(), an Unknown intervention yields the literal "Error" here; a title whose setter
     * never ran comes back null.
     */
    public String title(App.InterventionType interventionType, App.INRLevel inrLevel) {
        String interventionTypeTitle = null;

        switch (interventionType) {
            case Unknown:
                interventionTypeTitle = "Error";
                break;

            case Placement:
                interventionTypeTitle = mPlacementTitle;
                break;

            case RestartMedicationAfterProcedure:
                interventionTypeTitle = mRestartAfterPlacementTitle;
                break;

            case RemoveCatheter:
                // Same test as in text(): upper-casing both sides makes the match
                // case-insensitive, so any generic name containing "warfarin" takes the INR
                // branch.
                if (mGenericName.toUpperCase()
                                .contains("Warfarin".toUpperCase())) {
                    switch (inrLevel) {
                        case Unknown:
                            interventionTypeTitle = mRemovalTitle;
                            break;

                        case Low:
                            // The INR range labels end with a newline, which the returned title
                            // keeps; an Unknown or unmatched level falls back to mRemovalTitle.
                            interventionTypeTitle = "INR < 1.5\n";
                            break;

                        case Medium:
                            interventionTypeTitle = "1.5 < INR < 3.0\n";
                            break;

                        case High:
                            interventionTypeTitle = "INR > 3.0\n";
                            break;

                        default:
                            interventionTypeTitle = mRemovalTitle;
                            break;
                    }
                } else {
                    interventionTypeTitle = mRemovalTitle;
                }
                break;

            case RestartMedicationAfterCatheterRemoval:
                interventionTypeTitle = mRestartAfterRemovalTitle;
                break;
        }

        return interventionTypeTitle;
    }

    public SpannableStringBuilder getFullExecutiveSummary() {
        return mFullExecutiveSummary;
    }

    public SpannableStringBuilder getMOA() {
        return mMOA;
    }

    private SpannableStringBuilder getPlacementText() {
        return mPlacementText;
    }

    private SpannableStringBuilder getRemovalText() {
        return mRemovalText;
    }

    private SpannableStringBuilder getRestartAfterPlacementText() {
        return mRestartAfterPlacementText;
    }

    private SpannableStringBuilder getRestartAfterRemovalText() {
        return mRestartAfterRemovalText;
    }

    public String getDrugClass() {
        return mDrugClass;
    }

    public String getGenericName() {
        return mGenericName;
    }

    public String getKeywords() {
        return mKeywords;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTradeName() {
        return mTradeName;
    }

    public void setDrugClass(String drugClass) {
        mDrugClass = drugClass;
    }

    public void setFullExecutiveSummary(SpannableStringBuilder fullExecutiveSummary) {
        mFullExecutiveSummary = fullExecutiveSummary;
    }

    public void setGenericName(String genericName) {
        mGenericName = genericName;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void setMOA(SpannableStringBuilder MOA) {
        mMOA = MOA;
    }

    public void setPlacementText(SpannableStringBuilder placementText) {
        mPlacementText = placementText;
    }

    public void setPlacementTitle(String placementTitle) {
        mPlacementTitle = placementTitle;
    }

    public void setRemovalText(SpannableStringBuilder removalText) {
        mRemovalText = removalText;
    }

    public void setRemovalTitle(String removalTitle) {
        mRemovalTitle = removalTitle;
    }

    public void setRestartAfterPlacementText(SpannableStringBuilder restartAfterPlacementText) {
        mRestartAfterPlacementText = restartAfterPlacementText;
    }

    public void setRestartAfterPlacementTitle(String restartAfterPlacementTitle) {
        mRestartAfterPlacementTitle = restartAfterPlacementTitle;
    }

    public void setRestartAfterRemovalText(SpannableStringBuilder restartAfterRemovalText) {
        mRestartAfterRemovalText = restartAfterRemovalText;
    }

    public void setRestartAfterRemovalTitle(String restartAfterRemovalTitle) {
        mRestartAfterRemovalTitle = restartAfterRemovalTitle;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setStatusDate(Date statusDate) {
        mStatusDate = statusDate;
    }

    public void setTradeName(String tradeName) {
        mTradeName = tradeName;
    }
}
