/*
 * Handles the watchdog's recovery broadcast by asking for a VPN restart when a stored service
 * configuration exists but the VPN is not running. Any other action, a null intent, a missing
 * configuration or an already running VPN makes it return without doing anything.
 */
package com.mivario.clash.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.VpnRecovery;
import app.core.RecoveryCounter;
import app.service.vpn.VpnState;

import app.service.ServiceStore;

import java.util.Objects;

public final class VpnRecoveryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent != null ? intent.getAction() : null, "com.mivario.clash.service.action.WATCHDOG_RECOVER_VPN")) {
            Context appContext = context.getApplicationContext();
            boolean enabled = new ServiceStore(appContext).read() != null;
            boolean active = VpnState.isRunning(appContext);
            if (!enabled || active) {
                return;
            }
            // The shared counter advances only while it is between 0 and 2 and canRecover allows
            // it; recovery is requested either way.
            if (RecoveryCounter.count >= 0 && RecoveryCounter.count < 3 && RecoveryCounter.canRecover(appContext)) {
                RecoveryCounter.count++;
            }
            VpnRecovery.recoverVpn(appContext, "watchdog");
        }
    }
}
