/*
 * AcrComm sends name() with an element index, and each element value is written in double quotes.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local string arrays. The constant names are the controller's own.
 */
public enum LocalStringArray {
    $A0, $A1, $A2, $A3, $A4, $A5, $A6, $A7
}
