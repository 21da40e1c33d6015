/*
 * AcrComm sends name() unchanged, for example ?DV3, at the chosen program's level.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local double-precision variables. The constant names are the controller's own.
 */
public enum LocalDouble {
    DV0, DV1, DV2, DV3, DV4, DV5, DV6, DV7
}
