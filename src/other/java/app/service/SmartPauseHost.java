package app.service;

/**
 * Suspending operations to start, stop and await the core and to handle a command, plus a running
 * check.
 */
public interface SmartPauseHost {
    Object startCore(Y3.d_2 continuation);

    Object stopCore(Y3.d_2 continuation);

    Object awaitCore(a4.c continuation);

    Object handleCommand(a4.h_2 continuation);

    boolean isRunning();
}
