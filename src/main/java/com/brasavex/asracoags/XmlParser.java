/*
 * Loads two bundled XML resources into in-memory lists of pain drugs, pain procedures and regional
 * drugs, each sorted by name without regard to case. GetData has to run before the getters return
 * anything. It walks the pain file for Drugs and Procedures sections and the regional file for an
 * ArrayOfDrug section. Each section reader loops over its child elements, passes each Drug or
 * Procedure to a per-entity reader, and skips other children. Per-entity readers hand each known
 * child tag to a small helper, which leaves the parser on that element's end tag so the enclosing
 * loop can carry on. Styled text has its '}' characters removed and is passed to RtfParser, and
 * pain drugs whose high-risk text holds "Normal|" are split into three SRI sections.
 */
package com.brasavex.asracoags;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for reading app data from the XML files.
 *
 * This class parses a lot of StyledText, which is encoded in RTF-ish format.
 * Generally, '{' and '}' are the start and end of styled text. Each style
 * section begins with a three-character style specifier, such as "\b1" to
 * signify the beginning of bold text. Everything following up to either
 * the next style modifier or the end of the styled text (indicated by a single
 * '}' character) should be bolded.
 *
 * Most of the text we're parsing has the following form:
 * <textTagName>{\b1My information}</textTagName>
 *
 * The '}' characters are stripped out in readText() and readRichText(), and
 * the text between tags is left over. The bold section (and any other styling
 * code) will be parsed and removed in RtfParser.ParseRtf(...), our class for
 * dealing specifically with this stylized text.
 *
 */

@SuppressWarnings("CanBeFinal")
class XmlParser {
    /**
     * Element name for one drug entry. The same name is matched inside the pain file's Drugs
     * section and inside the regional file's ArrayOfDrug section, so both section readers share
     * it.
     */
    private static final String DRUG = "Drug";


    /**
     * Exceptions wraps the list of exceptions attached to one pain drug, and each DrugException
     * element inside it is one entry read by readPainException.
     */
    private static final String DRUG_EXCEPTION = "DrugException";
    private static final String EXCEPTIONS_DATA = "Exceptions";
    /**
     * Matched in two places: as a child of the Procedures section and as a child of a
     * DrugException. Both places read it with readPainProcedure, so a procedure has the same
     * fields and the same risk default wherever it appears.
     */
    private static final String PROCEDURE = "Procedure";

    /**
     * Child element names read inside each Procedure element. They are compared exactly, because
     * namespace processing is off and getName returns the tag as written.
     */
    private static final String PROCEDURE_CPTCODE = "CPTCode";
    private static final String PROCEDURE_NAME = "Name";
    private static final String PROCEDURE_RISK = "Risk";

    /**
     * Passed to the PainDrug and RegionalDrug constructors and to RtfParser when styled text is
     * converted. It is also used to open the raw resources.
     */
    private Context mContext;
    /**
     * Each list stays null until GetData reaches the matching section. Each time that section is
     * read, the field gets a fresh list, so a second section with the same tag name would replace
     * the entries of the first.
     */
    private ArrayList<PainDrug> mPainDrugs;
    private ArrayList<PainProcedure> mPainProcedures;

    private ArrayList<RegionalDrug> mRegionalDrugs;

    /**
     * Only stores the context. No resource is opened until GetData is called.
     */
    XmlParser(Context c)
    {
        mContext = c;
    }

    /**
     * Returns the field itself, not a copy. It is null if GetData has not run or the pain file had
     * no Drugs section.
     */
    ArrayList<PainDrug> getPainDrugs() {
        return mPainDrugs;
    }

    /**
     * Returns the field itself. When filled, the list begins with the three summary entries
     * inserted by readPainProcedures.
     */
    ArrayList<PainProcedure> getPainProcedures() {
        return mPainProcedures;
    }

    /**
     * Returns the field itself. It is null until GetData has read an ArrayOfDrug section from the
     * regional file.
     */
    ArrayList<RegionalDrug> getRegionalDrugs() {
        return mRegionalDrugs;
    }

    /**
     * Load XML data.
     * @throws XmlPullParserException
     * @throws IOException
     */
    void GetData() throws XmlPullParserException,IOException,ParseException
    {
        // Both resources are opened before parsing starts. The pain file is parsed to the end
        // before the regional file is touched, so an error in the pain file stops the call before
        // the regional list is rebuilt.
        InputStream painIs = mContext.getResources().openRawResource(R.raw.pain_data_2018);
        InputStream regionalIs = mContext.getResources().openRawResource(R.raw.regional_data_2018);

        // Both streams are closed in finally whether or not parsing succeeds. Any exception is
        // logged and rethrown, so the caller does not take a partly read file for a whole one.
        try {
            // Each stream gets its own parser. With namespace processing off, getName returns tag
            // names exactly as written, which is what the string constants are compared against.
            // Passing null as the encoding lets the parser work out the encoding from the stream.
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(painIs, null);

            readPainData(parser);

            XmlPullParser regionalParser = Xml.newPullParser();
            regionalParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            regionalParser.setInput(regionalIs, null);

            readRegionalData(regionalParser);

        } catch (Exception e) {
            // Rethrowing the caught Exception compiles because Java's precise rethrow narrows it
            // to the checked types the try block can throw. GetData declares all of those types.
            Log.d("Exception", "GetData", e);
            throw e;
        } finally {
            painIs.close();
            regionalIs.close();
        }
    }

    /**
     * Parse the root of the Pain XML file
     * @param parser The XmlPullParser to use.
     */
    private void readPainData(XmlPullParser parser) throws XmlPullParserException,IOException,ParseException {
        // The loop looks at the current event before advancing. It therefore starts on the
        // START_DOCUMENT event left by setInput and sees every START_TAG in document order until
        // END_DOCUMENT.
        boolean hasNext = true;

        while (hasNext) {
            String name = parser.getName();

            // The event-type test is evaluated first, so name.equals is only reached on a
            // START_TAG, where getName is not null. A section reader returns with the parser on
            // that section's end tag, and the next() below moves past it.
            if((parser.getEventType()==XmlPullParser.START_TAG)&&(name.equals("Drugs")))
            {
                readPainDrugs(parser);
            }
            else if((parser.getEventType()==XmlPullParser.START_TAG)&&(name.equals("Procedures")))
            {
                readPainProcedures(parser);
            }

            if(parser.getEventType()==XmlPullParser.END_DOCUMENT)
            {
                hasNext = false;
            }
            else
            {
                parser.next();
            }
        }
    }

    /**
     * Fetch all the drugs from the XML file. Parse them in
     * <code>readPainDrug</code>.
     *
     * @param parser The XmlPullParser to use
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readPainDrugs(XmlPullParser parser) throws XmlPullParserException,IOException,ParseException {
        // Called with the parser on the Drugs start tag. Text and whitespace events hit the
        // continue. Each child element is either read by readPainDrug or passed to skip, and both
        // leave the parser on that child's end tag. The first END_TAG that next() returns here is
        // therefore the Drugs end tag.
        mPainDrugs = new ArrayList<>();

        while(parser.next()!=(XmlPullParser.END_TAG)) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if(name.equals(DRUG)) {
                mPainDrugs.add(readPainDrug(parser));
            }
            else
            {
                skip(parser);
            }
        }

        //Sort by Generic Name ascending
        Collections.sort(mPainDrugs, new Comparator<PainDrug>() {
            // Compares upper-cased generic names so letter case does not decide the order. Plain
            // compareTo would put "Beta" before "alpha" because capital letters sort first, while
            // this comparison puts ALPHA before BETA.
            public int compare(PainDrug drug1, PainDrug drug2) {
                return (drug1.getGenericName().toUpperCase().compareTo(drug2.getGenericName().toUpperCase()));
            }
        });
    }

    /**
     * Fetch all procedures from the XML file. Parse them in `readPainProcedure`
     *
     * @param parser The XmlPullParser to use
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readPainProcedures(XmlPullParser parser) throws XmlPullParserException,IOException,ParseException {
        // Same loop as readPainDrugs, but over Procedure children: it starts on the Procedures
        // start tag and ends on its end tag. The list is rebuilt from scratch on each call.
        mPainProcedures = new ArrayList<>();

        while(parser.next()!=(XmlPullParser.END_TAG)) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if(name.equals(PROCEDURE)) {
                mPainProcedures.add(readPainProcedure(parser));
            }
            else
            {
                skip(parser);
            }
        }

        //Sort by Name ascending
        Collections.sort(mPainProcedures, new Comparator<PainProcedure>() {
            // Same case-insensitive ordering as the drug list, this time on procedure names. The
            // three summary entries below are added after sorting, so they stay at the front
            // instead of being sorted in.
            public int compare(PainProcedure procedure1, PainProcedure procedure2) {
                return (procedure1.getName().toUpperCase().compareTo(procedure2.getName().toUpperCase()));
            }
        });

        //Now insert the three rules for any High/Intermediate/Low risk procedure
        PainProcedure high = new PainProcedure();
        // The summary entries are emphasized and get only a name and a risk level. No CPT code is
        // set on them.
        high.setEmphasize(true);
        high.setName("Any High Risk Procedure");
        high.setRisk(PainProcedure.PainProcedureRisk.High);

        PainProcedure intermediate = new PainProcedure();
        intermediate.setEmphasize(true);
        intermediate.setName("Any Intermediate Risk Procedure");
        intermediate.setRisk(PainProcedure.PainProcedureRisk.Intermediate);

        PainProcedure low = new PainProcedure();
        low.setEmphasize(true);
        low.setName("Any Low Risk Procedure");
        low.setRisk(PainProcedure.PainProcedureRisk.Low);

        // Each add at index 0 pushes the earlier entries down. Inserting High, then Intermediate,
        // then Low leaves the list starting Low, Intermediate, High, followed by the sorted
        // procedures. With five parsed procedures, the list holds eight entries and the first
        // sorted procedure sits at index 3.
        mPainProcedures.add(0,high);
        mPainProcedures.add(0,intermediate);
        mPainProcedures.add(0,low);

    }

    /**
     * Create a PainProcedure entity from XML data
     * @param parser XmlPullParser to use
     * @return PainProcedure
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ParseException
     */
    private PainProcedure readPainProcedure(XmlPullParser parser) throws XmlPullParserException,IOException,ParseException {
        // Fields whose child element is absent keep the initial values of a new PainProcedure.
        PainProcedure procedure = new PainProcedure();

        // Throws XmlPullParserException unless the parser is on a Procedure start tag. The loop
        // returns at the first END_TAG from next(). Once each known child has been read through
        // its own end tag, that END_TAG is the Procedure end tag.
        parser.require(XmlPullParser.START_TAG, null, PROCEDURE);

        while (parser.next()!=XmlPullParser.END_TAG) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case PROCEDURE_NAME:
                    procedure.setName(readPainProcedureName(parser));
                    break;
                case PROCEDURE_CPTCODE:
                    procedure.setCptCode(readPainProcedureCptCode(parser));
                    break;
                case PROCEDURE_RISK:
                    procedure.setRisk(readPainProcedureRisk(parser));
                    break;
                default:
                    break;
            }
        }

        return procedure;
    }

    /**
     * Same pattern as the helpers further down. It requires the start tag, reads the text, and
     * requires the end tag, which leaves the parser on the end tag for the caller's loop.
     */
    private String readPainProcedureName(XmlPullParser parser) throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, PROCEDURE_NAME);
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, PROCEDURE_NAME);
        return name;
    }

    /**
     * The CPT code is kept as a string exactly as read, with only '}' removed by readText.
     */
    private String readPainProcedureCptCode(XmlPullParser parser)throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, PROCEDURE_CPTCODE);
        String code = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, PROCEDURE_CPTCODE);
        return code;
    }

    @SuppressWarnings("ConstantConditions")
    private PainProcedure.PainProcedureRisk readPainProcedureRisk(XmlPullParser parser) throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, PROCEDURE_RISK);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, PROCEDURE_RISK);

        // Matching is exact and case-sensitive. An empty element gives "" from readText, and that
        // falls to the default and is read as Low, just like "high" or any other unlisted value.
        switch(value) {
            case "Low":
                return PainProcedure.PainProcedureRisk.Low;
            case "Intermediate":
                return PainProcedure.PainProcedureRisk.Intermediate;
            case "High":
                return PainProcedure.PainProcedureRisk.High;
            default:
                return  PainProcedure.PainProcedureRisk.Low;
        }
    }

    //TODO: Add more strings as constants
    private static final String DRUG_GENERIC_NAME = "GenericName";
    private static final String DRUG_TRADE_NAME = "TradeName";
    private static final String DRUG_DRUG_CLASS = "DrugClass";
    private static final String DRUG_KEYWORDS = "Keywords";
    private static final String DRUG_STATUS = "Status";
    private static final String DRUG_STATUS_DATE = "StatusDate";
    private static final String MOA = "MOA";
    private static final String LOW_RISK_TITLE = "LowRiskTitle";
    private static final String LOW_RISK_TEXT = "LowRiskText";
    private static final String INTERMEDIATE_RISK_TITLE = "IntermediateRiskTitle";
    private static final String INTERMEDIATE_RISK_TEXT = "IntermediateRiskText";
    private static final String HIGH_RISK_TITLE = "HighRiskTitle";
    private static final String HIGH_RISK_TEXT = "HighRiskText";
    private static final String WHEN_TO_RESTART = "WhenToRestart";
    private static final String DRUG_EXECUTIVE_SUMMARY = "ExecutiveSummary";

    /**
     * Create a PainDrug entity from XML data
     * @param parser XmlPullParser to use
     * @return PainDrug
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ParseException
     */
    private PainDrug readPainDrug(XmlPullParser parser) throws XmlPullParserException,IOException,ParseException {
        // PainDrug is built with the context. Each recognised child tag goes to its helper, and
        // the SRI check runs only when HighRiskText is read.
        PainDrug drug = new PainDrug(mContext);

        parser.require(XmlPullParser.START_TAG, null, DRUG);

        while (parser.next()!=XmlPullParser.END_TAG) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            switch (parser.getName()) {

                case DRUG_GENERIC_NAME:
                    drug.setGenericName(readGenericName(parser));
                    break;
                case DRUG_TRADE_NAME:
                    drug.setTradeName(readTradeName(parser));
                    break;
                case DRUG_DRUG_CLASS:
                    drug.setDrugClass(readDrugClass(parser));
                    break;
                case DRUG_KEYWORDS:
                    drug.setKeywords(readKeywords(parser));
                    break;
                case DRUG_STATUS:
                    drug.setStatus(readStatus(parser));
                    break;
                case DRUG_STATUS_DATE:
                    drug.setStatusDate(readStatusDate(parser));
                    break;
                case MOA:
                    drug.setMOA(readMOA(parser));
                    break;
                case LOW_RISK_TITLE:
                    drug.setLowRiskTitle(readLowRiskTitle(parser));
                    break;
                case LOW_RISK_TEXT:
                    drug.setLowRiskText(readLowRiskText(parser));
                    break;
                case INTERMEDIATE_RISK_TITLE:
                    drug.setIntermediateRiskTitle(readIntermediateRiskTitle(parser));
                    break;
                case INTERMEDIATE_RISK_TEXT:
                    drug.setIntermediateRiskText(readIntermediateRiskText(parser));
                    break;
                case HIGH_RISK_TITLE:
                    drug.setHighRiskTitle(readHighRiskTitle(parser));
                    break;
                case HIGH_RISK_TEXT:
                    // The full text, markers included, is stored first. The check below reads it
                    // back through the getter, so it looks at the text after readRichText has
                    // processed it, not at the raw XML.
                    drug.setHighRiskText(readHighRiskText(parser));

                    //Determine if this is a SRI Agent by looking for the "Normal|" keyword, which
                    //will only be found if we have SRI risk
                    if(drug.getHighRiskText()!=null && drug.getHighRiskText().toString().contains("Normal|")){
                        // The break inside this branch leaves the switch, so setIsSRI(false) below
                        // only runs when the marker is absent.
                        drug.setIsSRI(true);
                        SpannableStringBuilder workingText = new SpannableStringBuilder(drug.getHighRiskText());

                        String keywordNormal = "Normal|";
                        // indexOf gives the first occurrence, which configureSRI uses as the start
                        // of the normal section.
                        int normalStart = workingText.toString().indexOf(keywordNormal);
                        configureSRI(drug, workingText, normalStart); //Handle identifying substrings to display
                        break;
                    }

                    //Default: no SRI
                    drug.setIsSRI(false);
                    break;
                case WHEN_TO_RESTART:
                    drug.setWhenToRestart(readWhenToRestart(parser));
                    break;
                case DRUG_EXECUTIVE_SUMMARY:
                    drug.setExecutiveSummary(readExecutiveSummary(parser));
                    break;
                case EXCEPTIONS_DATA:
                    drug.setDrugExceptions(readPainExceptions(parser));
                    break;
            }
        }

        // Logs once per parsed drug under the tag "GotDrug".
        Log.d("GotDrug", "Drug.GenericName: " + drug.getGenericName());
        return drug;
    }

    /**
     * Cuts the high-risk text into three sections by marker position. The ranges only make sense
     * when "Normal|", "High Risk|" and "Low Risk|" are all present in that order. For "Normal|A
     * High Risk|B Low Risk|Cx" (length 32): normalStart is 0, highStart is 9 and lowStart is 21.
     * That gives normal [7,9) "A ", high [19,21) "B " and low [30,31) "C". Because the end bound
     * is length minus one, the final character of the whole text is not part of the low section.
     */
    private static void configureSRI(PainDrug drug, SpannableStringBuilder workingText,
                              int normalStart) {
        // indexOf finds only the first occurrence of each marker, so a repeated marker splits at
        // its first appearance.
        String keywordHigh = "High Risk|";
        int highStart = workingText.toString().indexOf(keywordHigh);
        int normalRiskTextStart = normalStart+ "Normal|".length();

        String keywordLow = "Low Risk|";
        int lowStart = workingText.toString().indexOf(keywordLow);
        int highRiskTextStart = highStart+ "High Risk|".length();
        int lowRiskTextStart = lowStart+ "Low Risk|".length();
        int lowRiskTextEnd = workingText.length()-1;
                            /*
                            The structure of the string is Normal|text High Risk|text Low Risk|text</...>
                            So we want to get the text after the pipe and ending before the next pipe. Because
                            we can count on these being in order, we use this compleicated numerical string
                            indexing
                            */
        SpannableStringBuilder highRiskText = new SpannableStringBuilder(drug.getHighRiskText(), highRiskTextStart, lowStart);
        SpannableStringBuilder lowRiskText = new SpannableStringBuilder(drug.getHighRiskText(), lowRiskTextStart, lowRiskTextEnd);
        SpannableStringBuilder normalRiskText = new SpannableStringBuilder(drug.getHighRiskText(), normalRiskTextStart, highStart);

        // The full marked-up text stays in the drug's high-risk text. These setters add the three
        // split sections alongside it.
        drug.setSriNormalRiskText(normalRiskText);
        drug.setSriHighRiskText(highRiskText);
        drug.setSriLowRiskText(lowRiskText);
    }

    /**
     * Called on the Exceptions start tag and ends on its end tag. It returns an empty list, never
     * null, when the element has no DrugException children, and other children are passed to skip.
     */
    private ArrayList<PainDrugException> readPainExceptions(XmlPullParser parser) throws XmlPullParserException, IOException,ParseException {
        ArrayList<PainDrugException> exceptions = new ArrayList<>();

        while(parser.next()!=(XmlPullParser.END_TAG)) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if(name.equals(DRUG_EXCEPTION))
            {
                exceptions.add(readPainException(parser));
            }
            else
            {
                skip(parser);
            }
        }

        return exceptions;
    }

    /**
     * Child element names read inside each DrugException element.
     */
    private static final String EXC_TEXT = "Text";
    private static final String EXC_TITLE = "Title";
    private static final String EXC_WHEN_TO_RESTART_TEXT = "WhenToRestartText";
    private static final String EXC_WHEN_TO_RESTART_TITLE = "WhenToRestartTitle";

        /**
         * Create a PainDrugException entity from XML data
         * @param parser XmlPullParser to use
         * @return PainDrugException
         * @throws XmlPullParserException
         * @throws IOException
         * @throws ParseException
         */
    private PainDrugException readPainException(XmlPullParser parser) throws XmlPullParserException,IOException, ParseException {
        // Title and WhenToRestartTitle go straight to readText, and the two text fields go to
        // readRichText. These calls skip the start and end tag checks that the named helpers make.
        // Both readers still leave the parser on the element's end tag, whether the element has
        // text or is empty.
        PainDrugException exception = new PainDrugException();
        parser.require(XmlPullParser.START_TAG, null, DRUG_EXCEPTION);

        while(parser.next()!=XmlPullParser.END_TAG) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case PROCEDURE:
                    // A nested Procedure is read by the same reader as the Procedures list, so an
                    // unknown risk again becomes Low. It is attached only to this exception and is
                    // not added to mPainProcedures.
                    exception.setProcedure(readPainProcedure(parser));
                    break;
                case EXC_TEXT:
                    exception.setText(readRichText(parser));
                    break;
                case EXC_TITLE:
                    exception.setTitle(readText(parser));
                    break;
                case EXC_WHEN_TO_RESTART_TEXT:
                    exception.setWhenToRestartText(readRichText(parser));
                    break;
                case EXC_WHEN_TO_RESTART_TITLE:
                    exception.setWhenToRestartTitle(readText(parser));
                    break;
            }
        }

        return exception;
    }

    /**
     * Parse the root of the Regional XML file.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readRegionalData(XmlPullParser parser) throws XmlPullParserException,IOException, ParseException {

        // Same walk as readPainData, applied to the regional file, whose drug list sits under
        // ArrayOfDrug. This file has no procedure section, so mPainProcedures is only ever set
        // from the pain file.
        boolean hasNext = true;

        while (hasNext) {
            String name = parser.getName();

            if((parser.getEventType()==XmlPullParser.START_TAG)&&(name.equals("ArrayOfDrug")))
            {
                readRegionalDrugs(parser);
            }

            if(parser.getEventType()==XmlPullParser.END_DOCUMENT)
            {
                hasNext = false;
            }
            else
            {
                parser.next();
            }
        }
    }

    /**
     * Fetch all the drugs from the XML file. Parse them in
     * <code>readRegionalDrug</code>.
     *
     * @param parser The XmlPullParser to use
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void readRegionalDrugs(XmlPullParser parser) throws XmlPullParserException,IOException, ParseException {
        // Same loop and reset as readPainDrugs, applied to the regional Drug children. It starts
        // on the ArrayOfDrug start tag and ends on its end tag.
        mRegionalDrugs = new ArrayList<>();

        while(parser.next()!=(XmlPullParser.END_TAG)) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if(name.equals(DRUG)) {
                mRegionalDrugs.add(readRegionalDrug(parser));
            }
            else
            {
                skip(parser);
            }
        }

        //Sort by Generic Name ascending
        Collections.sort(mRegionalDrugs, new Comparator<RegionalDrug>() {
            // Same case-insensitive generic-name ordering as the pain drug list.
            public int compare(RegionalDrug drug1, RegionalDrug drug2) {
                return (drug1.getGenericName().toUpperCase().compareTo(drug2.getGenericName().toUpperCase()));
            }
        });
    }

    /**
     * Child element names found only in regional drug entries. The name, class, keywords, status,
     * date and MOA tags are shared with pain drugs.
     */
    private static final String PLACEMENT_TITLE = "PlacementTitle";
    private static final String PLACEMENT_TEXT = "PlacementText";
    private static final String RESTART_AFTER_PLACEMENT_TITLE = "RestartAfterPlacementTitle";
    private static final String RESTART_AFTER_PLACEMENT_TEXT = "RestartAfterPlacementText";
    private static final String REMOVAL_TITLE = "RemovalTitle";
    private static final String REMOVAL_TEXT = "RemovalText";
    private static final String RESTART_AFTER_REMOVAL_TITLE = "RestartAfterRemovalTitle";
    private static final String RESTART_AFTER_REMOVAL_TEXT = "RestartAfterRemovalText";
    private static final String FULL_EXECUTIVE_SUMMARY = "FullExecutiveSummary";

    /**
     * Create a RegionalDrug entity from XML data
     * @param parser XmlPullParser to use
     * @return RegionalDrug
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ParseException
     */
    private RegionalDrug readRegionalDrug(XmlPullParser parser) throws XmlPullParserException,IOException, ParseException {
        // Shares the name, class, keywords, status, date and MOA helpers with readPainDrug. A
        // regional drug gets no SRI check and no exception list.
        RegionalDrug drug = new RegionalDrug(mContext);

        parser.require(XmlPullParser.START_TAG, null, DRUG);

        while (parser.next()!=XmlPullParser.END_TAG) {
            if(parser.getEventType()!=XmlPullParser.START_TAG) {
                continue;
            }

            switch (parser.getName()) {

                case DRUG_GENERIC_NAME:
                    drug.setGenericName(readGenericName(parser));
                    break;
                case DRUG_TRADE_NAME:
                    drug.setTradeName(readTradeName(parser));
                    break;
                case DRUG_DRUG_CLASS:
                    drug.setDrugClass(readDrugClass(parser));
                    break;
                case DRUG_KEYWORDS:
                    drug.setKeywords(readKeywords(parser));
                    break;
                case DRUG_STATUS:
                    drug.setStatus(readStatus(parser));
                    break;
                case DRUG_STATUS_DATE:
                    drug.setStatusDate(readStatusDate(parser));
                    break;
                case MOA:
                    drug.setMOA(readMOA(parser));
                    break;
                case PLACEMENT_TITLE:
                    drug.setPlacementTitle(readPlacementTitle(parser));
                    break;
                case PLACEMENT_TEXT:
                    drug.setPlacementText(readPlacementText(parser));
                    break;
                case RESTART_AFTER_PLACEMENT_TITLE:
                    drug.setRestartAfterPlacementTitle(readRestartAfterPlacementTitle(parser));
                    break;
                case RESTART_AFTER_PLACEMENT_TEXT:
                    drug.setRestartAfterPlacementText(readRestartAfterPlacementText(parser));
                    break;
                case REMOVAL_TITLE:
                    drug.setRemovalTitle(readRemovalTitle(parser));
                    break;
                case REMOVAL_TEXT:
                    drug.setRemovalText(readRemovalText(parser));
                    break;
                case RESTART_AFTER_REMOVAL_TITLE:
                    drug.setRestartAfterRemovalTitle(readRestartAfterRemovalTitle(parser));
                    break;
                case RESTART_AFTER_REMOVAL_TEXT:
                    drug.setRestartAfterRemovalText(readRestartAfterRemovalText(parser));
                    break;
                case FULL_EXECUTIVE_SUMMARY:
                    drug.setFullExecutiveSummary(readFullExecutiveSummary(parser));
                    break;
            }
        }

        Log.d("GotDrug", "Drug.GenericName: " + drug.getGenericName());
        return drug;
    }

    /*
    Following are helper methods to extract raw data. Format is always:
    1. Start
    2. Read text (or skip)
    3. End
     */

    private String readGenericName(XmlPullParser parser) throws XmlPullParserException,IOException {
        // The returned name is the sort key for both drug lists.
        parser.require(XmlPullParser.START_TAG, null, DRUG_GENERIC_NAME);
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DRUG_GENERIC_NAME);
        return name;
    }

    private String readTradeName(XmlPullParser parser) throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, DRUG_TRADE_NAME);
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DRUG_TRADE_NAME);
        return name;
    }

    private String readDrugClass(XmlPullParser parser) throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, DRUG_DRUG_CLASS);
        String drugClass = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DRUG_DRUG_CLASS);
        return drugClass;
    }

    private String readKeywords(XmlPullParser parser)throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, DRUG_KEYWORDS);
        String keywords = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DRUG_KEYWORDS);
        return keywords;
    }

    private String readStatus(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, DRUG_STATUS);
        String status = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DRUG_STATUS);
        return status;
    }

    private Date readStatusDate(XmlPullParser parser)
            throws XmlPullParserException,IOException,ParseException {
        parser.require(XmlPullParser.START_TAG, null, DRUG_STATUS_DATE);
        // An empty element gives "" here, which the parse below rejects with ParseException.
        String sourceDate = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DRUG_STATUS_DATE);

        // A new formatter is built for each call. The pattern expects a four-digit year, month and
        // day, a literal T, then hours, minutes and seconds, read in the device's default time
        // zone. DateFormat.parse(String) reads from the start of the text and ignores anything
        // after a match, so fractional seconds or a zone suffix are dropped. Text that does not
        // match from the start throws ParseException, which GetData logs and rethrows.
        SimpleDateFormat xmlFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        return xmlFormat.parse(sourceDate);
    }

    /**
     * MOA is read as styled text, so it goes through RtfParser.
     */
    private SpannableStringBuilder readMOA(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, MOA);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, MOA);
        return text;
    }

    /**
     * Title helpers return plain strings through readText, while the matching text helpers return
     * styled builders through readRichText. That split holds for every risk, placement and removal
     * pair below.
     */
    private String readLowRiskTitle(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, LOW_RISK_TITLE);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, LOW_RISK_TITLE);
        return text;
    }

    private SpannableStringBuilder readLowRiskText(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, LOW_RISK_TEXT);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, LOW_RISK_TEXT);
        return text;
    }

    private String readIntermediateRiskTitle(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, INTERMEDIATE_RISK_TITLE);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, INTERMEDIATE_RISK_TITLE);
        return text;
    }

    private SpannableStringBuilder readIntermediateRiskText(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, INTERMEDIATE_RISK_TEXT);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, INTERMEDIATE_RISK_TEXT);
        return text;
    }

    private String readHighRiskTitle(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, HIGH_RISK_TITLE);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, HIGH_RISK_TITLE);
        return text;
    }

    private SpannableStringBuilder readHighRiskText(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, HIGH_RISK_TEXT);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, HIGH_RISK_TEXT);
        return text;
    }

    /**
     * WhenToRestart on a drug is a plain string, whereas WhenToRestartText inside a DrugException
     * is styled.
     */
    private String readWhenToRestart(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, WHEN_TO_RESTART);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, WHEN_TO_RESTART);
        return text;
    }

    /**
     * The pain drug summary is styled text. Regional drugs use FullExecutiveSummary instead, read
     * by readFullExecutiveSummary.
     */
    private SpannableStringBuilder readExecutiveSummary(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, DRUG_EXECUTIVE_SUMMARY);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, DRUG_EXECUTIVE_SUMMARY);
        return text;
    }

    private String readPlacementTitle(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, PLACEMENT_TITLE);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, PLACEMENT_TITLE);
        return text;
    }

    private SpannableStringBuilder readPlacementText(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, PLACEMENT_TEXT);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, PLACEMENT_TEXT);
        return text;
    }

    private String readRestartAfterPlacementTitle(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, RESTART_AFTER_PLACEMENT_TITLE);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, RESTART_AFTER_PLACEMENT_TITLE);
        return text;
    }

    private SpannableStringBuilder readRestartAfterPlacementText(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, RESTART_AFTER_PLACEMENT_TEXT);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, RESTART_AFTER_PLACEMENT_TEXT);
        return text;
    }

    private String readRemovalTitle(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, REMOVAL_TITLE);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, REMOVAL_TITLE);
        return text;
    }

    private SpannableStringBuilder readRemovalText(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, REMOVAL_TEXT);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, REMOVAL_TEXT);
        return text;
    }

    private String readRestartAfterRemovalTitle(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, RESTART_AFTER_REMOVAL_TITLE);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, RESTART_AFTER_REMOVAL_TITLE);
        return text;
    }

    private SpannableStringBuilder readRestartAfterRemovalText(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, RESTART_AFTER_REMOVAL_TEXT);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, RESTART_AFTER_REMOVAL_TEXT);
        return text;
    }

    private SpannableStringBuilder readFullExecutiveSummary(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        parser.require(XmlPullParser.START_TAG, null, FULL_EXECUTIVE_SUMMARY);
        SpannableStringBuilder text = readRichText(parser);
        parser.require(XmlPullParser.END_TAG, null, FULL_EXECUTIVE_SUMMARY);
        return text;
    }

    /**
     * Read text from a tag with styled content
     * @param parser  XmlPullParser to use
     * @return SpannableStringBuilder containing styling information.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private SpannableStringBuilder readRichText(XmlPullParser parser) throws XmlPullParserException,IOException {
        // Called with the parser on the element's start tag. For non-empty content next() returns
        // TEXT. For an empty element it returns END_TAG and the parser stays there, so the
        // caller's end-tag check still passes and "" is handed on.
        String text = "";

        if (parser.next() == XmlPullParser.TEXT) {
            // Only '}' is removed, so '{' and the style codes remain for RtfParser. For {\b1My
            // information} the string passed on is {\b1My information.
            text = parser.getText().replace("}","");
            // nextTag moves onto the closing tag, stepping over whitespace. It throws if something
            // other than a tag follows, so the element has to contain text only.
            parser.nextTag();
        }
        // Runs even when the element was empty, in which case ParseRtf receives "".
        return RtfParser.ParseRtf(mContext, text);
    }

    /**
     * Read text from a tag's inner TEXT context. Tags are checked in each readX() method
     * so this method only extracts the inner text.
     *
     * @param parser  XmlPullParser to use
     * @return String contained within appropriate XML tags
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readText(XmlPullParser parser) throws XmlPullParserException,IOException {
        // Same steps as readRichText, without the RtfParser pass. It returns "" for an empty
        // element and otherwise the text with every '}' removed.
        String text = "";
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText().replace("}","");
            parser.nextTag();
        }
        return text;
    }

    /**
     * Skip part of the xml document that we don't care about
     * @param parser The XmlPullParser to skip.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException,IOException {
        // Precondition: the parser must be on the start tag of the element being skipped.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts unclosed tags, starting at 1 for the current one. For <A><B/></A>: START B
        // makes 2, END B makes 1 and END A makes 0. The loop stops on A's end tag, which is where
        // the caller's next() expects to carry on. Text and other events leave the depth
        // unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
