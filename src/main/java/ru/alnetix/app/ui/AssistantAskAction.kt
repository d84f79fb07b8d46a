/*
 * Wraps the assistant's shared chat state into a no-argument callback that sends the current input
 * text through ask.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.ChatMsg

internal class AssistantAskAction(
    private val input: MutableState<String>,
    private val msgs: SnapshotStateList<ChatMsg>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val repo: Repository,
) : Function0<Unit> {
    override fun invoke() {
        // The text is read from input.value when the action fires, not when the object is built.
        ask(msgs, scope, busy, input, error, repo, input.value)
    }
}
