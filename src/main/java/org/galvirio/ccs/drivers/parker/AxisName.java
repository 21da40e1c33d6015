/*
 * index is the ordinal, so AXIS0 to AXIS7 give 0 to 7.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * The axes of a controller.
 */
public enum AxisName {
    AXIS0, AXIS1, AXIS2, AXIS3, AXIS4, AXIS5, AXIS6, AXIS7;

    public int index() {
        return ordinal();
    }
}
