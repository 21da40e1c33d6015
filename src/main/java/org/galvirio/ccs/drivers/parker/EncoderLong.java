/*
 * reference adds 16 per encoder index; POSITION on ENC2 gives 6144 + 32, so P6176.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Encoder parameters holding signed 32-bit values, in a block of 16 per encoder.
 */
public enum EncoderLong {
    POSITION(6144), CAPTURE(6145);

    private final int number;

    EncoderLong(final int number) {
        this.number = number;
    }

    public String reference(final EncoderName encoder) {
        return "P" + (number + 16*encoder.index());
    }
}
