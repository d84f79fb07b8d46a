// Stand-in for AndroidX WorkManager (androidx.work), which is not served here; only the members the
// app calls. Work really runs: the worker class is built and its doWork() called on a background
// coroutine, and a retry() runs it again after the request's backoff. Periodic work runs once every
// interval, the first time one interval after it is enqueued (the app syncs at its start itself);
// a retry() of it waits for the next interval.
package androidx.work

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

enum class ExistingWorkPolicy { REPLACE }

enum class ExistingPeriodicWorkPolicy { KEEP }

class WorkManager private constructor(private var context: Context) {
    /**
     * Work lives only in this process's memory, while WorkManager keeps it across restarts.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val unique = HashMap<String, Job>()

    /** REPLACE: the waiting or running work of the same name is cancelled and [request] takes its place. */
    fun enqueueUniqueWork(name: String, policy: ExistingWorkPolicy, request: OneTimeWorkRequest) {
        synchronized(unique) {
            unique.remove(name)?.cancel()
            unique[name] = scope.launch { run(request) }
        }
    }

    /** KEEP: while work of the same name is scheduled, [request] is dropped. */
    fun enqueueUniquePeriodicWork(name: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        synchronized(unique) {
            if (unique[name]?.isActive == true) return
            unique[name] = scope.launch {
                while (true) {
                    delay(request.intervalMillis)
                    runOnce(request.workerClass)
                }
            }
        }
    }

    fun cancelAllWork() {
        synchronized(unique) {
            unique.clear()
            scope.coroutineContext[Job]!!.cancelChildren()
        }
    }

    // The request's network constraint is taken as met: the host has no network state to wait for.
    private suspend fun run(request: OneTimeWorkRequest) {
        var attempt = 0
        while (true) {
            if (runOnce(request.workerClass) != ListenableWorker.Result.retry()) return
            attempt++
            val ms = when (request.backoffPolicy) {
                BackoffPolicy.EXPONENTIAL -> request.backoffMillis * (1L shl minOf(attempt - 1, 30))
                BackoffPolicy.LINEAR -> request.backoffMillis * attempt
            }
            delay(minOf(ms, MAX_BACKOFF_MILLIS))
        }
    }

    private suspend fun runOnce(workerClass: Class<out ListenableWorker>): ListenableWorker.Result {
        val worker = workerClass
            .getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters())
        return try {
            worker.startWork()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("WorkManager", "${workerClass.name} failed", e)
            ListenableWorker.Result.failure()
        }
    }

    companion object {
        private const val MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L
        private var instance: WorkManager? = null

        /** One instance per process; it runs workers with the latest application context given. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext ?: context
            return instance?.also { it.context = app } ?: WorkManager(app).also { instance = it }
        }
    }
}
