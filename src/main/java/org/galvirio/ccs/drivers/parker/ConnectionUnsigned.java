/*
 * reference adds 16 per connection index; STATUS on CONNECTION2 gives 7936 + 32, so P7968.
 */
package org.galvirio.ccs.drivers.parker;

/**
 * Connection parameters holding unsigned 32-bit values, in a block of 16 per connection.
 */
public enum ConnectionUnsigned {
    STATUS(7936), RECEIVED(7937), SENT(7938);

    private final int number;

    ConnectionUnsigned(final int number) {
        this.number = number;
    }

    public String reference(final ConnectionName connection) {
        return "P" + (number + 16*connection.index());
    }
}
