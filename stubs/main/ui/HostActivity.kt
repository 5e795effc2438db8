/* Stand-in for the Flutter host activity (the engine is not in this repository): a plain Activity. */
package ui

import android.app.Activity

open class HostActivity : Activity()
