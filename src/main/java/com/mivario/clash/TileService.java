/*
 * Quick Settings tile service. A click builds a TOGGLE intent and starts the matching activity
 * while collapsing the shade. While the tile is listening, a TileTask coroutine runs in a
 * main-thread scope that is replaced on every onStartListening and cancelled in onStopListening.
 */
package com.mivario.clash;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import coroutine.TileTask;

import state.TileAction;

import util.IntentFactory;

public final class TileService extends android.service.quicksettings.TileService {
    public static final int STATE_IDLE = 0;
    /**
     * Null until the first onStartListening; afterwards it holds the scope of the latest listening
     * period.
     */
    public CoroutineScope scope;

    @Override // android.service.quicksettings.TileService
    public final void onClick() {
        super.onClick();
        Intent intent = IntentFactory.createIntent(TileAction.TOGGLE);
        PendingIntent pendingIntent = IntentFactory.createPendingIntent(intent);
        // API 34 and later use the PendingIntent overload; older releases use the Intent overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startActivityAndCollapse(pendingIntent);
        } else {
            startActivityAndCollapse(intent);
        }
    }

    @Override // android.service.quicksettings.TileService
    public final void onStartListening() {
        super.onStartListening();
        // Cancelling any previous scope first keeps at most one TileTask running, even if start is
        // called twice without a stop.
        CoroutineScope oldScope = this.scope;
        if (oldScope != null) {
            CoroutineScopeKt.cancel(oldScope, null);
        }
        CoroutineScope newScope = CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getMain()));
        this.scope = newScope;
        BuildersKt.launch(newScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TileTask(this, null, 0));
    }

    @Override // android.service.quicksettings.TileService
    public final void onStopListening() {
        CoroutineScope oldScope = this.scope;
        if (oldScope != null) {
            CoroutineScopeKt.cancel(oldScope, null);
        }
        super.onStopListening();
    }
}
