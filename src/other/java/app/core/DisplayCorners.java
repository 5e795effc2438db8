/*
 * Reads a display's rounded-corner geometry into a RoundedCornerInfo, returning null on API levels
 * below 31 or when the display reports no corner at the requested position.
 */
package app.core;

import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.RoundedCorner;

import app.display.RoundedCornerInfo;
import app.support.Support;

public abstract class DisplayCorners {
    public static RoundedCornerInfo getRoundedCorner(Display display, int position) {
        RoundedCorner corner;
        int cornerPosition;
        // Short-circuit evaluation means getRoundedCorner, added in API 31, is never called on
        // older devices.
        if (Build.VERSION.SDK_INT >= 31 && (corner = display.getRoundedCorner(position)) != null) {
            // The platform's four positions (top-left 0, top-right 1, bottom-right 2, bottom-left
            // 3) map one to one. Any other value throws instead of producing an info object.
            switch (corner.getPosition()) {
                case 0:
                    cornerPosition = 0;
                    break;
                case 1:
                    cornerPosition = 1;
                    break;
                case 2:
                    cornerPosition = 2;
                    break;
                case 3:
                    cornerPosition = 3;
                    break;
                default:
                    throw new IllegalArgumentException(Support.concat("Invalid position: ", corner.getPosition()));
            }
            int radius = corner.getRadius();
            Point center = corner.getCenter();
            return new RoundedCornerInfo(cornerPosition, radius, center);
        }
        return null;
    }
}
