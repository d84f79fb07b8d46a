/*
 * Checks the background notification path end to end. The first sync after sign-in must post
 * nothing. A reviewer's return of an order, found by a later `SyncWorker` run, must post exactly
 * one notification with the order's title and the return comment. That notification's content
 * intent, handed back to the activity, must open the returned order.
 */
package ru.alnetix.app

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.alnetix.app.data.api.ReviewReq
import ru.alnetix.app.sync.SyncWorker

@OptIn(ExperimentalTestApi::class)
class NotificationsTest : UiTest() {
    override val started = false

    /**
     * Reads posted notifications through Robolectric's shadow `NotificationManager`, so no system
     * UI is involved.
     */
    @Test fun theFirstSyncPostsNoneAndAReturnedOrderPostsOneThatOpensIt() = ui {
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        signIn("kuznetsov", "kuznetsov1")
        // Waits for the initial sync flag, so the empty check below covers the whole first sync
        // and not just its start.
        until { app.repo.prefs.initialSyncDone }
        assertTrue(posted.allNotifications.isEmpty())

        // Server user 1 rejects order 103 with a comment; `false` in `ReviewReq` is the "return"
        // case here.
        server.state.review(server.state.user(1)!!, 103, ReviewReq(false, "Нет фото манометра"))
        // Calls `doWork` directly instead of going through WorkManager scheduling, so the check
        // runs exactly once and synchronously.
        runBlocking { SyncWorker(app, WorkerParameters()).doWork() } // the background check
        // `single()` fails if the return posted zero or several notifications.
        val n = posted.allNotifications.single()
        assertEquals("Наряд возвращён на доработку", n.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals("Проверка насоса ЦНС-60: Нет фото манометра", n.extras.getCharSequence(Notification.EXTRA_TEXT))

        // Delivers the saved intent of the notification's `PendingIntent` as a new intent, as
        // tapping it on a device would.
        activity.newIntent(shadowOf(n.contentIntent).savedIntent)
        await("↩ Возвращён на доработку: Нет фото манометра")
    }
}
