/*
 * Boolean toggle callback: subclasses must implement applyToggle, and onToggle does nothing unless
 * overridden.
 */
package app.core;

public abstract class BooleanCallback {
    public abstract void applyToggle(boolean newValue);

    public void onToggle(boolean newValue) {}
}
