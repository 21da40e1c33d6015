/*
 * Each constant carries its own number, so USER6 gives P6; values are written through toString and
 * read through Double.parseDouble.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * The user parameters P0 to P7, holding double-precision values.
 */
public enum UserParameter {
    USER0(0), USER1(1), USER2(2), USER3(3), USER4(4), USER5(5), USER6(6), USER7(7);

    private final int number;

    UserParameter(final int number) {
        this.number = number;
    }

    public String reference() {
        return "P" + number;
    }
}
