/*
 * The step is one per master index; FLAGS on MASTER3 gives 4112 + 3, so P4115, read through
 * Long.parseLong.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Master parameters holding unsigned 32-bit values, one per master.
 */
public enum MasterUnsigned {
    FLAGS(4112);

    private final int number;

    MasterUnsigned(final int number) {
        this.number = number;
    }

    public String reference(final MasterName master) {
        return "P" + (number + 1*master.index());
    }
}
