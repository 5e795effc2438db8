/*
 * Actions a smart pause step can record, with entries built from values().
 */
package app.service;

public enum SmartPauseAction {
    NO_ACTION,
    PAUSE,
    START,
    RETRY;

    private static final b4.a_2 entries = new b4.b_2(values());
}
