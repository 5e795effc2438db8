/*
 * Computes how far an image must be rotated relative to a destination rotation, and converts
 * Surface rotation constants into the degree values that computation takes.
 */
package app.core;

import android.util.Log;
import android.view.Surface;

public abstract class CameraRotationUtil {
    public static int getRelativeImageRotation(int destRotationDegrees, int sourceRotationDegrees,
                                               boolean isOppositeFacing) {
        int result;
        // Opposite-facing sources subtract the destination rotation, and adding 360 keeps the
        // result non-negative: source 90 and destination 270 give (90 - 270 + 360) % 360 = 180.
        // Same-facing sources add, so source 270 and destination 90 give 0.
        if (isOppositeFacing) {
            result = (sourceRotationDegrees - destRotationDegrees + 360) % 360;
        } else {
            result = (sourceRotationDegrees + destRotationDegrees) % 360;
        }
        if (Log.isLoggable("CameraOrientationUtil", Log.VERBOSE)) {
            Log.d("CameraOrientationUtil",
                    "getRelativeImageRotation: destRotationDegrees=" + destRotationDegrees
                            + ", sourceRotationDegrees=" + sourceRotationDegrees
                            + ", isOppositeFacing=" + isOppositeFacing + ", result=" + result);
        }
        return result;
    }

    public static int surfaceRotationToDegrees(int surfaceRotation) {
        // Any value other than the four Surface constants throws IllegalArgumentException instead
        // of mapping to a default.
        if (surfaceRotation != Surface.ROTATION_0) {
            if (surfaceRotation != Surface.ROTATION_90) {
                if (surfaceRotation != Surface.ROTATION_180) {
                    if (surfaceRotation != Surface.ROTATION_270) {
                        throw new IllegalArgumentException(
                                "Unsupported surface rotation: " + surfaceRotation);
                    }
                    return 270;
                }
                return 180;
            }
            return 90;
        }
        return 0;
    }
}
