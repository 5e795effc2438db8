/*
 * States the core can be wanted in, recorded as before and after values in diagnostic entries.
 */
package app.service;

public enum DesiredState {
    RUNNING,
    PAUSED,
    RETRY,
    NO_ACTION;
}
