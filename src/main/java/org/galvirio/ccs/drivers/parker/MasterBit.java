/*
 * reference adds 32 per master index; STOP_ALL_MOVES on MASTER5 gives 523 + 160, so BIT683.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Master flags, in a block of 32 per master.
 */
public enum MasterBit {
    KILL_ALL_MOVES(522), STOP_ALL_MOVES(523);

    private final int number;

    MasterBit(final int number) {
        this.number = number;
    }

    public String reference(final MasterName master) {
        return "BIT" + (number + 32*master.index());
    }
}
