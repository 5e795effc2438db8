package com.mivario.clash

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import state.AppCompanion

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartSetsCompanion() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, AppCompanion.application)
    }
}
