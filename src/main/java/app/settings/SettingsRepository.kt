package app.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

/** The app's settings, kept in a preferences DataStore. */
class SettingsRepository(val context: Context)

private var store: DataStore<Preferences>? = null

/** The one preferences DataStore of the process, in files/datastore/settings.preferences_pb. */
val Context.dataStore: DataStore<Preferences>
    get() = synchronized(SettingsRepository::class.java) {
        store ?: PreferenceDataStoreFactory.create {
            File(applicationContext.filesDir, "datastore/settings.preferences_pb")
        }.also { store = it }
    }
