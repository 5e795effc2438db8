package app.core;

import app.core.w7;

public abstract class CameraRotationUtil {
    public static int getRelativeImageRotation(int destRotationDegrees, int sourceRotationDegrees,
                                               boolean isOppositeFacing) {
        int result;
        if (isOppositeFacing) {
            result = (sourceRotationDegrees - destRotationDegrees + 360) % 360;
        } else {
            result = (sourceRotationDegrees + destRotationDegrees) % 360;
        }
        if (w7.g(w7.h("CameraOrientationUtil"), 2)) {
            w7.a("CameraOrientationUtil",
                    "getRelativeImageRotation: destRotationDegrees=" + destRotationDegrees
                            + ", sourceRotationDegrees=" + sourceRotationDegrees
                            + ", isOppositeFacing=" + isOppositeFacing + ", result=" + result);
        }
        return result;
    }

    public static int surfaceRotationToDegrees(int surfaceRotation) {
        if (surfaceRotation != 0) {
            if (surfaceRotation != 1) {
                if (surfaceRotation != 2) {
                    if (surfaceRotation != 3) {
                        throw new IllegalArgumentException(
                                C.l_2.i("Unsupported surface rotation: ", surfaceRotation));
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
