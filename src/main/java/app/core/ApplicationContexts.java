package app.core;

import android.content.Context;
import android.os.Build;

import java.util.Objects;

public abstract class ApplicationContexts {
    public static Context getCompatContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 34) {
            int id = D.P_2.g(context);
            if (id != D.P_2.g(applicationContext)) {
                applicationContext = D.P_2.a(applicationContext, id);
            }
        }
        if (sdkInt >= 30) {
            String attributionTag = E.d_2.c(context);
            if (!Objects.equals(attributionTag, E.d_2.c(applicationContext))) {
                return E.d_2.a(applicationContext, attributionTag);
            }
        }
        return applicationContext;
    }
}
