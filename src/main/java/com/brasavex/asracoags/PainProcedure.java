/*
 * Holds the catalogue of pain procedures, each with a display name, a risk tier and an emphasis
 * flag, and builds that catalogue on demand. getProcedures fills a static list on its first call,
 * using the private procedure factory for each entry. It then sorts the list by name with
 * PainProcedureComparator and returns that same list object. The list and its entries are shared
 * statics, so a caller that changes a procedure through a setter or reorders the list affects
 * every later caller. The recommendations screen reads the risk tier to choose which guidance to
 * show.
 */
package com.brasavex.asracoags;

import java.util.ArrayList;
import java.util.Collections;

class PainProcedure {
    /**
     * Built lazily by getProcedures and then kept for the life of the class; null means it has not
     * been built yet.
     */
    private static ArrayList<PainProcedure> procedures;
    private String mCptCode;
    /**
     * The factory sets this to false for every built-in entry, so only a later setEmphasize call
     * can make it true.
     */
    private boolean mEmphasize;
    private String mName;
    /**
     * The recommendations screen reads this tier and may raise it one step when a modifier is
     * active, for example from Low to Intermediate.
     */
    private PainProcedureRisk mRisk;

    /**
     * Ordered from least to most risk; the recommendations screen maps each value to a matching
     * title and text on the drug.
     */
    enum PainProcedureRisk {
        Low,
        Intermediate,
        High
    }

    boolean getEmphasize() {
        return mEmphasize;
    }

    PainProcedureRisk getRisk() {
        return mRisk;
    }

    String getCptCode() {
        return mCptCode;
    }

    String getName() {
        return mName;
    }

    void setCptCode(String cptCode) {
        mCptCode = cptCode;
    }

    void setEmphasize(boolean emphasize) {
        mEmphasize = emphasize;
    }

    void setName(String name) {
        mName = name;
    }

    void setRisk(PainProcedureRisk risk) {
        mRisk = risk;
    }

    /**
     * Creates one catalogue entry with emphasis off. The code field is not set here, so it stays
     * null unless setCptCode is called.
     */
    private static PainProcedure procedure(String name, PainProcedureRisk risk) {
        PainProcedure result = new PainProcedure();

        result.setEmphasize(false);
        result.setName(name);
        result.setRisk(risk);

        return result;
    }

    static ArrayList<PainProcedure> getProcedures() {
        // Guard so the list is filled only once; later calls go straight to the sort and get the
        // same list object.
        if (procedures == null) {
            procedures = new ArrayList<>();

            // High-tier entries, eight in all.
            procedures.add(procedure("Spinal cord stimulator (SCS) Trial", PainProcedureRisk.High));
            procedures.add(procedure("Spinal cord stimulator (SCS) Implant", PainProcedureRisk.High));
            procedures.add(procedure("Intrathecal catheter and pump implant", PainProcedureRisk.High));
            procedures.add(procedure("Vertebroplasty", PainProcedureRisk.High));
            procedures.add(procedure("Kyphoplasty", PainProcedureRisk.High));
            procedures.add(procedure("Vertebral augmentation", PainProcedureRisk.High));
            procedures.add(procedure("Epidural decompression", PainProcedureRisk.High));
            procedures.add(procedure("Epiduroscopy", PainProcedureRisk.High));

            // Intermediate-tier entries, twenty-eight in all, grouped by procedure family and
            // spinal level.
            procedures.add(procedure("Interlaminar Epidural Steroid Injection (ESI), Cervical", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Interlaminar Epidural Steroid Injection (ESI), Thoracic", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Interlaminar Epidural Steroid Injection (ESI), Lumbar", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Interlaminar Epidural Steroid Injection (ESI), Sacral", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Transforaminal Epidural Steroid Injection (ESI), Cervical", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Transforaminal Epidural Steroid Injection (ESI), Thoracic", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Transforaminal Epidural Steroid Injection (ESI), Lumbar", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Transforaminal Epidural Steroid Injection (ESI), Sacral", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Facet Medial Branch Nerve Block (MBNB), Cervical", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Facet Medial Branch Nerve Block (MBNB), Thoracic", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Facet Medial Branch Nerve Block (MBNB), Lumbar", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Facet Radiofrequency Ablation (RFA), Cervical", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Facet Radiofrequency Ablation (RFA), Thoracic", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Facet Radiofrequency Ablation (RFA), Lumbar", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Intradiscal procedures, Cervical", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Intradiscal procedures, Thoracic", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Intradiscal procedures, Lumbar", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Sympathetic Block, Stellate", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Sympathetic Block, Thoracic", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Sympathetic Block, Splanchnic", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Sympathetic Block, Celiac", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Sympathetic Block, Lumbar", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Sympathetic Block, Hypogastric", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Peripheral Nerve Stimulation Trial", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Peripheral Nerve Stimulation Implant", PainProcedureRisk.Intermediate));
            procedures.add(procedure("Pocket Revision", PainProcedureRisk.Intermediate));
            procedures.add(procedure("IPG Replacement", PainProcedureRisk.Intermediate));
            procedures.add(procedure("ITP Replacement", PainProcedureRisk.Intermediate));

            // Low-tier entries, seven in all.
            procedures.add(procedure("Peripheral Nerve Blocks", PainProcedureRisk.Low));
            procedures.add(procedure("Peripheral Joint Injections", PainProcedureRisk.Low));
            procedures.add(procedure("Musculoskeletal Injections", PainProcedureRisk.Low));
            procedures.add(procedure("Trigger Point Injections", PainProcedureRisk.Low));
            procedures.add(procedure("Piriformis Injections", PainProcedureRisk.Low));
            procedures.add(procedure("Sacroiliac Joint Injections", PainProcedureRisk.Low));
            procedures.add(procedure("Sacral Lateral Branch Blocks", PainProcedureRisk.Low));
        }

        // Sorting runs on every call, not only after filling. Names compare case-sensitively, so
        // "IPG Replacement" sorts before "Interlaminar ..." because 'P' precedes 'n', and
        // "Intradiscal" precedes "Intrathecal" at 'd' versus 't'.
        Collections.sort(procedures, new PainProcedureComparator());

        return procedures;
    }
}
