/*
 * reference adds 256 per axis index and puts P in front; ACTUAL_POSITION on AXIS3 gives 12290 +
 * 768, so P13058.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Axis parameters holding signed 32-bit values, in a block of 256 per axis.
 */
public enum AxisLong {
    CURRENT_POSITION(12288), TARGET_POSITION(12289), ACTUAL_POSITION(12290),
    FOLLOWING_ERROR(12291);

    private final int number;

    AxisLong(final int number) {
        this.number = number;
    }

    public String reference(final AxisName axis) {
        return "P" + (number + 256*axis.index());
    }
}
