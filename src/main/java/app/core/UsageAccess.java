/*
 * Reports whether the app may read usage statistics by checking that app op for its own uid and
 * package, and answers false on any failure.
 */
package app.core;

import android.app.AppOpsManager;
import android.content.Context;


public abstract class UsageAccess {

    public static boolean hasUsageStatsPermission(Context context) {
        Object result;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        boolean granted = false;
        try {
            AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
            // Default, ignored or errored modes all count as not granted.
            if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                granted = true;
            }
            result = Boolean.valueOf(granted);
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        if (result instanceof kotlin.Result.Failure) {
            return false;
        }
        return ((Boolean) result).booleanValue();
    }
}
