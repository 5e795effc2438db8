package com.mivario.clash;

import android.app.Activity;
import android.os.Bundle;

import async.CancellableUtils;
import async.ProducerScope;
import async.RootJob;
import async.SessionHolder;

import coroutine.ResumeAction;

import execution.ExecutionContext;

import lang.Equality;

import scopes.SimpleScope;

import state.TileAction;

import util.ContextUtils;
import util.IntentFactory;

public final class TempActivity extends Activity implements ProducerScope {
    public final SimpleScope scope = CancellableUtils.createScope(ContextUtils.combine(new RootJob(), SessionHolder.dispatcher));

    @Override // async.ProducerScope
    public final ExecutionContext getScopeContext() {
        return this.scope.context;
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String action = getIntent().getAction();
        if (Equality.areEqual(action, IntentFactory.tileActionName(TileAction.START))) {
            // The last argument is 4 for start, 5 for stop and 6 for toggle, all on this
            // activity's own scope.
            CancellableUtils.launch(this, null, new ResumeAction(2, null, 4), 3);
        } else if (Equality.areEqual(action, IntentFactory.tileActionName(TileAction.STOP))) {
            CancellableUtils.launch(this, null, new ResumeAction(2, null, 5), 3);
        } else if (Equality.areEqual(action, IntentFactory.tileActionName(TileAction.TOGGLE))) {
            CancellableUtils.launch(this, null, new ResumeAction(2, null, 6), 3);
        }
        finish();
    }
}
