/*
 * The step is one per axis index; FLAGS on AXIS2 gives 4360 + 2, so P4362.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Axis parameters holding unsigned 32-bit values, one per axis.
 */
public enum AxisUnsigned {
    FLAGS(4360);

    private final int number;

    AxisUnsigned(final int number) {
        this.number = number;
    }

    public String reference(final AxisName axis) {
        return "P" + (number + 1*axis.index());
    }
}
