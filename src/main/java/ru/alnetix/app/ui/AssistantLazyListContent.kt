/*
 * Builds the assistant chat list in a fixed order: an empty-state item when there are no messages,
 * one bubble per message, then a spinner while busy and an error line when one is set. Each part
 * depends only on the state read at call time.
 */
package ru.alnetix.app.ui

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.ChatMsg

/**
 * Holds what the items need: the ask dependencies for the empty state, link for styling replies,
 * and ctx and go for handling link taps.
 */
private class AssistantLazyListContent(
    private val msgs: SnapshotStateList<ChatMsg>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val input: MutableState<String>,
    private val error: MutableState<String?>,
    private val repo: Repository,
    private val link: Color,
    private val ctx: Context,
    private val go: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(column: LazyListScope) {
        // The empty state replaces only the message bubbles, so the busy and error items can still
        // follow it.
        if (msgs.isEmpty()) {
            column.item {
                AssistantEmptyState(msgs, scope, busy, input, error, repo)
            }
        }
        column.items(msgs) { m ->
            Bubble(m.role == "user") {
                // Role "user" marks the user's own messages, drawn as mine in plain white text;
                // any other role is treated as an assistant reply.
                if (m.role == "user") {
                    Text(m.content, color = Color.White)
                } else {
                    // Assistant replies are rendered with clickable links
                    val string = rich(m.content, link)
                    // The click handler gets the same string that is displayed, so tap offsets
                    // refer to this text.
                    ClickableText(
                        string,
                        style = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                        onClick = AssistantLinkClick(string, ctx, repo, go),
                    )
                }
            }
        }
        // The spinner sits after the last message, in an assistant-side bubble.
        if (busy.value) {
            column.item { Bubble(mine = false) { CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) } }
        }
        // A local copy lets the null check smart-cast, since a state property cannot be smart-cast
        // directly.
        val text = error.value
        if (text != null) {
            column.item {
                Text(
                    "\u26a0 $text",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
