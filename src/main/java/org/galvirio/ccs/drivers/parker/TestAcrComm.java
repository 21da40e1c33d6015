/*
 * Interactive shell for exercising an ACR motion-controller driver: main hands an instance to
 * CommandShell, whose annotated command methods open one connection and then read, write or send
 * raw commands through it. All commands share the single connection slot acr[0], and every command
 * except open and close first checks that slot and refuses to run until open has filled it. Reads
 * walk the driver's enum constants and print one formatted line per value. Writes take typed user
 * text, look up a per-parameter lambda in unmodifiable maps built by static initializers, decode
 * and range-check the text, and call the driver only when every value decodes.
 */
package org.galvirio.ccs.drivers.parker;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.galvirio.ccs.command.CommandShell;
import org.galvirio.ccs.command.annotations.Argument;
import org.galvirio.ccs.command.annotations.Command;

/*
 * Simple command-line access for testing the basic driver functionality.
 * It also serves as an example of how to use the library.
 */
public class TestAcrComm {

    /**
     * One-element holder for the current connection, null when none is open; the static lambdas in
     * the setter and getter maps read acr[0] when they run, not when they are built, so they
     * always use whichever connection open installed last.
     */
    private static final AcrComm[] acr = {null};

    /**
     * The shell drives everything from here on; no connection exists until the user runs open.
     */
    public static void main(final String[] args) throws IOException {
        new CommandShell(new TestAcrComm()).run();
    }

    /**
     * Replaces any existing connection rather than keeping two. If newInstance throws after the
     * old one was closed, acr[0] stays null, so later commands report that open is needed instead
     * of using a stale driver.
     */
    @Command(name = "open", description = "Open connections to the controller.")
    public void open_command(
            @Argument(name = "controllerType", description = "The type of ACR controller.") final ControllerType ctrlType,
            @Argument(name = "controllerHostname", description = "The hostname or dotted IP address of the controller.") final String controllerHost
    )
            throws Exception {
        // Going through close_command releases the old driver with cleanup and clears the slot
        // before the new instance is made.
        if ( acr[0]!=null ) {
            System.out.println("Closing the active connection.");
            close_command();
        }
        // System.out is handed to the driver wrapped as an Optional output stream.
        acr[0] = AcrComm.newInstance(ctrlType, controllerHost, Optional.of(System.out));
    }

    /**
     * Safe to repeat: with no open connection it does nothing, and after cleanup the slot is
     * cleared so a second close does not clean up twice.
     */
    @Command(name = "close", description = "Close the current connection, if any, to the controller.")
    public void close_command() {
        if ( acr[0]!=null ) {
            acr[0].cleanup();
            acr[0]=null;
        }
    }

    /**
     * Runs the full dump in showGlobals, which reads every master, encoder, axis and connection in
     * turn.
     */
    @Command(name = "showGlobals", description = "Show all the global parameters and flags supported by the Parker driver.")
    public void showGlobals_command() {
        // The same guard opens every command below; it prints a hint and returns before any driver
        // call, so a missing connection never reaches acr[0].get or set.
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        showGlobals();
    }

    /**
     * Prints the system unsigned values first and then the system bits.
     */
    @Command(name = "showSystem", description = "Show all system-level parameters supported by the Parker driver.")
    public void showSystem_command() {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        showSystem();
    }

    /**
     * The number is an index into MasterName.values(), not a controller address.
     */
    @Command(name = "showMaster", description = "Show the master-level parameters for a given master.")
    public void showMaster_command(
            @Argument(name = "masterNumber", description = "The master's index number.") final int masterNum
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        // convertMasterNumber prints its own error and returns null for an out-of-range index, so
        // nothing is shown in that case.
        final MasterName master = convertMasterNumber(masterNum);
        if ( master!=null ) showMaster(master);
    }

    /**
     * The encoder number is validated the same way, as an index into EncoderName.values().
     */
    @Command(name = "showEncoder", description = "Show the encoder-level parameters for a given encoder.")
    public void showEncoder_command(
            @Argument(name = "encoderNumber", description = "The encoder's index number.") final int encoderNum
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final EncoderName encoder = convertEncoderNumber(encoderNum);
        if ( encoder!=null ) showEncoder(encoder);
    }

    /**
     * Shows all four axis value kinds for one axis, in the order unsigned, long, single, bit.
     */
    @Command(name = "showAxis", description = "Show the axis-level parameters for a given axis.")
    public void showAxis_command(
            @Argument(name = "axisNumber", description = "The axis' index number.") final int axisNum
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final AxisName axis = convertAxisNumber(axisNum);
        if ( axis!=null ) showAxis(axis);
    }

    /**
     * Index into ConnectionName.values(); out of range prints the allowed span and shows nothing.
     */
    @Command(name = "showConnection", description = "Show the connection-level parameters for a given connection.")
    public void showConnection_command(
            @Argument(name = "connectionNumber", description = "The connection's index number.") final int connectionNum
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final ConnectionName connection = convertConnectionNumber(connectionNum);
        if ( connection!=null ) showConnection(connection);
    }

    /**
     * User parameters take no index here; every one of them is printed.
     */
    @Command(name = "showUser", description = "Show all user parameters.")
    public void showUser_command() {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        showUser();
    }

    /**
     * Reads one named local variable of one program; the variable name is matched
     * case-insensitively against the getter map keys.
     */
    @Command(name = "showProgram", description = "Show a local variable of a program.")
    public void showProgram_command(
            @Argument(name = "programNumber", description = "The program's index number.") final int programNum,
            @Argument(name = "varName", description = "The name of the variable, for example LV0, SA1, etc.") final String varName
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        // The program number and the variable name are both looked up before the check, so a bad
        // number and a bad name each print their own message in the same call.
        final ProgramName program = convertProgramNumber(programNum);
        final Consumer<ProgramName> getter = programGetter(varName);
        if ( program!=null && getter!=null ) getter.accept(program);
    }

    /**
     * Sets one system unsigned value or system bit by constant name; the value text is decoded by
     * the chosen setter, not here.
     */
    @Command(name = "setSystem", description = "Set a system parameter/flag.")
    public void setSystem_command(
            @Argument(name = "paramName", description = "The name of the system parameter/flag to set.") final String paramName,
            @Argument(name = "newValue", description = "The new value for the parameter/flag.") final String newValue
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        // systemSetter returns null and prints a message for an unknown name, so an unknown name
        // writes nothing.
        final Consumer<String> setter = systemSetter(paramName);
        if ( setter!=null ) setter.accept(newValue);
    }

    /**
     * Only master bits appear in MASTER_SETTERS, so only those can be set here; newValue must be
     * true or false in any case.
     */
    @Command(name = "setMaster", description = "Set a master parameter/flag.")
    public void setMaster_command(
            @Argument(name = "masterNumber", description = "The index number of the target master.") final int masterNum,
            @Argument(name = "paramName", description = "The name of the master parameter/flag to set.") final String paramName,
            @Argument(name = "newValue", description = "The new value for the parameter/flag.") final String newValue
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final MasterName master = convertMasterNumber(masterNum);
        // Both the master index and the parameter name must resolve before anything is written;
        // either failure alone leaves the controller untouched.
        final BiConsumer<MasterName,String> setter = masterSetter(paramName);
        if ( master!=null && setter!=null ) setter.accept(master, newValue);
    }

    /**
     * Only encoder long values are settable, and each must fit a signed 32-bit int.
     */
    @Command(name = "setEncoder", description = "Set an encoder parameter.")
    public void setEncoder_command(
            @Argument(name = "encoderNumber", description = "The index number of the target encoder.") final int encoderNum,
            @Argument(name = "paramName", description = "The name of the encoder parameter to set.") final String paramName,
            @Argument(name = "newValue", description = "The new value for the parameter.") final String newValue
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final EncoderName encoder = convertEncoderNumber(encoderNum);
        final BiConsumer<EncoderName,String> setter = encoderSetter(paramName);
        if ( encoder!=null && setter!=null ) setter.accept(encoder, newValue);
    }

    /**
     * Axis singles, longs and bits share one name map, so a single paramName selects both the
     * value kind and how the text is decoded.
     */
    @Command(name = "setAxis", description = "Set an axis parameter/flag.")
    public void setAxis_command(
            @Argument(name = "axisNumber", description = "The index number of the target axis.") final int axisNum,
            @Argument(name = "paramName", description = "The name of the axis parameter/flag to set.") final String paramName,
            @Argument(name = "newValue", description = "The new value for the parameter/flag.") final String newValue
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final AxisName axis = convertAxisNumber(axisNum);
        // The setter itself decodes newValue; an axis single takes a decimal such as 2.5, an axis
        // long an integer, an axis bit true or false.
        final BiConsumer<AxisName,String> setter = axisSetter(paramName);
        if ( axis!=null && setter!=null ) setter.accept(axis, newValue);
    }

    /**
     * User parameters are written as floating-point values decoded from a single string.
     */
    @Command(name = "setUser", description = "Set a user parameter.")
    public void setUser_command(
            @Argument(name = "userNumber", description = "The index of the user parameter to set.") final int userNum,
            @Argument(name = "newValue", description = "The new value of the parameter.") final String newValue
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final UserParameter user = convertUserNumber(userNum);
        // decodeSingles returns an empty array when the text is not a number, so for example "abc"
        // gives length 0 and no write, while "1e3" gives [1000.0].
        final double[] decoded = decodeSingles(newValue);
        if ( user!=null && decoded.length==1 ) acr[0].set(user, decoded[0]);
    }

    /**
     * newValue is varargs, so scalars take one word and arrays take as many words as elements
     * supplied.
     */
    @Command(name = "setProgram", description = "Set a local variable in a program.")
    public void setProgram_command(
            @Argument(name = "programNumber", description = "The index number of the target program.") final int programNum,
            @Argument(name = "varName", description = "The name of the local variable to set.") final String varName,
            @Argument(name = "newValues", description = "At least one new value, up to as many as the variable can hold.") final String... newValue
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        final ProgramName program = convertProgramNumber(programNum);
        // programSetter also returns null when no values were given, so each setter below can rely
        // on newValue having at least one element.
        final BiConsumer<ProgramName,String[]> setter = programSetter(varName,newValue);
        if ( program!=null && setter!=null ) setter.accept(program, newValue);
    }

    /**
     * Passes the words straight through as one AcroBasic line, with no parsing or checking here.
     */
    @Command(name = "send", description = "Send AcroBasic commands to the controller and display the reply.")
    public void send_command(
            @Argument(name = "words", description = "Words to send to the controller separated by blanks.") final String... word
    ) {
        if ( acr[0]==null ) {
            System.out.println("Use the 'open' command first!");
            return;
        }
        // Words are rejoined with single spaces, so "A", "B" becomes "A B"; any extra spacing the
        // shell split away is not kept.
        final String command = Arrays.stream(word).collect(Collectors.joining(" "));
        acr[0].sendStr(command);
    }

    /**
     * Prints one section header, then every instance of each group in enum order; it does one
     * driver read per printed value, so the dump costs as many reads as there are lines.
     */
    private void showGlobals() {
        System.out.println("\nsection: System parameters and bits");
        showSystem();
        System.out.println("\nsection: Master parameters and bits");
        for(MasterName m : MasterName.values()) {
            showMaster(m);
        }
        System.out.println("\nsection: Encoder parameters and bits");
        for(EncoderName e : EncoderName.values()) {
            showEncoder(e);
        }
        System.out.println("\nsection: Axis parameters and bits");
        for(AxisName a : AxisName.values()) {
            showAxis(a);
        }
        System.out.println("\nsection: Connection parameters");
        for(ConnectionName c : ConnectionName.values()) {
            showConnection(c);
        }
        System.out.println("\nsection: User parameters");
        showUser();
    }
    
    /**
     * Each line has the reference right-aligned in 10 columns, the value in 20, then the enum
     * constant name.
     */
    private void showSystem() {
        for(SystemUnsigned x : SystemUnsigned.values()) {
            // %20d prints the unsigned value as a decimal number; bits below use %20b and print
            // true or false.
            System.out.println(String.format("value: %10s %20d %s",
                                             x.reference(), acr[0].get(x), x.name()));
        }
        for(SystemBit x : SystemBit.values()) {
            System.out.println(String.format("value: %10s %20b %s",
                                             x.reference(), acr[0].get(x), x.name()));
        }
    }

    /**
     * Every master uses the same list of MasterUnsigned and MasterBit constants; reference(master)
     * builds the per-master reference from that index.
     */
    private void showMaster(final MasterName master) {
        System.out.println("master: " + master.index());
        for(MasterUnsigned x : MasterUnsigned.values()) {
            System.out.println(String.format("value: %10s %20d %s",
                                             x.reference(master), acr[0].get(master, x), x.name()));
        }
        for(MasterBit x : MasterBit.values()) {
            System.out.println(String.format("value: %10s %20b %s",
                                             x.reference(master), acr[0].get(master, x), x.name()));
        }
    }

    /**
     * Encoders have only long values, printed as decimal integers.
     */
    private void showEncoder(final EncoderName encoder) {
        System.out.println("encoder: " + encoder.index());
        for(EncoderLong x : EncoderLong.values()) {
            System.out.println(String.format("value: %10s %20d %s",
                                             x.reference(encoder), acr[0].get(encoder, x), x.name()));
        }
    }

    /**
     * Prints the axis index, then its values grouped by kind, each group in its enum's declared
     * order.
     */
    private void showAxis(final AxisName axis) {
        System.out.println("axis: " + axis.index());
        for(AxisUnsigned x : AxisUnsigned.values()) {
            System.out.println(String.format("value: %10s %20d %s",
                                             x.reference(axis), acr[0].get(axis, x), x.name()));
        }
        for(AxisLong x : AxisLong.values()) {
            System.out.println(String.format("value: %10s %20d %s",
                                             x.reference(axis), acr[0].get(axis, x), x.name()));
        }
        for(AxisSingle x : AxisSingle.values()) {
            // %20e shows singles in scientific notation, so 1.5 prints as 1.500000e+00.
            System.out.println(String.format("value: %10s %20e %s",
                                             x.reference(axis), acr[0].get(axis, x), x.name()));
        }
        for(AxisBit x : AxisBit.values()) {
            System.out.println(String.format("value: %10s %20b %s",
                                             x.reference(axis), acr[0].get(axis, x), x.name()));
        }
    }

    /**
     * Connections have only unsigned values, printed with %20d.
     */
    private void showConnection(final ConnectionName conn) {
        System.out.println("connection: " + conn.index());
        for(ConnectionUnsigned x : ConnectionUnsigned.values()) {
            System.out.println(String.format("value: %10s %20d %s",
                                             x.reference(conn), acr[0].get(conn, x), x.name()));
        }
    }

    /**
     * User parameters are floating point and use the same %20e layout as axis singles.
     */
    private void showUser() {
        for(UserParameter user : UserParameter.values()) {
            System.out.println(String.format("value: %10s %20e %s",
                                             user.reference(), acr[0].get(user), user.name()));
        }
    }
    
    /**
     * Cached once so each index lookup does not make a fresh values() array; the array order
     * defines which number picks which master.
     */
    private static final MasterName[] MASTER_NAMES = MasterName.values();
    
    /**
     * Maps a zero-based user index to a master, printing the valid span and returning null when
     * out of range; callers must check for null.
     */
    private MasterName convertMasterNumber(final int masterNum) {
        MasterName result = null;
        // The bound is exclusive, so an index equal to the array length is rejected, as is any
        // negative index.
        if ( masterNum<0 | masterNum>=MASTER_NAMES.length ) {
            System.out.println("Invalid master number. Use 0-"+(MASTER_NAMES.length-1)+".");
        } else {
            result = MASTER_NAMES[masterNum];
        }
        return result;
    }

    /**
     * Cached EncoderName.values(); its order gives the meaning of encoder numbers.
     */
    private static final EncoderName[] ENCODER_NAMES = EncoderName.values();
    
    private EncoderName convertEncoderNumber(final int encoderNum) {
        EncoderName result = null;
        if ( encoderNum<0 | encoderNum>=ENCODER_NAMES.length ) {
            System.out.println("Invalid encoder number. Use 0-"+(ENCODER_NAMES.length-1)+".");
        } else {
            result = ENCODER_NAMES[encoderNum];
        }
        return result;
    }

    /**
     * Cached AxisName.values(); index 0 is the first declared axis.
     */
    private static final AxisName[] AXIS_NAMES = AxisName.values();

    private AxisName convertAxisNumber(final int axisNum) {
        AxisName result = null;
        if ( axisNum<0 | axisNum>=AXIS_NAMES.length ) {
            System.out.println("Invalid axis number. Use 0-"+(AXIS_NAMES.length-1)+".");
        } else {
            result = AXIS_NAMES[axisNum];
        }
        return result;
    }

    /**
     * Cached ConnectionName.values(), used only for index validation and lookup.
     */
    private static final ConnectionName[] CONNECTION_NAMES = ConnectionName.values();

    private ConnectionName convertConnectionNumber(final int connectionNum) {
        ConnectionName result = null;
        if ( connectionNum<0 | connectionNum>=CONNECTION_NAMES.length ) {
            System.out.println("Invalid connection number. Use 0-"+(CONNECTION_NAMES.length-1)+".");
        } else {
            result = CONNECTION_NAMES[connectionNum];
        }
        return result;
    }

    /**
     * Cached ProgramName.values(); program numbers from the shell index this array.
     */
    private static final ProgramName[] PROGRAM_NAMES = ProgramName.values();

    private ProgramName convertProgramNumber(final int programNum) {
        ProgramName result = null;
        if ( programNum<0 | programNum>=PROGRAM_NAMES.length ) {
            System.out.println("Invalid program number. Use 0-"+(PROGRAM_NAMES.length-1)+".");
        } else {
            result = PROGRAM_NAMES[programNum];
        }
        return result;
    }
    
    /**
     * Backs convertUserNumber the same way the other cached arrays back their converters.
     */
    private static final UserParameter[] USER_PARAMETERS = UserParameter.values();
    
    /**
     * Name-to-action maps keyed by enum constant name; lookups upper-case the user's text first,
     * so "lv0" and "LV0" find the same key. Each is filled in one static block below and then
     * wrapped unmodifiable.
     */
    private static final Map<String, BiConsumer<AxisName,String>> AXIS_SETTERS;
    private static final Map<String, BiConsumer<MasterName,String>> MASTER_SETTERS;
    private static final Map<String, BiConsumer<EncoderName,String>> ENCODER_SETTERS;
    private static final Map<String, Consumer<String>> SYSTEM_SETTERS;
    private static final Map<String, Consumer<ProgramName>> PROGRAM_GETTERS;
    private static final Map<String, BiConsumer<ProgramName,String[]>> PROGRAM_SETTERS;
    
    static {
        // Axis singles, longs and bits go into one HashMap; if two of these enums share a constant
        // name, the entry from the later loop replaces the earlier one.
        Map<String, BiConsumer<AxisName,String>> setters = new HashMap<>();
        // Each lambda captures its own constant p, so one map entry always writes that one
        // parameter.
        for(AxisSingle p : AxisSingle.values()) {
            setters.put(p.name(), (axis,val) -> {
                final double[] decoded = decodeSingles(val);
                if ( decoded.length==1 ) acr[0].set(axis, p, decoded[0]);
            });
        }
        // decodeLongs rejects anything outside the signed 32-bit range, so "2147483648" prints a
        // message and writes nothing.
        for(AxisLong p : AxisLong.values()) {
            setters.put(p.name(), (axis,val) -> {
                final long[] decoded = decodeLongs(val);
                if ( decoded.length==1 ) acr[0].set(axis, p, decoded[0]);
            });
        }
        // Bits accept only true or false, not 1 or 0.
        for(AxisBit b : AxisBit.values()) {
            setters.put(b.name(), (axis,val) -> {
                // decodeBit returns null for anything but true or false, and then nothing is written.
                final Boolean decoded = decodeBit(val);
                if ( decoded!=null ) acr[0].set(axis, b, decoded);
            });
        }
        // Wrapping makes the shared static map read-only after class initialisation.
        AXIS_SETTERS = Collections.unmodifiableMap(setters);
    }
    
    static {
        // Only MasterBit constants are registered, so master unsigned values can be shown but not
        // set through setMaster.
        Map<String, BiConsumer<MasterName,String>> setters = new HashMap<>();
        for(MasterBit b : MasterBit.values()) {
            setters.put(b.name(), (master,val) -> {
                final Boolean decoded = decodeBit(val);
                if ( decoded!=null ) acr[0].set(master, b, decoded);
            });
        }
        MASTER_SETTERS = Collections.unmodifiableMap(setters);
    }
    
    static {
        // Encoder values go through decodeLongs, the same signed 32-bit limit as axis longs.
        Map<String, BiConsumer<EncoderName,String>> setters = new HashMap<>();
        for(EncoderLong p : EncoderLong.values()) {
            setters.put(p.name(), (encoder,val) -> {
                final long[] decoded = decodeLongs(val);
                if ( decoded.length==1 ) acr[0].set(encoder, p, decoded[0]);
            });
        }
        ENCODER_SETTERS = Collections.unmodifiableMap(setters);
    }
    
    static {
        // System unsigned values and bits share one map keyed by constant name.
        Map<String, Consumer<String>> setters = new HashMap<>();
        for(SystemUnsigned p : SystemUnsigned.values()) {
            setters.put(p.name(), val -> {
                // decodeUnsigneds accepts 0 to 4294967295; "-1" or "4294967296" print a message
                // and give an empty array, so nothing is written.
                final long[] decoded = decodeUnsigneds(val);
                if ( decoded.length==1 ) acr[0].set(p, decoded[0]);
            });
        }
        for(SystemBit b : SystemBit.values()) {
            setters.put(b.name(), val -> {
                final Boolean decoded = decodeBit(val);
                if ( decoded!=null ) acr[0].set(b, decoded);
            });
        }
        SYSTEM_SETTERS = Collections.unmodifiableMap(setters);
    }
    
    static {
        // Each getter reads one local variable of the given program and prints it in a format
        // chosen by its type.
        Map<String, Consumer<ProgramName>> getters = new HashMap<>();
        
        for(LocalLong var : LocalLong.values()) {
            // Longs print with println's default decimal form, with no padding or index.
            getters.put(var.name(), program -> System.out.println(acr[0].get(program,var)));
        }
        
        for(LocalSingle var : LocalSingle.values()) {
            // %.6g keeps six significant digits, so 1.5 prints as 1.50000; doubles below use 12.
            getters.put(var.name(), program -> System.out.println(String.format("%.6g", acr[0].get(program,var))));
        }
        
        for(LocalDouble var : LocalDouble.values()) {
            getters.put(var.name(), program -> System.out.println(String.format("%.12g", acr[0].get(program, var))));
        }
        
        for(LocalString var : LocalString.values()) {
            // Strings are printed inside double quotes so leading or trailing spaces stay visible.
            getters.put(var.name(), program -> System.out.format("\"%s\"%n", acr[0].get(program,var)));
        }
        
        for(LocalLongArray var : LocalLongArray.values()) {
            // Each array element prints on its own line as "index: value", starting at 0, with one
            // line per element the driver returns.
            getters.put(var.name(), program -> {
                final long[] value = acr[0].get(program, var);
                for(int i=0 ; i<value.length ; i++) {
                    System.out.println(String.format("%d: %d", i, value[i]));
                }
            });
        }
        
        for(LocalSingleArray var : LocalSingleArray.values()) {
            getters.put(var.name(), program -> {
                final double[] value = acr[0].get(program, var);
                for(int i=0 ; i<value.length ; i++) {
                    System.out.println(String.format("%d: %.6g", i, value[i]));
                }
            });
        }
        
        for(LocalDoubleArray var : LocalDoubleArray.values()) {
            getters.put(var.name(), program -> {
                final double[] value = acr[0].get(program, var);
                for(int i=0 ; i<value.length ; i++) {
                    System.out.println(String.format("%d: %.12g", i, value[i]));
                }
            });
        }
        
        for(LocalStringArray var : LocalStringArray.values()) {
            getters.put(var.name(), program -> {
                final String[] value = acr[0].get(program, var);
                for(int i=0 ; i<value.length ; i++) {
                    System.out.format("%d: \"%s\"%n", i, value[i]);
                }
            });
        }
        
        PROGRAM_GETTERS = Collections.unmodifiableMap(getters);
    }
    
    static {
        // Each setter receives the raw words; every numeric one writes only when all the words
        // decode, so one bad word cancels the whole write.
        Map<String, BiConsumer<ProgramName,String[]>> setters = new HashMap<>();
        
        for(LocalLong var : LocalLong.values()) {
            setters.put(var.name(), (program,newValue) -> {
                final long[] decoded = decodeLongs(newValue);
                // Comparing lengths detects dropped words: for "5", "x" decodeLongs returns [5],
                // length 1 against 2, so nothing is sent; for a scalar only decoded[0] is passed
                // to set.
                if ( decoded.length==newValue.length ) acr[0].set(program, var, decoded[0]);
            });
        }
        
        for(LocalSingle var : LocalSingle.values()) {
            setters.put(var.name(), (program,newValue) -> {
                final double[] decoded = decodeSingles(newValue);
                if ( decoded.length==newValue.length ) acr[0].set(program, var, decoded[0]);
            });
        }
        
        for(LocalDouble var : LocalDouble.values()) {
            setters.put(var.name(), (program,newValue) -> {
                final double[] decoded = decodeSingles(newValue);
                if ( decoded.length==newValue.length ) acr[0].set(program, var, decoded[0]);
            });
        }
        
        for(LocalString var : LocalString.values()) {
            // Strings need no decoding, and newValue[0] is present because programSetter refuses
            // an empty value list.
            setters.put(var.name(), (program,newValue) -> acr[0].set(program, var, newValue[0]));
        }
        
        for(LocalLongArray var : LocalLongArray.values()) {
            setters.put(var.name(), (program,newValue) -> {
                final long[] decoded = decodeLongs(newValue);
                // The whole decoded array is passed, so its length is the number of words given;
                // element order follows word order.
                if ( decoded.length==newValue.length ) acr[0].set(program, var, decoded);
            });
        }
        
        for(LocalSingleArray var : LocalSingleArray.values()) {
            setters.put(var.name(), (program,newValue) -> {
                final double[] decoded = decodeSingles(newValue);
                if ( decoded.length==newValue.length ) acr[0].set(program, var, decoded);
            });
        }
        
        for(LocalDoubleArray var : LocalDoubleArray.values()) {
            setters.put(var.name(), (program,newValue) -> {
                final double[] decoded = decodeSingles(newValue);
                if ( decoded.length==newValue.length ) acr[0].set(program, var, decoded);
            });
        }
        
        for(LocalStringArray var : LocalStringArray.values()) {
            // String arrays are passed through as typed, with no decoding or length check here.
            setters.put(var.name(), (program,newValue) -> acr[0].set(program, var, newValue));
        }
        
        PROGRAM_SETTERS = Collections.unmodifiableMap(setters);
    }
    
    /**
     * Same index check as the other converters, but against USER_PARAMETERS.
     */
    private UserParameter convertUserNumber(final int userNum) {
        UserParameter result = null;
        if ( userNum<0 | userNum>=USER_PARAMETERS.length ) {
            System.out.println("Invalid user parameter number. Use 0-"+(USER_PARAMETERS.length-1)+".");
        } else {
            result = USER_PARAMETERS[userNum];
        }
        return result;
    }
    
    /**
     * Parses each word with Double.valueOf; words that fail are reported and dropped rather than
     * stopping the parse, so the result can be shorter than the input and callers compare lengths.
     * For "1.5", "x" the result is [1.5].
     */
    private static double[] decodeSingles(final String... value) {
        final double[] result = Arrays.stream(value)
                .map(val -> {
                    Double decoded = null;
                    try {
                        // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity",
                        // and these pass through as values.
                        decoded = Double.valueOf(val);
                    } catch ( NumberFormatException exc ) {
                        System.out.println("Invalid floating-point value: "+val);
                    }
                    return decoded;
                })
                .filter(val -> val!=null)
                .mapToDouble(Double::doubleValue)
                .toArray();
        return result;
    }
    
    /**
     * Parses each word as a long, then drops any outside the int range; like decodeSingles, a
     * rejected word only shortens the result.
     */
    private static long[] decodeLongs(final String... value) {
        final long[] result = Arrays.stream(value)
                .map(val -> {
                    Long decoded = null;
                    try {
                        decoded = Long.valueOf(val);
                    } catch ( NumberFormatException exc ) {
                        System.out.println("Invalid integer: "+val);
                    }
                    return decoded;
                })
                .filter(val -> val!=null)
                .filter(val -> {
                    // The accepted range is -2147483648 to 2147483647; parsing as long first lets
                    // values just outside it be reported as too big instead of as not a number.
                    boolean tooBig = val<Integer.MIN_VALUE | val>Integer.MAX_VALUE;
                    if ( tooBig ) System.out.println("Too big to fit in 31 bits + sign: "+val);
                    return !tooBig;
                })
                .mapToLong(Long::longValue)
                .toArray();
        return result;
    }
    
    /**
     * Like decodeLongs, but the accepted range is unsigned 32-bit rather than signed.
     */
    private static long[] decodeUnsigneds(final String... value) {
        final long[] result = Arrays.stream(value)
                .map(val -> {
                    Long decoded = null;
                    try {
                        decoded = Long.valueOf(val);
                    } catch ( NumberFormatException exc ) {
                        System.out.println("Invalid integer: "+val);
                    }
                    return decoded;
                })
                .filter(val -> val!=null)
                .filter(val -> {
                    // 0xFFFFFFFFL is 4294967295, the largest 32-bit unsigned value; negative
                    // numbers are rejected too.
                    boolean tooBig = val<0 | val>0xFFFFFFFFL;
                    if ( tooBig ) System.out.println("Negative or too big to fit in 32 bits: "+val);
                    return !tooBig;
                })
                .mapToLong(Long::longValue)
                .toArray();
        return result;
    }
    
    /**
     * Returns a boxed Boolean so that null can signal a rejected word; callers skip the write on
     * null.
     */
    private static Boolean decodeBit(final String value) {
        Boolean result = null;
        // Only "true" and "false", in any case, decode. Anything else is reported and gives null.
        if ( value.equalsIgnoreCase("true") | value.equalsIgnoreCase("false") ) {
            // Boolean.valueOf ignores case, so "TRUE" and "False" decode as true and false.
            result = Boolean.valueOf(value);
        } else {
            System.out.println("Invalid boolean: "+value);
        }
        return result;
    }
    
    /**
     * Looks up the upper-cased name and prints a message on a miss; the null result is what makes
     * setAxis_command skip the write.
     */
    private BiConsumer<AxisName,String> axisSetter(final String paramName) {
        // Keys are enum constant names, so any spelling that upper-cases to a constant name
        // matches.
        BiConsumer<AxisName,String> result = AXIS_SETTERS.get(paramName.toUpperCase());
        if ( result==null ) System.out.println("Not a settable axis parameter: "+paramName);
        return result;
    }
    
    private BiConsumer<MasterName,String> masterSetter(final String paramName) {
        BiConsumer<MasterName,String> result = MASTER_SETTERS.get(paramName.toUpperCase());
        if ( result==null ) System.out.println("Not a settable master parameter: "+paramName);
        return result;
    }
    
    private BiConsumer<EncoderName,String> encoderSetter(final String paramName) {
        BiConsumer<EncoderName,String> result = ENCODER_SETTERS.get(paramName.toUpperCase());
        if ( result==null ) System.out.println("Not a settable encoder parameter: "+paramName);
        return result;
    }
    
    private Consumer<String> systemSetter(final String paramName) {
        Consumer<String> result = SYSTEM_SETTERS.get(paramName.toUpperCase());
        if ( result==null ) System.out.println("Not a settable system parameter: "+paramName);
        return result;
    }
    
    /**
     * Shares the upper-cased lookup rule with the setters; a name that is not a local-variable
     * constant yields null and a message.
     */
    private Consumer<ProgramName> programGetter(final String varName) {
        Consumer<ProgramName> result = PROGRAM_GETTERS.get(varName.toUpperCase());
        if ( result==null ) System.out.println("Unsupported local variable: "+varName);
        return result;
    }
    
    /**
     * Unlike the other lookups, this also checks the value count, so a command with no values
     * prints a second message and returns null even when the name is known.
     */
    BiConsumer<ProgramName, String[]> programSetter(final String varName, final String[] newValue) {
        BiConsumer<ProgramName, String[]> result = PROGRAM_SETTERS.get(varName.toUpperCase());
        if ( result==null ) System.out.println("Unsupported local variable: "+varName);
        // Clearing the result here is what lets the string setters read newValue[0] without
        // checking the length themselves.
        if ( newValue.length==0 ) {
            result = null;
            System.out.println("Supply at least one new value.");
        }
        return result;
    }
}
