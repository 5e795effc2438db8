/*
 * Actions a smart pause step can record, with entries built from values().
 */
package app.service;

public enum SmartPauseAction {
    NO_ACTION,
    PAUSE,
    START,
    RETRY;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
