/*
 * Formats a template by replacing each %s in turn with the string form of the next argument,
 * without ever failing on a bad argument.
 */
package app.core;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TemplateFormatter {
    
    public static String formatTemplate(String template, Object... args) {
        int i = 0;
        // Rewrites the varargs array in place. A caller that passes its own Object[] gets strings
        // back in it.
        while (i < args.length) {
            Object arg = args[i];
            String resolved;
            if (arg == null) {
                resolved = "null";
            } else {
                try {
                    resolved = arg.toString();
                } catch (Exception e) {
                    String className = arg.getClass().getName();
                    String hash = Integer.toHexString(System.identityHashCode(arg));
                    String summary = className + "@" + hash;
                    Logger logger = Logger.getLogger("com.google.common.base.Strings");
                    logger.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString",
                            "Exception during lenientFormat for ".concat(summary), e);
                    resolved = "<" + summary + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = resolved;
            i++;
        }

        // The capacity guess of 16 characters per argument only sizes the buffer. A null template
        // throws NullPointerException here.
        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int searchFrom = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            int markerPos = template.indexOf("%s", searchFrom);
            // When the template runs out of markers, the remaining arguments are handled after the
            // loop. Surplus markers stay as literal text: ("a=%s b=%s", 1) gives "a=1 b=%s".
            if (markerPos == -1) break;
            builder.append(template, searchFrom, markerPos);
            builder.append(args[argIndex]);
            argIndex++;
            searchFrom = markerPos + 2;
        }
        builder.append(template, searchFrom, template.length());

        // Append unmatched args in brackets
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int j = argIndex + 1; j < args.length; j++) {
                builder.append(", ");
                builder.append(args[j]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
