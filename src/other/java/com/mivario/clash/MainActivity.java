package com.mivario.clash;

import async.CancellableUtils;
import async.ProducerScope;
import async.RootJob;
import async.SessionHolder;

import coroutine.MainHolder;
import coroutine.ResumeAction;

import execution.ExecutionContext;

import scopes.SimpleScope;

import state.AppCompanion;

import ui.HostActivity;

import util.ContextUtils;

public final class MainActivity extends HostActivity implements ProducerScope {
    /**
     * Each activity gets its own RootJob, so cancelling this scope leaves other scopes untouched.
     */
    public final SimpleScope scope = CancellableUtils.createScope(ContextUtils.combine(new RootJob(), SessionHolder.dispatcher));

    @Override // async.ProducerScope
    public final ExecutionContext getScopeContext() {
        return this.scope.context;
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        // Launched on the AppCompanion scope, so the work is not tied to this activity's lifetime.
        CancellableUtils.launch(AppCompanion.INSTANCE, null, new ResumeAction(2, null, 2), 3);
        // Cleared before super.onDestroy.
        MainHolder.current = null;
        super.onDestroy();
    }
}
