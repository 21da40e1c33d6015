/*
 * Every public get and set builds a text reference from its enum arguments, sends it through
 * command over one socket, then parses the reply or checks it for ERROR. command writes one line
 * and reads byte by byte until the whole reply matches REPLY, so one reply must be read fully
 * before the next command is sent, and nothing here synchronizes the shared streams. Program
 * locals are reached by switching the controller to that program's level with inProgram, which
 * always sends SYS afterwards. The optional PrintStream receives only the connect message and the
 * replies of sendStr.
 */
package org.galvirio.ccs.drivers.parker;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to the ASCII command port of an ACR controller. A command is one line ended by CR;
 * the controller answers with zero or more lines ended by CR LF, then its prompt. A reply that
 * starts with ERROR makes a get or set throw an IllegalArgumentException, and an I/O error is
 * thrown as an UncheckedIOException.
 */
public class AcrComm {

    /**
     * newInstance connects to this port for every controller type.
     */
    private static final int PORT = 5002;

    /** The reply lines, if any, then the prompt of the system or of a program's level. */
    private static final Pattern REPLY = Pattern.compile("(?s)(.*)\r\n(?:SYS|P\\d\\d)>|(?:SYS|P\\d\\d)>");

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    /**
     * When empty, the connect message and the replies of sendStr are dropped.
     */
    private final Optional<PrintStream> replies;

    private AcrComm(final Socket socket, final Optional<PrintStream> replies) throws IOException {
        this.socket = socket;
        // The stream is buffered because command reads one byte per call.
        this.in = new BufferedInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.replies = replies;
    }

    public static AcrComm newInstance(final ControllerType type, final String host,
                                      final Optional<PrintStream> replies) throws IOException {
        // The Socket constructor connects at once and throws on failure, for example with
        // Connection refused, before any message is printed; the type appears only in the message.
        final AcrComm result = new AcrComm(new Socket(host, PORT), replies);
        replies.ifPresent(r -> r.println("Connected to " + type + " controller at " + host + "."));
        return result;
    }

    public void cleanup() {
        try {
            // Closing the socket also closes both streams, so any later command fails with an
            // UncheckedIOException.
            socket.close();
        } catch ( IOException exc ) {
            // Nothing more can be done with a connection that fails to close.
        }
    }

    public void sendStr(final String command) {
        final String reply = command(command);
        // Unlike get and set, the reply is not passed through checked, so an ERROR reply is
        // printed here instead of thrown, and an empty reply prints nothing.
        if ( !reply.isEmpty() ) replies.ifPresent(r -> r.println(reply));
    }

    /** Sends one command line and returns the reply lines without the prompt. */
    private String command(final String command) {
        final StringBuilder reply = new StringBuilder();
        // The matcher is bound to the builder once instead of to a new String for every byte.
        final Matcher matcher = REPLY.matcher(reply);
        boolean prompted = false;
        try {
            // ISO-8859-1 writes each char below 256 as one byte, which matches the byte-to-char
            // cast used when reading.
            out.write((command + "\r").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            while ( !prompted ) {
                final int c = in.read();
                // read keeps returning -1 after the end of the stream, so without this check the
                // loop would never end.
                if ( c<0 ) throw new EOFException("The controller closed the connection.");
                reply.append((char) c);
                // Only a '>' can end the prompt; reset lets the matcher see the grown reply.
                prompted = c=='>' && matcher.reset().matches();
            }
        } catch ( IOException exc ) {
            throw new UncheckedIOException(exc);
        }
        // A bare prompt leaves group 1 null, which becomes an empty reply; CR LF between lines of
        // a longer reply becomes a plain newline.
        final String result = matcher.group(1)==null ? "" : matcher.group(1).replace("\r\n", "\n");
        return result;
    }

    private String checked(final String reply) {
        // Only a reply beginning with ERROR counts as a failure, and the whole reply becomes the
        // exception message.
        if ( reply.startsWith("ERROR") ) throw new IllegalArgumentException(reply);
        return reply;
    }

    private String query(final String reference) {
        // Example: ?P4100 asks for the value of P4100.
        return checked(command("?" + reference));
    }

    private String assign(final String reference, final Object value) {
        // The value is sent through its toString, so 2.5 for PGAIN on AXIS3 is sent as P13072=2.5.
        return checked(command(reference + "=" + value));
    }

    private boolean getBit(final String reference) {
        // Any reply other than exactly 1 reads as false.
        return query(reference).equals("1");
    }

    private void setBit(final String reference, final boolean value) {
        // BIT8467 is set by "SET 8467" and cleared by "CLR 8467".
        checked(command((value ? "SET " : "CLR ") + reference.substring("BIT".length())));
    }

    /** Runs an access at a program's level, going back to the system level after it. */
    private <T> T inProgram(final ProgramName program, final Supplier<T> access) {
        // Example: PROG5 for PROG5. If this is refused, the access is not run and no SYS is sent.
        checked(command("PROG" + program.index()));
        try {
            return access.get();
        } finally {
            // SYS is sent even when the access throws, so later calls run at the system level
            // again; if SYS itself is refused, its exception replaces the access's exception.
            checked(command("SYS"));
        }
    }

    private String[] getArray(final ProgramName program, final String name) {
        // The array is read element by element up to the first index that the controller refuses.
        final String[] result = inProgram(program, () -> {
            final List<String> values = new ArrayList<>();
            // These replies skip checked because an ERROR reply is expected here. Example: after
            // DIM LA2(2), indexes 0 and 1 answer and index 2 is refused, which gives two values.
            String reply = command("?" + name + "(0)");
            while ( !reply.startsWith("ERROR") ) {
                values.add(reply);
                // values.size() is the next index because exactly one value is added for each
                // index that answers.
                reply = command("?" + name + "(" + values.size() + ")");
            }
            return values.toArray(new String[0]);
        });
        return result;
    }

    private void setArray(final ProgramName program, final String name, final Object[] values) {
        inProgram(program, () -> {
            for(int i=0 ; i<values.length ; i++) {
                // An ERROR reply throws from assign and leaves the earlier elements written; three
                // values for a two-element array fail on the third after two are stored.
                assign(name + "(" + i + ")", values[i]);
            }
            // Supplier requires a result, so null stands for none.
            return null;
        });
    }

    private static String quoted(final String value) {
        // Example: two words becomes "two words", and get returns that text with its quotes.
        return "\"" + value + "\"";
    }

    public long get(final SystemUnsigned param) {
        // Long covers unsigned 32-bit replies up to 4294967295, which an int cannot hold; a reply
        // that is not a number throws NumberFormatException.
        return Long.parseLong(query(param.reference()));
    }

    public void set(final SystemUnsigned param, final long value) {
        assign(param.reference(), value);
    }

    public boolean get(final SystemBit bit) {
        return getBit(bit.reference());
    }

    public void set(final SystemBit bit, final boolean value) {
        setBit(bit.reference(), value);
    }

    public long get(final MasterName master, final MasterUnsigned param) {
        return Long.parseLong(query(param.reference(master)));
    }

    public boolean get(final MasterName master, final MasterBit bit) {
        return getBit(bit.reference(master));
    }

    public void set(final MasterName master, final MasterBit bit, final boolean value) {
        setBit(bit.reference(master), value);
    }

    public long get(final EncoderName encoder, final EncoderLong param) {
        return Long.parseLong(query(param.reference(encoder)));
    }

    public void set(final EncoderName encoder, final EncoderLong param, final long value) {
        assign(param.reference(encoder), value);
    }

    public long get(final AxisName axis, final AxisUnsigned param) {
        return Long.parseLong(query(param.reference(axis)));
    }

    public long get(final AxisName axis, final AxisLong param) {
        return Long.parseLong(query(param.reference(axis)));
    }

    public void set(final AxisName axis, final AxisLong param, final long value) {
        assign(param.reference(axis), value);
    }

    public double get(final AxisName axis, final AxisSingle param) {
        return Double.parseDouble(query(param.reference(axis)));
    }

    public void set(final AxisName axis, final AxisSingle param, final double value) {
        assign(param.reference(axis), value);
    }

    public boolean get(final AxisName axis, final AxisBit bit) {
        return getBit(bit.reference(axis));
    }

    public void set(final AxisName axis, final AxisBit bit, final boolean value) {
        setBit(bit.reference(axis), value);
    }

    public long get(final ConnectionName connection, final ConnectionUnsigned param) {
        return Long.parseLong(query(param.reference(connection)));
    }

    public double get(final UserParameter param) {
        return Double.parseDouble(query(param.reference()));
    }

    public void set(final UserParameter param, final double value) {
        assign(param.reference(), value);
    }

    public long get(final ProgramName program, final LocalLong var) {
        // The local is addressed by the constant's own name, for example ?LV3, while PROGn is
        // selected.
        return Long.parseLong(inProgram(program, () -> query(var.name())));
    }

    public void set(final ProgramName program, final LocalLong var, final long value) {
        inProgram(program, () -> assign(var.name(), value));
    }

    public double get(final ProgramName program, final LocalSingle var) {
        return Double.parseDouble(inProgram(program, () -> query(var.name())));
    }

    public void set(final ProgramName program, final LocalSingle var, final double value) {
        inProgram(program, () -> assign(var.name(), value));
    }

    public double get(final ProgramName program, final LocalDouble var) {
        return Double.parseDouble(inProgram(program, () -> query(var.name())));
    }

    public void set(final ProgramName program, final LocalDouble var, final double value) {
        inProgram(program, () -> assign(var.name(), value));
    }

    public String get(final ProgramName program, final LocalString var) {
        // The reply is returned unparsed, so a string comes back with the quotes it was stored
        // with.
        return inProgram(program, () -> query(var.name()));
    }

    public void set(final ProgramName program, final LocalString var, final String value) {
        inProgram(program, () -> assign(var.name(), quoted(value)));
    }

    public long[] get(final ProgramName program, final LocalLongArray var) {
        // Each element's text is parsed; the array is empty when index 0 is already refused.
        return Arrays.stream(getArray(program, var.name())).mapToLong(Long::parseLong).toArray();
    }

    public void set(final ProgramName program, final LocalLongArray var, final long[] value) {
        // Boxing lets one setArray serve every element type, and each element is written through
        // its toString.
        setArray(program, var.name(), Arrays.stream(value).boxed().toArray());
    }

    public double[] get(final ProgramName program, final LocalSingleArray var) {
        return Arrays.stream(getArray(program, var.name())).mapToDouble(Double::parseDouble).toArray();
    }

    public void set(final ProgramName program, final LocalSingleArray var, final double[] value) {
        setArray(program, var.name(), Arrays.stream(value).boxed().toArray());
    }

    public double[] get(final ProgramName program, final LocalDoubleArray var) {
        return Arrays.stream(getArray(program, var.name())).mapToDouble(Double::parseDouble).toArray();
    }

    public void set(final ProgramName program, final LocalDoubleArray var, final double[] value) {
        setArray(program, var.name(), Arrays.stream(value).boxed().toArray());
    }

    public String[] get(final ProgramName program, final LocalStringArray var) {
        return getArray(program, var.name());
    }

    public void set(final ProgramName program, final LocalStringArray var, final String[] value) {
        setArray(program, var.name(), Arrays.stream(value).map(AcrComm::quoted).toArray());
    }
}
