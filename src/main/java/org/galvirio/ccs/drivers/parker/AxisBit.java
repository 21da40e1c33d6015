/*
 * reference adds 32 per axis index to the flag number; DRIVE_ENABLE on AXIS3 gives 8465 + 96, so
 * BIT8561.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Axis flags, in a block of 32 per axis.
 */
public enum AxisBit {
    DRIVE_ENABLE(8465), KILL_ALL_MOTION(8467), DISABLE_DRIVE_ON_KILL(8471);

    private final int number;

    AxisBit(final int number) {
        this.number = number;
    }

    public String reference(final AxisName axis) {
        return "BIT" + (number + 32*axis.index());
    }
}
