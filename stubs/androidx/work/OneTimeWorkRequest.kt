// Stand-in for AndroidX WorkManager (androidx.work), which is not served here; only the members the
// app calls.
package androidx.work

import java.util.concurrent.TimeUnit

enum class BackoffPolicy { EXPONENTIAL, LINEAR }

enum class NetworkType { NOT_REQUIRED, CONNECTED }

class Constraints private constructor(val requiredNetworkType: NetworkType) {
    class Builder {
        private var networkType = NetworkType.NOT_REQUIRED
        fun setRequiredNetworkType(type: NetworkType) = apply { networkType = type }
        fun build() = Constraints(networkType)
    }
}

class OneTimeWorkRequest private constructor(
    internal val workerClass: Class<out ListenableWorker>,
    internal val constraints: Constraints,
    internal val backoffPolicy: BackoffPolicy,
    internal val backoffMillis: Long,
) {
    class Builder(private val workerClass: Class<out ListenableWorker>) {
        private var constraints = Constraints.Builder().build()
        private var backoffPolicy = BackoffPolicy.EXPONENTIAL
        private var backoffMillis = 30_000L

        fun setConstraints(constraints: Constraints) = apply { this.constraints = constraints }

        fun setBackoffCriteria(policy: BackoffPolicy, delay: Long, unit: TimeUnit) = apply {
            backoffPolicy = policy
            // The delay is kept unclamped here; WorkManager clamps a backoff delay to between 10
            // seconds and 5 hours.
            backoffMillis = unit.toMillis(delay)
        }

        fun build() = OneTimeWorkRequest(workerClass, constraints, backoffPolicy, backoffMillis)
    }
}

class PeriodicWorkRequest private constructor(
    internal val workerClass: Class<out ListenableWorker>,
    internal val intervalMillis: Long,
    internal val constraints: Constraints,
) {
    class Builder(private val workerClass: Class<out ListenableWorker>, interval: Long, unit: TimeUnit) {
        /**
         * The interval is kept as given; WorkManager raises a periodic interval below 15 minutes
         * to 15 minutes.
         */
        private val intervalMillis = unit.toMillis(interval)
        private var constraints = Constraints.Builder().build()

        fun setConstraints(constraints: Constraints) = apply { this.constraints = constraints }

        fun build() = PeriodicWorkRequest(workerClass, intervalMillis, constraints)
    }
}
