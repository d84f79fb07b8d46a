/*
 * Builds the process-wide Repository at startup and starts background checking for new orders.
 * Repository gets the Prefs instance, an ApiClient built on that same Prefs object, a database,
 * and notifyOrder as a function reference. Any notification Repository raises therefore uses this
 * class's channel and tap intent. The SyncWorker job is unique and periodic and requires a network
 * connection. The getRepo extension lets any Context reach that one Repository through the
 * application object.
 */
package ru.alnetix.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import ru.alnetix.app.data.Prefs
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.db.AppDb
import ru.alnetix.app.sync.SyncWorker

/** Приложение: держит единственный Repository процесса. */
class App : Application() {
    /**
     * Assigned once in onCreate, and reading it before that throws. Outside code can only read it.
     */
    lateinit var repo: Repository
        private set

    override fun onCreate() {
        super.onCreate()
        val prefs = Prefs(this)
        // One Prefs object is handed both to Repository directly and to ApiClient, so both read
        // and write the same stored settings and tokens.
        repo = Repository(this, prefs, ApiClient(prefs), AppDb.create(this), ::notifyOrder)
        // Фоновая проверка новых нарядов примерно раз в 15 минут; уже поставленная остаётся.
        val check = PeriodicWorkRequest.Builder(SyncWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // KEEP leaves a job already enqueued under "sync-periodic" untouched, so calling this on
        // every process start does not reset its schedule.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("sync-periodic", ExistingPeriodicWorkPolicy.KEEP, check)
    }

    /** Уведомление по наряду; нажатие открывает приложение на этом наряде. */
    private fun notifyOrder(title: String, text: String, orderId: Long) {
        val nm = getSystemService(NotificationManager::class.java)!!
        // The channel is created on the first notification only; later calls find it and skip
        // creation.
        if (nm.getNotificationChannel(CHANNEL) == null)
            nm.createNotificationChannel(NotificationChannel(CHANNEL, "Наряды", NotificationManager.IMPORTANCE_DEFAULT))
        // Null when the package has no launch activity; the notification is then shown without a
        // tap action.
        val open = packageManager.getLaunchIntentForPackage(packageName)?.putExtra(EXTRA_ORDER_ID, orderId)
        val n = android.app.Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_notify).setContentTitle(title).setContentText(text).setAutoCancel(true)
        // The order id, truncated to Int, is the PendingIntent request code, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with that code.
        open?.let { n.setContentIntent(PendingIntent.getActivity(this, orderId.toInt(), it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)) }
        // The same truncated id is the notification id, so a newer notification for the same order
        // replaces the older one.
        nm.notify(orderId.toInt(), n.build())
    }

    companion object {
        const val CHANNEL = "orders"
        const val EXTRA_ORDER_ID = "orderId"
    }
}

/**
 * The application context must be an App, otherwise the cast throws.
 */
fun Context.getRepo(): Repository = (applicationContext as App).repo
