/*
 * Closes a resource that may be null; when a primary throwable is already being thrown, a close
 * failure is attached to it as suppressed instead of replacing it.
 */
package app.core;

import java.io.Closeable;

public abstract class Closeables {
    public static final void closeQuietly(Closeable closeable, Throwable primary) {
        try {
            if (closeable != null) {
                if (primary == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                    return;
                } catch (Throwable suppressed) {
                    primary.addSuppressed(suppressed);
                    return;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The generic cast rethrows any throwable, checked or not, without declaring it; the
     * RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
