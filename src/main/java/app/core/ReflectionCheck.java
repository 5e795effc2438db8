/*
 * Runs a boolean check that may touch missing classes or methods, logs its message when the check
 * returns false, and turns ClassNotFoundException or NoSuchMethodException into a logged false
 * result.
 */
package app.core;

import android.util.Log;

public abstract class ReflectionCheck {
    public static final boolean runChecked(String message, kotlin.jvm.functions.Function0<Boolean> check) {
        try {
            // Lets the checked reflection exceptions below be caught.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            if (false) {
                throw (NoSuchMethodException) null;
            }
            boolean booleanValue = check.invoke();
            // A null message suppresses this log; the catch paths log it as an empty suffix
            // instead.
            if (!booleanValue && message != null) {
                Log.e("ReflectionGuard", message);
            }
            return booleanValue;
        } catch (ClassNotFoundException e) {
            Log.e("ReflectionGuard", "ClassNotFound: ".concat(message == null ? "" : message));
        } catch (NoSuchMethodException e) {
            Log.e("ReflectionGuard", "NoSuchMethod: ".concat(message == null ? "" : message));
        }
        return false;
    }
}
