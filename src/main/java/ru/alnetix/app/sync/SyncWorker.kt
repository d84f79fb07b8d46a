/*
 * Runs background sync as a WorkManager coroutine job: it gets the app repository, and turns the
 * outcome of syncAll into the job's result.
 */
package ru.alnetix.app.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import ru.alnetix.app.getRepo

/** Фоновая синхронизация; без входа в аккаунт ничего не делает. */
class SyncWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val repo = applicationContext.getRepo()
        if (!repo.prefs.loggedIn) return Result.success()
        // When syncAll returns false, the job returns retry, so WorkManager schedules another
        // attempt with backoff instead of marking the work failed.
        return if (repo.syncAll()) Result.success() else Result.retry()
    }
}
