/*
 * Checks ModuleActionRunner and ModuleUnloader with fake modules that log each start and stop into
 * events and can fail either step. One test covers a failed install rolling back and a repeated
 * install doing nothing. The other covers unloading in reverse order, with every stop failure
 * gathered into one ModuleUnloadException.
 */
package app.lifecycle

import app.errors.ModuleUnloadException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: Kotlin's addSuppressed reads android.os.Build, which needs the Android sandbox.
@RunWith(RobolectricTestRunner::class)
class ModuleRulesTest {
    private val events = mutableListOf<String>()

    /**
     * startError and stopError make onStart or onStop throw after logging, so events shows that
     * the step was reached even when it failed.
     */
    private inner class Module(val name: String, val startError: String? = null, val stopError: String? = null) : GuardedService() {
        override suspend fun onStart() {
            events += "start $name"
            startError?.let { throw IllegalStateException(it) }
        }

        override suspend fun onStop() {
            events += "stop $name"
            stopError?.let { throw IllegalStateException(it) }
        }
    }

    @Test
    fun failedStartRollsBackTheStartedModulesAndASuccessfulRunIsKept() = runBlocking {
        val flag = Ref.BooleanRef()
        val modules = ArrayList<GuardedService>()
        val failure = IllegalStateException("b failed")
        try {
            // b's start throws, so the runner must stop a and then rethrow b's exception. failure
            // is built only so its message can be compared.
            ModuleActionRunner(Mutex(), flag, { q -> q.enqueue(Module("a")); q.enqueue(Module("b", "b failed")) }, modules)()
            fail("the start failure must reach the caller")
        } catch (e: IllegalStateException) {
            assertEquals(failure.message, e.message)
        }
        // b's failed start is rolled back by GuardedService itself; the runner stops a.
        assertEquals(listOf("start a", "start b", "stop b", "stop a"), events)
        assertTrue(modules.isEmpty())
        // A failed install leaves the list empty and the installed flag false, so a later run may
        // try again.
        assertFalse(flag.element)

        events.clear()
        val runner = ModuleActionRunner(Mutex(), flag, { q -> q.enqueue(Module("c")) }, modules)
        runner()
        // The second call finds the flag set by the first and starts nothing, which is why c
        // appears only once.
        runner()
        assertEquals(listOf("start c"), events)
        assertTrue(flag.element)
    }

    @Test
    fun unloadStopsInReverseAndCombinesEveryFailure() = runBlocking {
        val flag = Ref.BooleanRef().apply { element = true }
        val modules = ArrayList<GuardedService>()
        ModuleActionRunner(Mutex(), Ref.BooleanRef(), { q ->
            q.enqueue(Module("a", stopError = "a broke"))
            q.enqueue(Module("b"))
            q.enqueue(Module("c", stopError = "c broke"))
        }, modules)()
        events.clear()
        try {
            ModuleUnloader(Mutex(), modules, flag)()
            fail("the unload failures must reach the caller")
        } catch (e: ModuleUnloadException) {
            assertEquals("Module unload failed: c broke; a broke", e.message)
            // "c broke" comes first because unloading runs c, b, a. Both failures are also
            // attached as suppressed exceptions.
            assertEquals(2, e.suppressed.size)
        }
        assertEquals(listOf("stop c", "stop b", "stop a"), events)
        assertTrue(modules.isEmpty())
        assertFalse(flag.element)
    }
}
