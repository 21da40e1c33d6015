/*
 * AcrComm sends name() unchanged, dollar sign included, with values written in double quotes.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local string variables. The constant names are the controller's own.
 */
public enum LocalString {
    $V0, $V1, $V2, $V3, $V4, $V5, $V6, $V7
}
