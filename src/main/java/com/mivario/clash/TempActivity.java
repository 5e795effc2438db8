/*
 * Turns an incoming tile action (START, STOP or TOGGLE, as named by IntentFactory) into a
 * ResumeAction coroutine launched in this activity's own main-thread scope. It then calls finish()
 * in the same onCreate, so the activity exists only to carry the action.
 */
package com.mivario.clash;

import android.app.Activity;
import android.os.Bundle;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import coroutine.ResumeAction;

import state.TileAction;

import util.IntentFactory;

public final class TempActivity extends Activity implements CoroutineScope {
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getMain()));

    @Override // kotlinx.coroutines.CoroutineScope
    public final CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // An unrecognised or null action launches nothing, but the activity still finishes.
        String action = getIntent().getAction();
        if (kotlin.jvm.internal.Intrinsics.areEqual(action, IntentFactory.tileActionName(TileAction.START))) {
            // The main dispatcher here is not immediate, so the coroutine is posted and begins
            // only after onCreate returns.
            BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeAction(2, null, 4));
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(action, IntentFactory.tileActionName(TileAction.STOP))) {
            BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeAction(2, null, 5));
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(action, IntentFactory.tileActionName(TileAction.TOGGLE))) {
            BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeAction(2, null, 6));
        }
        // finish() runs right after the launch is scheduled, before the launched coroutine starts
        // executing.
        finish();
    }
}
