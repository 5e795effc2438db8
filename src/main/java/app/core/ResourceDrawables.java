package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

public abstract class ResourceDrawables {
    public static Drawable getDrawable(Context context, int resId) {
        return j.t0_2.b().c(context, resId);
    }
}
