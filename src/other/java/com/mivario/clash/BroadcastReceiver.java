package com.mivario.clash;

import android.content.Context;
import android.content.Intent;

import async.CancellableUtils;

import coroutine.ResumeAction;

import lang.Equality;

import state.AppCompanion;
import state.ServiceEvent;

import util.IntentFactory;

public final class BroadcastReceiver extends android.content.BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches neither branch and is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (Equality.areEqual(action, IntentFactory.serviceEventAction(ServiceEvent.SERVICE_CREATED))) {
            AppCompanion.INSTANCE.getClass();
            AppCompanion.log("Receiver service created");
            // The work runs on the AppCompanion scope rather than inside onReceive. The last
            // argument is 0 for created and 1 for destroyed.
            CancellableUtils.launch(AppCompanion.INSTANCE, null, new ResumeAction(2, null, 0), 3);
        } else if (Equality.areEqual(action, IntentFactory.serviceEventAction(ServiceEvent.SERVICE_DESTROYED))) {
            AppCompanion.INSTANCE.getClass();
            AppCompanion.log("Receiver service destroyed");
            CancellableUtils.launch(AppCompanion.INSTANCE, null, new ResumeAction(2, null, 1), 3);
        }
    }
}
