/*
 * Accepts each loopback connection on its own thread and reads its commands line by line. SYS and
 * PROG0 to PROG15 only change which prompt follows each reply. Every other command goes to one
 * synchronized handler, whose parameter, flag and local-variable maps are shared by all
 * connections and kept until the process ends. The handler reads or writes those maps, and the
 * prompt then goes back to the sender.
 */
package org.galvirio.ccs.drivers.parker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * STAND-IN for an ACR controller, not a controller: it stands in for the device so that the driver
 * and TestAcrComm can be tried and tested without one. It listens on loopback only, on the port
 * given (default 5002), keeps parameters, flags and the programs' local variables in memory, and
 * answers the ASCII commands that the driver sends. Nothing moves.
 *
 * Start: java stubs/AcrStandIn.java [port]
 */
public class AcrStandIn {

    private static final Pattern PROGRAM = Pattern.compile("PROG(\\d+)");
    private static final Pattern QUERY = Pattern.compile("\\?(P\\d+|BIT\\d+)");
    private static final Pattern ASSIGN = Pattern.compile("(P\\d+)=(.+)");
    private static final Pattern FLAG = Pattern.compile("(SET|CLR) (\\d+)");
    /** A program's local: its type (L, S, D or $), V for a scalar or A with an index for an array. */
    private static final Pattern LOCAL = Pattern.compile("(\\?)?(([LSD$])(?:V[0-7]|A[0-7]\\((\\d+)\\)))(?:=(.+))?");
    private static final Pattern DIM = Pattern.compile("DIM (([LSD$])A[0-7])\\((\\d+)\\)");

    /** Parameters and flags by reference ("P12288", "BIT8467"), scalars by program ("3:LV0"). */
    private static final Map<String, String> VALUES = new HashMap<>();
    /** Arrays by program and name ("3:LA0"). */
    private static final Map<String, String[]> ARRAYS = new HashMap<>();

    public static void main(final String[] args) throws IOException {
        final int port = args.length>0 ? Integer.parseInt(args[0]) : 5002;
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while ( true ) {
                try {
                    final Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch ( IOException exc ) {
                    System.err.println("Stand-in controller: " + exc.getMessage());
                }
            }
        }).start();
        System.err.println("Stand-in controller listening on " + server.getLocalSocketAddress());
    }

    private static void serve(final Socket socket) {
        try ( socket ) {
            // readLine ends a line at the CR that ends each command.
            final BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            final OutputStream out = socket.getOutputStream();
            int program = -1;
            String line = in.readLine();
            while ( line!=null ) {
                final String command = line.trim();
                final Matcher prog = PROGRAM.matcher(command);
                String reply = "";
                if ( command.equals("SYS") ) {
                    program = -1;
                } else if ( prog.matches() && Integer.parseInt(prog.group(1))<16 ) {
                    program = Integer.parseInt(prog.group(1));
                } else {
                    reply = answer(command, program);
                }
                final String prompt = program<0 ? "SYS>" : String.format("P%02d>", program);
                out.write((reply + prompt).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                line = in.readLine();
            }
        } catch ( IOException exc ) {
            System.err.println("Stand-in controller: " + exc.getMessage());
        }
    }

    /** Carries out one command on the shared state; returns its reply line, if any, with its CR LF. */
    private static synchronized String answer(final String command, final int program) {
        final Matcher query = QUERY.matcher(command);
        final Matcher assign = ASSIGN.matcher(command);
        final Matcher flag = FLAG.matcher(command);
        final Matcher local = LOCAL.matcher(command);
        final Matcher dim = DIM.matcher(command);
        String result = "ERROR: not understood: " + command;
        try {
            if ( query.matches() ) {
                result = VALUES.getOrDefault(query.group(1), "0");
            } else if ( assign.matches() ) {
                VALUES.put(assign.group(1), decode("D", assign.group(2)));
                result = null;
            } else if ( flag.matches() ) {
                VALUES.put("BIT" + flag.group(2), flag.group(1).equals("SET") ? "1" : "0");
                result = null;
            } else if ( program>=0 && dim.matches() ) {
                final String[] array = new String[Integer.parseInt(dim.group(3))];
                Arrays.fill(array, dim.group(2).equals("$") ? "" : "0");
                ARRAYS.put(program + ":" + dim.group(1), array);
                result = null;
            } else if ( program>=0 && local.matches() && (local.group(1)==null ^ local.group(5)==null) ) {
                result = local(program, local);
            }
        } catch ( NumberFormatException | ArrayIndexOutOfBoundsException exc ) {
            result = "ERROR: out of range or not a value: " + command;
        }
        return result==null ? "" : result + "\r\n";
    }

    /** Reads ("?LV0", "?LA0(2)") or writes ("LV0=5", "LA0(2)=5") a program's local; null after a write. */
    private static String local(final int program, final Matcher local) {
        final String name = local.group(2).replaceFirst("\\(.*", "");
        final String key = program + ":" + name;
        final String empty = local.group(3).equals("$") ? "" : "0";
        String result = null;
        if ( local.group(4)==null ) {
            if ( local.group(5)==null ) result = VALUES.getOrDefault(key, empty);
            else VALUES.put(key, decode(local.group(3), local.group(5)));
        } else {
            final String[] array = ARRAYS.getOrDefault(key, new String[0]);
            final int index = Integer.parseInt(local.group(4));
            if ( local.group(5)==null ) result = array[index];
            else array[index] = decode(local.group(3), local.group(5));
        }
        return result;
    }

    /** Checks a value for a variable of the given type: "L" integer, "$" quoted string, else number. */
    private static String decode(final String type, final String value) {
        String result = value;
        if ( type.equals("$") ) {
            if ( !value.matches("\".*\"") ) throw new NumberFormatException(value);
            result = value.substring(1, value.length()-1);
        } else if ( type.equals("L") ) {
            Long.parseLong(value);
        } else {
            Double.parseDouble(value);
        }
        return result;
    }
}
