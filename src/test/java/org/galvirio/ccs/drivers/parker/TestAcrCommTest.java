/*
 * Each test runs TestAcrComm.main on the calling thread with System.in replaced by the joined
 * lines and System.out by a buffer, then searches the captured text with regular expressions. The
 * prompt printed before each line lets patterns such as > 7 followed by a newline pin down where
 * one reply ends. AcrStandIn.main runs once for the whole class, and the tests write to different
 * axis, master, encoder and program numbers.
 */
package org.galvirio.ccs.drivers.parker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Feeds command lines to TestAcrComm.main, as a user would type them, against the stand-in
 * controller on port 5002, and reads what it prints.
 */
public class TestAcrCommTest {

    /**
     * Opens localhost; most tests begin with it because the other commands are refused without an
     * open connection.
     */
    private static final String OPEN = "open ACR9000 localhost";

    @BeforeClass
    public static void startStandIn() throws IOException {
        // This runs once before any test, and every connection the tests open goes to localhost or
        // 127.0.0.2.
        AcrStandIn.main(new String[0]);
    }

    private static String run(final String... lines) throws IOException {
        // The real streams are kept and restored in finally, so a failing run does not leave later
        // tests writing into the buffer.
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // There is no newline after the last line, but readLine still returns that line and
            // then null, which ends the shell loop.
            System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
            System.setOut(new PrintStream(buffer, true));
            TestAcrComm.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Asserts that each pattern is found in the output. */
    private static void assertFinds(final String output, final String... patterns) {
        for(String pattern : patterns) {
            // find is used instead of matches, so a pattern only has to occur somewhere, and
            // characters such as + and ( must be escaped, as in e\\+00.
            assertTrue(pattern + " in:\n" + output, Pattern.compile(pattern).matcher(output).find());
        }
    }

    @Test
    public void openAndCloseGuardTheOtherCommands() throws IOException {
        final String output = run("close", "showUser", "open ACR9000 127.0.0.2",
                                  "showUser", OPEN, OPEN, "close", "showUser");
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one is
        // exactly the number of refusals.
        assertEquals(3, output.split("Use the 'open' command first!", -1).length-1);
        assertFinds(output, "Error: Connection refused", "Connected to ACR9000 controller at localhost.",
                    "Closing the active connection.");
    }

    @Test
    public void showGlobalsListsEverySection() throws IOException {
        // (?s) lets .* cross lines, so this one pattern checks that the sections appear in this
        // order, each ending with its highest number: master 7, encoder 7, axis 7, connection 3.
        assertFinds(run(OPEN, "showGlobals"), "(?s)section: System.*BIT128.*section: Master.*master: 7"
                    + ".*section: Encoder.*encoder: 7.*section: Axis.*axis: 7.*section: Connection"
                    + ".*connection: 3.*section: User.*P7 +0.000000e\\+00 USER7");
    }

    @Test
    public void setSystemIsShownBySystem() throws IOException {
        // user_flags, TRUE and False check that case does not matter; OUTPUT_33 is set and then
        // cleared, so it must show the last write.
        assertFinds(run(OPEN, "setSystem user_flags 4294967295", "setSystem OUTPUT_32 TRUE",
                        "setSystem OUTPUT_33 true", "setSystem OUTPUT_33 False", "showSystem"),
                    "P4100 +4294967295 USER_FLAGS", "BIT32 +true OUTPUT_32", "BIT33 +false OUTPUT_33");
    }

    @Test
    public void setMasterIsShownByMaster() throws IOException {
        // STOP_ALL_MOVES on master 5 is 523 + 160 = BIT683, and KILL_ALL_MOVES, 522 + 160 =
        // BIT682, is untouched and must read false.
        assertFinds(run(OPEN, "setMaster 5 STOP_ALL_MOVES true", "showMaster 5"),
                    "master: 5", "BIT683 +true STOP_ALL_MOVES", "BIT682 +false KILL_ALL_MOVES");
    }

    @Test
    public void setEncoderIsShownByEncoder() throws IOException {
        // POSITION on encoder 2 is 6144 + 32 = P6176.
        assertFinds(run(OPEN, "setEncoder 2 POSITION -5", "showEncoder 2"), "P6176 +-5 POSITION");
    }

    @Test
    public void setAxisIsShownByAxis() throws IOException {
        // Axis 3 adds 768 to PGAIN 12304 and ACTUAL_POSITION 12290, giving P13072 and P13058, and
        // adds 96 to DRIVE_ENABLE 8465, giving BIT8561.
        assertFinds(run(OPEN, "setAxis 3 PGAIN 2.5", "setAxis 3 ACTUAL_POSITION -12",
                        "setAxis 3 DRIVE_ENABLE true", "showAxis 3"),
                    "P13072 +2.500000e\\+00 PGAIN", "P13058 +-12 ACTUAL_POSITION", "BIT8561 +true DRIVE_ENABLE");
    }

    @Test
    public void setUserIsShownByUser() throws IOException {
        // User parameter 6 is P6, and the double is shown in e-notation with six decimals.
        assertFinds(run(OPEN, "setUser 6 -1.5", "showUser"), "P6 +-1.500000e\\+00 USER6");
    }

    @Test
    public void setProgramIsShownByProgram() throws IOException {
        // The quoted argument reaches setProgram as one token without its quotes. DIM DA1(2) at
        // program 5's level makes room for the two values. Program 6 must still read 0 for LV3,
        // and $v2 is accepted in lower case.
        final String output = run(OPEN, "setProgram 5 LV3 7", "setProgram 5 $V2 \"two words\"",
                                  "send PROG5", "send DIM DA1(2)", "send SYS", "setProgram 5 DA1 0.5 -2",
                                  "showProgram 5 LV3", "showProgram 6 LV3", "showProgram 5 $v2",
                                  "showProgram 5 DA1", "send ?LV3");
        // The driver goes back to the system level, where a program's locals are refused.
        assertFinds(output, "> 7\n> 0\n", "\"two words\"", "0: 0.500000000000\n1: -2.00000000000\n",
                    "> ERROR");
    }

    @Test
    public void sendShowsTheReply() throws IOException {
        // P7968 is STATUS on connection 2, 7936 + 32, so a raw send and showConnection see the
        // same value; NONSENSE's ERROR reply is printed by send rather than thrown.
        assertFinds(run(OPEN, "send P7968=3", "send ?P7968", "showConnection 2", "send NONSENSE"),
                    "> 3\n", "P7968 +3 STATUS", "ERROR: not understood: NONSENSE");
    }

    @Test
    public void numbersOutOfRangeAreRefused() throws IOException {
        // Each number lies one past its range, or at -1, and the message names the valid range.
        assertFinds(run(OPEN, "showMaster 8", "showEncoder -1", "showAxis 8", "showConnection 4",
                        "showProgram 16 LV0", "setUser 8 1"),
                    "Invalid master number. Use 0-7.", "Invalid encoder number. Use 0-7.",
                    "Invalid axis number. Use 0-7.", "Invalid connection number. Use 0-3.",
                    "Invalid program number. Use 0-15.", "Invalid user parameter number. Use 0-7.");
    }

    @Test
    public void unknownNamesAreRefused() throws IOException {
        // FLAGS is a MasterUnsigned and an AxisUnsigned constant, and AcrComm has no set for
        // either; LV8 lies past LV7, so it is unsupported just like XV0.
        assertFinds(run(OPEN, "setSystem INPUT 1", "setMaster 0 FLAGS 1", "setEncoder 0 SPEED 1",
                        "setAxis 0 FLAGS 1", "showProgram 0 XV0", "setProgram 0 LV8 1"),
                    "Not a settable system parameter: INPUT", "Not a settable master parameter: FLAGS",
                    "Not a settable encoder parameter: SPEED", "Not a settable axis parameter: FLAGS",
                    "Unsupported local variable: XV0", "Unsupported local variable: LV8");
    }

    @Test
    public void valuesThatDoNotDecodeWriteNothing() throws IOException {
        // Bad values must be refused before anything is written: axis 4 keeps TARGET_POSITION and
        // PGAIN at 0, while the earlier valid DRIVE_ENABLE write shows true.
        final String output = run(OPEN, "setAxis 4 DRIVE_ENABLE true", "setAxis 4 DRIVE_ENABLE 1",
                                  "setMaster 4 KILL_ALL_MOVES no", "setAxis 4 PGAIN abc",
                                  "setAxis 4 TARGET_POSITION 2147483648", "setSystem INPUTS -1",
                                  "setProgram 0 LV1 x", "setProgram 0 LV1", "showAxis 4",
                                  "showMaster 4");
        // 2147483648 is one past the largest signed 32-bit value, and -1 is refused for an
        // unsigned parameter. For axis 4 the offsets are 12289 + 1024 = P13313, 12304 + 1024 =
        // P13328 and 8465 + 128 = BIT8593; for master 4, 522 + 128 = BIT650.
        assertFinds(output, "Invalid boolean: 1", "Invalid boolean: no", "Invalid floating-point value: abc",
                    "Too big to fit in 31 bits \\+ sign: 2147483648",
                    "Negative or too big to fit in 32 bits: -1", "Invalid integer: x",
                    "Supply at least one new value.", "BIT8593 +true DRIVE_ENABLE",
                    "P13313 +0 TARGET_POSITION", "P13328 +0.000000e\\+00 PGAIN",
                    "BIT650 +false KILL_ALL_MOVES");
        // No Error text means every refusal came from checking the arguments, not from an
        // exception thrown by a command.
        assertFalse(output, output.contains("Error"));
    }

    @Test
    public void anArrayIndexPastItsLengthIsRefused() throws IOException {
        // LA2 is dimensioned to two elements at program 7's level, so the third assignment is
        // refused after 1 and 2 are written, and the error text repeats the command that was sent.
        final String output = run(OPEN, "send PROG7", "send DIM LA2(2)", "send SYS",
                                  "setProgram 7 LA2 1 2 3", "showProgram 7 LA2");
        assertFinds(output, "Error: ERROR: .*LA2\\(2\\)=3", "0: 1\n1: 2\n> ");
    }

    @Test
    public void theShellReportsBadLinesAndGoesOn() throws IOException {
        // After exit the shell stops reading, so after must never appear; the other lines cover
        // help, an unknown command, too few words, a non-integer and an unknown enum word.
        final String output = run("help", "bogus", "showMaster", "showMaster one", "open ACR1 localhost",
                                  "exit", "after");
        // help prints each usage, then a newline and four spaces, then the description.
        assertFinds(output, "setEncoder <encoderNumber> <paramName> <newValue>\n    Set an encoder parameter.",
                    "Unknown command: bogus", "Wrong number of arguments. Usage: showMaster <masterNumber>",
                    "Not a valid masterNumber: one", "Not a valid controllerType: ACR1");
        assertFalse(output, output.contains("after"));
    }
}
