/*
 * Runs the real app outside a device for manual use. It builds `MainActivity` under Robolectric,
 * then hosts its Compose content in a desktop window, with the Swing thread acting as Android's
 * main thread. A coroutine polls every 300 ms for started activities, toasts and new
 * notifications. The newest one becomes a bottom status bar, which clears after about 4 s unless
 * it holds a tappable notification. A click on that bar forwards the notification's intent to the
 * activity.
 */
package ru.alnetix.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.test.setMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import org.robolectric.util.ReflectionHelpers.callInstanceMethod

/**
 * Запуск приложения на хосте (README): Robolectric поднимает App и MainActivity по её жизненному
 * циклу, окно Compose desktop показывает то, что активность передала в setContent, пока окно не
 * закрыто. Тосты, открытые в браузере адреса и уведомления выводятся строкой внизу окна; нажатие на
 * уведомление передаёт его intent активности, как нажатие на телефоне.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test fun run() {
        System.setProperty("java.awt.headless", "false") // Robolectric ставит true
        Dispatchers.setMain(Dispatchers.Swing) // под Robolectric Main сам не находится
        // `setup()` runs the activity through create, start and resume before its content is
        // borrowed.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // Android calls made from the window thread need a `Looper` there. It is prepared only if
        // the Swing thread lacks one, since preparing twice throws.
        SwingUtilities.invokeAndWait { if (Looper.myLooper() == null) Looper.prepare() }
        // `exitProcessOnExit = false` lets the test method return when the window closes instead
        // of ending the JVM.
        application(exitProcessOnExit = false) {
            Window(onCloseRequest = ::exitApplication, title = "Портал", state = rememberWindowState(width = 420.dp, height = 820.dp)) {
                Box(Modifier.fillMaxSize()) {
                    activity.content!!()
                    // Text of the bottom bar; empty means the bar is hidden.
                    var note by remember { mutableStateOf("") }
                    var tap by remember { mutableStateOf<PendingIntent?>(null) } // уведомление: ждёт нажатия
                    LaunchedEffect(Unit) {
                        // Time the current `note` was first shown, used for the 4 s auto-hide.
                        var shownAt = 0L
                        // `firstOrNull { shown.add(it) }` stops at the first notification not yet
                        // in the set. So each tick shows at most one new notification, and two
                        // posted together appear 300 ms apart.
                        val shown = HashSet<Notification>()
                        while (true) {
                            delay(300)
                            val last = note
                            // Checks run in order and each overwrites `note`, so if an activity
                            // start, a toast and a notification arrive in one tick, the
                            // notification wins. Only a notification sets `tap`, so any other
                            // message drops a pending tap.
                            shadowOf(activity.application).nextStartedActivity?.let { note = "→ ${it.action} ${it.data ?: it.component}"; tap = null }
                            // Resetting the toast shadow keeps the same toast from being picked up
                            // again next tick.
                            ShadowToast.getLatestToast()?.let { note = ShadowToast.getTextOfLatestToast(); ShadowToast.reset(); tap = null }
                            notifications.allNotifications.firstOrNull { shown.add(it) }?.let {
                                note = "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}"
                                tap = it.contentIntent
                            }
                            // A changed note restarts the timer; an unchanged one is cleared once
                            // it is older than 4000 ms. For example, a toast shown at t disappears
                            // on the first tick after t + 4 s, unless a notification is waiting
                            // for a tap.
                            if (note != last) shownAt = System.currentTimeMillis()
                            else if (tap == null && System.currentTimeMillis() - shownAt > 4000) note = ""
                        }
                    }
                    // Главный поток Robolectric занят окном: onNewIntent вызывается прямо из потока окна.
                    val open = Modifier.clickable {
                        // `onNewIntent` is protected, so it is invoked reflectively with the
                        // intent saved in the notification's `PendingIntent`.
                        tap?.let { callInstanceMethod<Unit>(activity, "onNewIntent", from(Intent::class.java, shadowOf(it).savedIntent)) }
                        tap = null; note = ""
                    }
                    // The bar stays clickable even without a pending tap; clicking it then just
                    // hides the note.
                    if (note.isNotEmpty()) Surface(Modifier.align(Alignment.BottomCenter).padding(8.dp).then(open), tonalElevation = 6.dp) {
                        Text(note, Modifier.padding(8.dp))
                    }
                }
            }
        }
    }
}
