/*
 * index is the ordinal, 0 to 3, and offsets the connection parameters.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * The communication connections of a controller.
 */
public enum ConnectionName {
    CONNECTION0, CONNECTION1, CONNECTION2, CONNECTION3;

    public int index() {
        return ordinal();
    }
}
