package state

import android.app.Application
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The app process's companion: the Application instance (set in attachBaseContext), the app log,
 * and the scope that work outliving a component (a receiver, an activity) is launched on.
 */
object AppCompanion : CoroutineScope {
    private const val TAG = "Clash"

    lateinit var application: Application

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }
}
