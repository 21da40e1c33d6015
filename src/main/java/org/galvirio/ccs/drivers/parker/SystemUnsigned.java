/*
 * reference is P followed by the fixed number, so USER_FLAGS gives P4100, and its value is read
 * through Long.parseLong.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * System parameters holding unsigned 32-bit values.
 */
public enum SystemUnsigned {
    INPUTS(4096), OUTPUTS(4097), USER_FLAGS(4100);

    private final int number;

    SystemUnsigned(final int number) {
        this.number = number;
    }

    public String reference() {
        return "P" + number;
    }
}
