/*
 * Callback that copies text-field edits into the shared input state, with a length cap.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class AssistantInputListener(
    private val input: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Edits longer than 1000 characters are ignored
        if (it.length <= 1000) {
            // A rejected edit leaves the previous value, so the field keeps the last accepted
            // text.
            input.value = it
        }
    }
}
