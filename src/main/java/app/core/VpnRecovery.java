/*
 * Asks the VPN service to recover itself and records whether the request could be sent.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import state.AppCompanion;
import app.service.VpnStatusStore;
import com.mivario.clash.service.VpnService;

public abstract class VpnRecovery {

    public static void recoverVpn(Context context, String reason) {
        Object result;
        // The application context is used so that the store and the service start are not tied to
        // the caller's lifetime.
        Context applicationContext = context.getApplicationContext();
        kotlin.jvm.internal.Intrinsics.checkNotNull(applicationContext);
        VpnStatusStore vpnStatusStore = new VpnStatusStore(applicationContext);
        // With no current VPN status, nothing is started and the event is tracked with
        // dispatched=false, without a log line.
        if (vpnStatusStore.current() != null) {
            try {
                Intent action = new Intent(applicationContext, VpnService.class)
                        .setAction("com.mivario.clash.service.action.WATCHDOG_RECOVER_VPN");
                // From API 26 on, starting a background service with startService can throw, so
                // the foreground-service path is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationContext.startForegroundService(action);
                } else {
                    applicationContext.startService(action);
                }
                result = kotlin.Unit.INSTANCE;
            } catch (Throwable th) {
                result = kotlin.ResultKt.createFailure(th);
            }
            // dispatched is true only when no Failure was captured. For example, a
            // SecurityException while starting with reason "boot" logs "VPN process recovery
            // requested reason=boot dispatched=false".
            boolean dispatched = !(result instanceof kotlin.Result.Failure);
            Analytics.log("vpn_process_recovery_request",
                    kotlin.collections.MapsKt.mapOf(new kotlin.Pair("reason", reason), new kotlin.Pair("dispatched", Boolean.valueOf(dispatched))));
            String message = "VPN process recovery requested reason=" + reason + " dispatched=" + dispatched;
            AppCompanion.log(message);
            return;
        }
        Analytics.log("vpn_process_recovery_request",
                kotlin.collections.MapsKt.mapOf(new kotlin.Pair("reason", reason), new kotlin.Pair("dispatched", Boolean.FALSE)));
    }
}
