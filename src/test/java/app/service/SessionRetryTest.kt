package app.service

import android.content.ComponentName
import android.content.Intent
import app.clash.service.ServiceBinder
import com.mivario.clash.service.RemoteService
import com.mivario.clash.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionRetryTest {
    @Test
    fun aRetryRunsOnlyIfNoNewerTransitionBegan() {
        val remote = Robolectric.buildService(RemoteService::class.java).create().get()
        val generation = remote.transitionGeneration.get()
        runBlocking { ScheduledRetryCoroutine(10L, remote, generation).run() }
        assertEquals(2000L, remote.retryBackoff.delayMillis)
        remote.transitionGeneration.incrementAndGet()
        runBlocking { ScheduledRetryCoroutine(10L, remote, generation).run() }
        assertEquals(2000L, remote.retryBackoff.delayMillis)
        assertNull(remote.retryJob)
    }

    @Test
    fun anEndedBindingReportsOnceAndOnlyWhileItOwnsItsToken() {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, RemoteService::class.java)
        shadowOf(app).declareComponentUnbindable(component)
        val binder = ServiceBinder(Intent().setComponent(component))
        val errors = mutableListOf<String>()
        binder.onError = { synchronized(errors) { errors += it } }
        synchronized(binder.ownership) {
            binder.bind()
            binder.bind()
        }
        waitFor("the binding to end") { binder.statusFlow.value.second != null }
        Thread.sleep(200)
        assertEquals(listOf("Service could not be bound"), synchronized(errors) { errors.toList() })
        assertEquals(Pair(null, "Service could not be bound"), binder.statusFlow.value)
    }
}
