/*
 * index is the ordinal, so ENC0 to ENC7 give 0 to 7.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * The encoders of a controller.
 */
public enum EncoderName {
    ENC0, ENC1, ENC2, ENC3, ENC4, ENC5, ENC6, ENC7;

    public int index() {
        return ordinal();
    }
}
