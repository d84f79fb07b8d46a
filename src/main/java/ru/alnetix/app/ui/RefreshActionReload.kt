/*
 * Adapts a remote's reload call into a suspending action with no arguments.
 */
package ru.alnetix.app.ui

internal class RefreshActionReload(private val remote: Remote<*>) :
    suspend () -> Unit {
    override suspend fun invoke() {
        remote.reload()
    }
}
