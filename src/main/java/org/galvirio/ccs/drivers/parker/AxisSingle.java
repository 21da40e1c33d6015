/*
 * The offset is 256 per axis index; PGAIN on AXIS3 gives 12304 + 768, so P13072, read through
 * Double.parseDouble.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Axis parameters holding single-precision values, in the axis' block of 256.
 */
public enum AxisSingle {
    PGAIN(12304), IGAIN(12305), DGAIN(12306);

    private final int number;

    AxisSingle(final int number) {
        this.number = number;
    }

    public String reference(final AxisName axis) {
        return "P" + (number + 256*axis.index());
    }
}
