/*
 * AcrComm sends name() with an element index, for example LA2(1)=2, at the program's level.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local 32-bit integer arrays. The constant names are the controller's own.
 */
public enum LocalLongArray {
    LA0, LA1, LA2, LA3, LA4, LA5, LA6, LA7
}
