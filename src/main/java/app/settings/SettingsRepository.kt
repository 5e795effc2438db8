package app.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

/** The app's settings, kept in a preferences DataStore. */
class SettingsRepository(val context: Context)

private val stores = HashMap<File, DataStore<Preferences>>()

/** The one preferences DataStore of the app's settings file, files/datastore/settings.preferences_pb. */
val Context.dataStore: DataStore<Preferences>
    get() = synchronized(stores) {
        val file = File(applicationContext.filesDir, "datastore/settings.preferences_pb")
        stores.getOrPut(file) { PreferenceDataStoreFactory.create { file } }
    }
