package ru.alnetix.app.ui

/**
 * Takes the permission result and does nothing with it.
 */
internal object IgnoredPermissionResult : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
            // Результат разрешения не используется.
    }
}
