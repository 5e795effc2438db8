/*
 * Hosts the UI activity, owns a main-thread coroutine scope exposed through CoroutineScope, and
 * publishes itself in MainHolder.current while alive. On destruction it launches a ResumeAction in
 * the AppCompanion scope and then clears MainHolder.current before the base teardown.
 */
package com.mivario.clash;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import coroutine.MainHolder;
import coroutine.ResumeAction;

import state.AppCompanion;

import ui.HostActivity;

public final class MainActivity extends HostActivity implements CoroutineScope {
    /**
     * Each activity instance gets its own Job joined with the main dispatcher; getCoroutineContext
     * delegates to it.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getMain()));

    @Override // kotlinx.coroutines.CoroutineScope
    public final CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }

    @Override // android.app.Activity
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainHolder.current = this;
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Launched in AppCompanion rather than this activity's scope, so the work does not belong
        // to the activity being torn down.
        BuildersKt.launch(AppCompanion.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeAction(2, null, 2));
        MainHolder.current = null;
        super.onDestroy();
    }
}
