/*
 * Singleton accessor that reads networkHandle, the last tie-breaker in
 * PhysicalNetworkSelectionKey.compareTo.
 */
package app.lifecycle;

public final class NetworkHandleProperty extends kotlin.jvm.internal.PropertyReference1Impl {
    /**
     * The descriptor ()J denotes a no-argument method returning long.
     */
    public static final NetworkHandleProperty INSTANCE = new NetworkHandleProperty(PhysicalNetworkSelectionKey.class, "networkHandle", "getNetworkHandle()J", 0);

    public NetworkHandleProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public final Object get(Object obj) {
        // Boxes the long handle, so it is compared as a Long rather than an Integer.
        return Long.valueOf(((PhysicalNetworkSelectionKey) obj).networkHandle);
    }
}
