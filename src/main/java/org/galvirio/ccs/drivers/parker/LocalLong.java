/*
 * AcrComm sends name() unchanged, for example LV3=7, at the chosen program's level.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local 32-bit integer variables. The constant names are the controller's own.
 */
public enum LocalLong {
    LV0, LV1, LV2, LV3, LV4, LV5, LV6, LV7
}
