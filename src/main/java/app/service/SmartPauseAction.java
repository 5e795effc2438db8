/*
 * Actions a smart pause step can record.
 */
package app.service;

public enum SmartPauseAction {
    NO_ACTION,
    PAUSE,
    START,
    RETRY;
}
