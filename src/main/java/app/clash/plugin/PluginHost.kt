/*
 * The app's plugin: routes the Flutter side's method calls to the handler jobs and answers on the
 * main thread's handler.
 */
package app.clash.plugin

import android.os.Handler
import android.os.Looper

class PluginHost {
    val handler = Handler(Looper.getMainLooper())
}
