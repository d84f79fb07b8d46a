// Stand-in for AndroidX WorkManager (androidx.work), which is not served here; only the members the
// app calls.
package androidx.work

import android.content.Context

class WorkerParameters

abstract class ListenableWorker(appContext: Context, params: WorkerParameters) {
    val applicationContext: Context = appContext.applicationContext ?: appContext

    internal abstract suspend fun startWork(): Result

    /**
     * An enum here, unlike WorkManager's class.
     */
    enum class Result {
        SUCCESS, RETRY, FAILURE;

        companion object {
            fun success() = SUCCESS
            fun retry() = RETRY
            fun failure() = FAILURE
        }
    }
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) :
    ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result

    internal override suspend fun startWork() = doWork()
}
