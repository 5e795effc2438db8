package com.mivario.clash;

import android.content.Context;

import state.AppCompanion;

public final class Application extends android.app.Application {
    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // AppCompanion is loaded before application is assigned, earlier than onCreate.
        AppCompanion.INSTANCE.getClass();
        AppCompanion.application = this;
    }
}
