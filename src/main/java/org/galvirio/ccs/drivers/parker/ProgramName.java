/*
 * index is the ordinal, 0 to 15, and AcrComm sends it as PROG0 to PROG15 to switch levels.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * The programs of a controller, each with its own local variables.
 */
public enum ProgramName {
    PROG0, PROG1, PROG2, PROG3, PROG4, PROG5, PROG6, PROG7, PROG8, PROG9, PROG10, PROG11, PROG12, PROG13, PROG14, PROG15;

    public int index() {
        return ordinal();
    }
}
