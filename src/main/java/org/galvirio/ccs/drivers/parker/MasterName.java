/*
 * index is the ordinal, 0 to 7, and offsets the master flags and parameters.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * The masters of a controller.
 */
public enum MasterName {
    MASTER0, MASTER1, MASTER2, MASTER3, MASTER4, MASTER5, MASTER6, MASTER7;

    public int index() {
        return ordinal();
    }
}
