/*
 * reference is BIT followed by the number with no offset, so OUTPUT_32 gives BIT32.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * System flags.
 */
public enum SystemBit {
    OUTPUT_32(32), OUTPUT_33(33), USER_FLAG_128(128);

    private final int number;

    SystemBit(final int number) {
        this.number = number;
    }

    public String reference() {
        return "BIT" + number;
    }
}
