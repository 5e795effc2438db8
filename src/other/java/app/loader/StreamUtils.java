/*
 * Static helpers for closing, copying and comparing byte data, widening int arrays to long arrays,
 * and locating a shared loader thread's context class loader. findDynamiteClassLoader caches the
 * thread in loaderThread and the loader in classLoader, both guarded by the class lock its
 * synchronized modifier takes.
 */
package app.loader;

import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import streams.ByteSink;
import streams.ByteSource;

public abstract class StreamUtils {
    /**
     * A null value means not yet found, so a failed lookup is retried on the next call.
     */
    public static ClassLoader classLoader;
    /**
     * Once set, later lookups skip the thread-group search and only read this thread's context
     * class loader.
     */
    public static Thread loaderThread;

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
            }
        }
    }

    public static long[] toLongArray(Serializable serializable) {
        // Example: int[]{1, -2} becomes a new long[]{1, -2}; a long[] comes back as the same
        // array, and anything else, including null, gives null.
        if (serializable instanceof int[]) {
            int[] ints = (int[]) serializable;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        }
        if (serializable instanceof long[]) {
            return (long[]) serializable;
        }
        return null;
    }

    public static void copyExactly(ByteSource source, ByteSink sink, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int chunk = Math.min(count, 8192);
            int read = source.read(buffer, 0, chunk);
            // Example: count 10000 needs a read of 8192, then 1808; any read returning fewer bytes
            // than requested throws before that chunk is written.
            if (read != chunk) {
                throw new IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.");
            }
            count -= read;
            sink.write(buffer, 0, read);
        }
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            int read = inputStream.read(buffer);
            // Copies until end of stream; neither stream is closed or flushed here.
            if (read == -1) {
                return;
            } else {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    public static boolean startsWith(byte[] data, byte[] prefix) {
        // A null prefix gives false, an empty prefix gives true for any non-null data, and data
        // must not be null.
        if (prefix == null || data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    // Returns the context class loader of the shared "GmsDynamite" thread, starting that thread if needed.
    public static synchronized ClassLoader findDynamiteClassLoader() {
        if (classLoader == null) {
            Thread thread = loaderThread;
            ClassLoader loader = null;
            if (thread == null) {
                ThreadGroup threadGroup = Looper.getMainLooper().getThread().getThreadGroup();
                if (threadGroup != null) {
                    synchronized (Void.class) {
                        try {
                            int groupCount = threadGroup.activeGroupCount();
                            ThreadGroup[] groups = new ThreadGroup[groupCount];
                            threadGroup.enumerate(groups);
                            ThreadGroup loaderGroup = null;
                            // enumerate recurses by default, so a dynamiteLoader group nested
                            // anywhere under the main thread's group is reused before a new one is
                            // made.
                            for (int i = 0; i < groupCount; i++) {
                                if ("dynamiteLoader".equals(groups[i].getName())) {
                                    loaderGroup = groups[i];
                                    break;
                                }
                            }
                            if (loaderGroup == null) {
                                loaderGroup = new ThreadGroup(threadGroup, "dynamiteLoader");
                            }
                            int threadCount = loaderGroup.activeCount();
                            Thread[] threads = new Thread[threadCount];
                            loaderGroup.enumerate(threads);
                            for (int i = 0; i < threadCount; i++) {
                                if ("GmsDynamite".equals(threads[i].getName())) {
                                    thread = threads[i];
                                    break;
                                }
                            }
                            // A thread is created only when none named GmsDynamite exists in the
                            // group; its context class loader is cleared before start.
                            if (thread == null) {
                                thread = new LoaderThread(loaderGroup, "GmsDynamite");
                                thread.setContextClassLoader(null);
                                thread.start();
                            }
                        } catch (SecurityException e) {
                            Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + e.getMessage());
                        }
                    }
                }
                // After a SecurityException the thread may still be null and is stored as such, so
                // the next call searches again.
                loaderThread = thread;
            }
            if (thread != null) {
                synchronized (thread) {
                    try {
                        loader = loaderThread.getContextClassLoader();
                    } catch (SecurityException e) {
                        Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + e.getMessage());
                    }
                }
            }
            classLoader = loader;
        }
        return classLoader;
    }
}
