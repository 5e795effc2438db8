package com.mivario.clash;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import async.CancellableUtils;
import async.RootJob;
import async.SessionHolder;

import coroutine.TileTask;

import scopes.SimpleScope;

import state.TileAction;

import util.ContextUtils;
import util.IntentFactory;

public final class TileService extends android.service.quicksettings.TileService {
    public static final int STATE_IDLE = 0;
    public SimpleScope scope;

    @Override // android.service.quicksettings.TileService
    public final void onClick() {
        super.onClick();
        Intent intent = IntentFactory.createIntent(TileAction.TOGGLE);
        PendingIntent pendingIntent = IntentFactory.createPendingIntent(intent);
        // From API 34 the PendingIntent overload is used. Older releases take the plain Intent.
        if (Build.VERSION.SDK_INT >= 34) {
            startActivityAndCollapse(pendingIntent);
        } else {
            startActivityAndCollapse(intent);
        }
    }

    @Override // android.service.quicksettings.TileService
    public final void onStartListening() {
        super.onStartListening();
        // The previous scope is cancelled first, so only one TileTask runs per listening period.
        SimpleScope oldScope = this.scope;
        if (oldScope != null) {
            CancellableUtils.cancel(oldScope);
        }
        // A fresh RootJob is used because a cancelled scope cannot be reused.
        SimpleScope newScope = CancellableUtils.createScope(ContextUtils.combine(new RootJob(), SessionHolder.dispatcher));
        this.scope = newScope;
        CancellableUtils.launch(newScope, null, new TileTask(this, null, 0), 3);
    }

    @Override // android.service.quicksettings.TileService
    public final void onStopListening() {
        // Cancelled before super.onStopListening. The field keeps the cancelled scope until the
        // next start replaces it.
        SimpleScope oldScope = this.scope;
        if (oldScope != null) {
            CancellableUtils.cancel(oldScope);
        }
        super.onStopListening();
    }
}
