/*
 * Stores the running application instance in the shared AppCompanion.application field as soon as
 * the framework attaches its base context.
 */
package com.mivario.clash;

import android.content.Context;

import state.AppCompanion;

public final class Application extends android.app.Application {
    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Assigned here, earlier than onCreate.
        AppCompanion.application = this;
    }
}
