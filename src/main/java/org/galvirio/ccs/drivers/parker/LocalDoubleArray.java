/*
 * AcrComm sends name() with an element index, for example ?DA1(0), at the program's level.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * A program's local double-precision arrays. The constant names are the controller's own.
 */
public enum LocalDoubleArray {
    DA0, DA1, DA2, DA3, DA4, DA5, DA6, DA7
}
