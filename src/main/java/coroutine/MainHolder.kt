package coroutine

import com.mivario.clash.MainActivity

/** The MainActivity on screen, if any. */
object MainHolder {
    @JvmField
    @Volatile
    var current: MainActivity? = null
}
