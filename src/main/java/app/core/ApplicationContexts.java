/*
 * Returns the application context behind a given context, re-targeted where needed so it keeps the
 * caller's device id on API 34 and up and its attribution tag on API 30 and up.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.util.Objects;

public abstract class ApplicationContexts {
    public static Context getCompatContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            int id = context.getDeviceId();
            if (id != applicationContext.getDeviceId()) {
                applicationContext = applicationContext.createDeviceContext(id);
            }
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            String attributionTag = context.getAttributionTag();
            // Objects.equals treats two null tags as equal, so a context with no tag leaves the
            // application context as it is.
            if (!Objects.equals(attributionTag, applicationContext.getAttributionTag())) {
                return applicationContext.createAttributionContext(attributionTag);
            }
        }
        return applicationContext;
    }
}
