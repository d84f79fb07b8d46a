package ru.alnetix.app

import android.os.Looper
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.test.InternalTestApi
import androidx.compose.ui.test.SkikoComposeUiTest
import androidx.compose.ui.unit.Density
import androidx.work.WorkManager
import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import server.PortalServer

/**
 * UI tests: the server stand-in in-process, MainActivity built under Robolectric, and the content its
 * setContent kept composed by the Compose UI test. Effects run on a standard test dispatcher (also
 * Main), so a coroutine resumes on AWT's event thread, which gets a Looper for toasts, and not on an
 * HTTP client thread.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class UiTest {
    protected val server = PortalServer()
    /**
     * Read on each use, since Robolectric creates the application for each test.
     */
    protected val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * false leaves the activity created but not started, so nothing runs on the STARTED lifecycle
     * (WhileVisible's 60 s refresh): the test clock would run its delay out frame by frame on every
     * idle check.
     */
    protected open val started = true

    /** The activity [ui] composes, for intents handed to it. */
    protected lateinit var activity: ActivityController<MainActivity>

    @Before fun startServer() { server.start(0) }

    @After fun stopServer() {
        // Queued work is cancelled first, so nothing enqueued by this test outlives it.
        WorkManager.getInstance(app).cancelAllWork()
        server.stop()
    }

    @OptIn(InternalTestApi::class, InternalComposeUiApi::class)
    protected fun ui(block: ComposeUiTest.() -> Unit) {
        // Main is the composing dispatcher, as the main thread is on Android.
        val dispatcher = StandardTestDispatcher()
        Dispatchers.setMain(dispatcher)
        try {
            // The same dispatcher serves as Main and as the composition's clock, so effects and
            // recomposition advance together.
            SkikoComposeUiTest(1024, 768, EmptyCoroutineContext, Density(1f), null, dispatcher).runTest {
                // AWT replaces an idle event thread (often, on a loaded machine): each one gets a Looper.
                Toolkit.getDefaultToolkit().systemEventQueue.let { if (it !is LooperQueue) it.push(LooperQueue()) }
                // setup() starts and resumes the activity; create() alone stops it at CREATED.
                activity = Robolectric.buildActivity(MainActivity::class.java).let { if (started) it.setup() else it.create() }
                // Non-null only after onCreate has called setContent.
                setContent { activity.get().content!!() }
                block()
            }
        } finally {
            // In finally, so a failing test does not leave Main set for the next one.
            Dispatchers.resetMain()
        }
    }

    /** Waits in real time until a node matching [m] is shown. */
    protected fun ComposeUiTest.await(m: SemanticsMatcher) {
        // Up to 150 × 100 ms, about 15 s, before the final assertion reports the missing node.
        repeat(150) {
            waitForIdle()
            if (onAllNodes(m).fetchSemanticsNodes().isNotEmpty()) return
            Thread.sleep(100)
        }
        onNode(m).assertExists()
    }

    protected fun ComposeUiTest.await(text: String, substring: Boolean = false) = await(hasText(text, substring))

    /** Waits in real time until [cond] holds (server state changes on the server's threads). */
    protected fun ComposeUiTest.until(cond: () -> Boolean) {
        // The same 15 s budget; the final assert gives the failure.
        repeat(150) { waitForIdle(); if (cond()) return; Thread.sleep(100) }
        assertTrue(cond())
    }

    /** Waits in real time until [read] gives [text]. */
    protected fun ComposeUiTest.await(text: String, read: () -> String?) {
        repeat(150) { waitForIdle(); if (read() == text) return; Thread.sleep(100) }
        assertEquals(text, read())
    }

    protected fun ComposeUiTest.signIn(user: String, pass: String) {
        // Text input appends, so the fields must start empty.
        onNodeWithText("Адрес сервера").performTextInput(server.baseUrl)
        onNodeWithText("Логин").performTextInput(user)
        onNodeWithText("Пароль").performTextInput(pass)
        onNodeWithText("Войти").performClick()
    }

    /** Opens the drawer from the top bar. */
    protected fun ComposeUiTest.openMenu() {
        await(hasContentDescription("Меню"))
        onNodeWithContentDescription("Меню").performClick()
        // A drawer item being shown means the drawer is open before the caller clicks in it.
        await("Политика конфиденциальности")
    }
}

/** Prepares a Looper on whichever thread dispatches AWT events, before it dispatches them. */
private class LooperQueue : EventQueue() {
    override fun dispatchEvent(event: AWTEvent) {
        // Prepared once per thread: Looper.prepare throws if that thread already has a Looper.
        if (Looper.myLooper() == null) Looper.prepare()
        super.dispatchEvent(event)
    }
}
