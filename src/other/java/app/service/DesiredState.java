/*
 * States the core can be wanted in, recorded as before and after values in diagnostic entries.
 */
package app.service;

public enum DesiredState {
    RUNNING,
    PAUSED,
    RETRY,
    NO_ACTION;

    private static final b4.a_2 entries = new b4.b_2(values());
}
