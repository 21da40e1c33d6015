/*
 * AcrComm sends name() unchanged, for example ?SV0, at the chosen program's level.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local single-precision variables. The constant names are the controller's own.
 */
public enum LocalSingle {
    SV0, SV1, SV2, SV3, SV4, SV5, SV6, SV7
}
