package com.mivario.clash

import android.os.Looper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, its clock going with real time, until [done] holds (work on other threads
 * posts back to it), or fails after about 20 s.
 */
fun waitFor(what: String, done: () -> Boolean) {
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** Runs [block] off the main thread while the main looper keeps running, as on a device, and returns its result. */
fun <T> awaitOnMain(block: suspend () -> T): T {
    val call = CoroutineScope(Dispatchers.Default).async { block() }
    waitFor("the call to finish") { call.isCompleted }
    return runBlocking { call.await() }
}
