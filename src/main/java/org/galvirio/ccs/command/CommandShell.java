/*
 * The constructor scans the target once by reflection and files each @Command method under its
 * name. run then passes every input line to execute, which splits it into tokens and either prints
 * help, reports an unknown name, or hands the words to invoke. invoke checks the word count
 * against the parameters, converts each word with convert and calls the method on the target.
 * Usage lines are built from the Command name and each parameter's Argument name, and every
 * mistake in a typed line is printed, so the loop keeps going.
 */
package org.galvirio.ccs.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galvirio.ccs.command.annotations.Argument;
import org.galvirio.ccs.command.annotations.Command;

/*
 * A small command loop serving the public @Command methods of one object. Each line read from
 * System.in names a command followed by its arguments, separated by blanks; a token in double
 * quotes keeps its blanks. "help" lists the commands and "exit" or the end of input ends the loop.
 */
public class CommandShell {

    /**
     * Group 1 holds the inside of a quoted token without its quotes, and group 2 holds a run of
     * non-blanks: x "two words" gives the tokens x and two words. A quote that is never closed
     * fails group 1, so it stays part of a group-2 token.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Object target;
    /**
     * Kept sorted by name, so help lists the commands alphabetically; two methods with one name
     * leave only the one put last.
     */
    private final Map<String, Method> commands = new TreeMap<>();

    public CommandShell(final Object target) {
        this.target = target;
        // getMethods returns only public methods, inherited ones included, so an annotated
        // non-public method is never registered.
        for(Method method : target.getClass().getMethods()) {
            final Command command = method.getAnnotation(Command.class);
            if ( command!=null ) commands.put(command.name(), method);
        }
    }

    public void run() throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        String line = in.readLine();
        // readLine gives null at the end of input; trim lets an exit with surrounding blanks end
        // the loop too.
        while ( line!=null && !line.trim().equals("exit") ) {
            execute(line);
            System.out.print("> ");
            line = in.readLine();
        }
    }

    private void execute(final String line) {
        final List<String> tokens = new ArrayList<>();
        final Matcher matcher = TOKEN.matcher(line);
        while ( matcher.find() ) {
            tokens.add(matcher.group(1)!=null ? matcher.group(1) : matcher.group(2));
        }
        if ( tokens.isEmpty() ) return;
        // The lookup happens before the help check, but help is tested first, so help always
        // prints the list even if a command is registered under that name.
        final Method method = commands.get(tokens.get(0));
        if ( tokens.get(0).equals("help") ) {
            for(Method m : commands.values()) {
                System.out.println(usage(m) + "\n    " + m.getAnnotation(Command.class).description());
            }
        } else if ( method==null ) {
            System.out.println("Unknown command: " + tokens.get(0) + ". Type 'help' for the list.");
        } else {
            invoke(method, tokens.subList(1, tokens.size()));
        }
    }

    private void invoke(final Method method, final List<String> words) {
        final Parameter[] params = method.getParameters();
        // A final String... parameter takes all the words left after the fixed ones.
        final int fixed = method.isVarArgs() ? params.length-1 : params.length;
        // Example: for (int, String...) fixed is 1, so one or more words pass; for (int, int)
        // exactly two words are needed.
        if ( words.size()<fixed | (!method.isVarArgs() & words.size()>fixed) ) {
            System.out.println("Wrong number of arguments. Usage: " + usage(method));
            return;
        }
        final Object[] args = new Object[params.length];
        for(int i=0 ; i<fixed ; i++) {
            try {
                // Integer.valueOf throws NumberFormatException, which is a subclass of
                // IllegalArgumentException, so a bad number lands in this catch just like an
                // unknown enum name.
                args[i] = convert(params[i].getType(), words.get(i));
            } catch ( IllegalArgumentException exc ) {
                System.out.println("Not a valid " + argumentName(params[i]) + ": " + words.get(i)
                                   + ". Usage: " + usage(method));
                return;
            }
        }
        // The remaining words, none or more, pass through unconverted as a String array.
        if ( method.isVarArgs() ) args[fixed] = words.subList(fixed, words.size()).toArray(new String[0]);
        try {
            method.invoke(target, args);
        } catch ( InvocationTargetException exc ) {
            // An exception thrown by the command itself is reduced to its message, and the loop
            // goes on.
            System.out.println("Error: " + exc.getCause().getMessage());
        } catch ( IllegalAccessException exc ) {
            throw new IllegalStateException(exc);
        }
    }

    /** Converts a word to an int, an enum constant (by name, in any case) or leaves it a String. */
    private static Object convert(final Class<?> type, final String word) {
        Object result = word;
        if ( type==int.class ) {
            result = Integer.valueOf(word);
        } else if ( type.isEnum() ) {
            // This takes the first constant whose name equals the word when case is ignored, so
            // user_flags finds USER_FLAGS; if none matches, the exception reports an invalid
            // argument.
            result = Arrays.stream(type.getEnumConstants())
                    .filter(constant -> ((Enum<?>) constant).name().equalsIgnoreCase(word))
                    .findFirst()
                    .orElseThrow(IllegalArgumentException::new);
        }
        return result;
    }

    private static String argumentName(final Parameter param) {
        final Argument argument = param.getAnnotation(Argument.class);
        // Without @Argument, the reflected name is used, which is argN unless the class was
        // compiled with parameter names kept.
        final String result = argument!=null ? argument.name() : param.getName();
        return result;
    }

    private static String usage(final Method method) {
        final StringBuilder result = new StringBuilder(method.getAnnotation(Command.class).name());
        for(Parameter param : method.getParameters()) {
            // Example: parameters named encoderNumber, paramName and newValue give setEncoder
            // <encoderNumber> <paramName> <newValue>, and a varargs parameter adds ... after its
            // brackets.
            result.append(" <").append(argumentName(param)).append(param.isVarArgs() ? ">..." : ">");
        }
        return result.toString();
    }
}
