/*
 * Lists the twelve causes a PhysicalNetworkSnapshot can carry in its reason field; snapshot
 * equality compares these constants by identity.
 */
package app.lifecycle;

public enum SnapshotReason {
    NETWORK_AVAILABLE,
    NETWORK_LOSING,
    NETWORK_LOST,
    NETWORK_CAPABILITIES_CHANGED,
    NETWORK_LINK_PROPERTIES_CHANGED,
    OBSERVER_REGISTERED,
    SERVICE_CREATED,
    PROCESS_RECOVERY,
    APP_FOREGROUND,
    CONFIG_CHANGE,
    UNKNOWN_RETRY,
    EXPLICIT_REFRESH;
}
