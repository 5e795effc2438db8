/*
 * Listens for broadcasts whose action equals the service-created or service-destroyed action built
 * by IntentFactory. For a match it logs the event and launches a ResumeAction coroutine in the
 * application-wide AppCompanion scope; any other action is ignored.
 */
package com.mivario.clash;

import android.content.Context;
import android.content.Intent;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import coroutine.ResumeAction;

import state.AppCompanion;
import state.ServiceEvent;

import util.IntentFactory;

public final class BroadcastReceiver extends android.content.BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches neither branch, so the broadcast is
        // dropped without logging.
        String action = intent != null ? intent.getAction() : null;
        if (kotlin.jvm.internal.Intrinsics.areEqual(action, IntentFactory.serviceEventAction(ServiceEvent.SERVICE_CREATED))) {
            AppCompanion.log("Receiver service created");
            // launch returns at once, so onReceive finishes without waiting for the coroutine.
            BuildersKt.launch(AppCompanion.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeAction(2, null, 0));
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(action, IntentFactory.serviceEventAction(ServiceEvent.SERVICE_DESTROYED))) {
            AppCompanion.log("Receiver service destroyed");
            BuildersKt.launch(AppCompanion.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeAction(2, null, 1));
        }
    }
}
