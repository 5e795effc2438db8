/*
 * Five network event kinds, declared as plain enum constants with no fields or behaviour of their
 * own.
 */
package app.lifecycle;

public enum NetworkEventType {
    NETWORK_CHANGED,
    NETWORK_RESTORED,
    ADDRESS_CHANGED,
    CAPTIVE_PORTAL_AUTHENTICATED,
    VALIDATION_RESTORED;
}
