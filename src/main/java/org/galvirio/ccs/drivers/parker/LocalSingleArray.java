/*
 * AcrComm sends name() with an element index, for example ?SA0(0), at the program's level.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local single-precision arrays. The constant names are the controller's own.
 */
public enum LocalSingleArray {
    SA0, SA1, SA2, SA3, SA4, SA5, SA6, SA7
}
