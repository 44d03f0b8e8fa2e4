/*
 * Orders pain procedures by name with case-sensitive string comparison; uppercase letters sort
 * first.
 */
package com.brasavex.asracoags;

import java.util.Comparator;

class PainProcedureComparator implements Comparator<PainProcedure> {
    @Override
    public int compare(PainProcedure first, PainProcedure second) {
        return first.getName().compareTo(second.getName());
    }
}
