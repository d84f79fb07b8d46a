/*
 * Draws the orders screen's top-bar actions: a search toggle, then either a sync spinner or a
 * refresh button. The searching and query states are written here and are also taken by
 * OrdersScreenBody, which swaps the title for a search field while searching is true. Syncing is
 * only read, so this class shows sync progress but does not change it.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.Repository

/**
 * The repository is used only to ask for a sync, and the spinner disappears once the syncing state
 * turns false.
 */
internal class OrdersScreenActions(private val searching: MutableState<Boolean>, private val query: MutableState<String>, private val syncing: State<Boolean>, private val repo: Repository) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Closing search also clears the query, e.g. searching true with query "abc" becomes false
        // with "", so reopening starts empty; the handler is remembered per state pair so
        // recompositions reuse one lambda.
        IconButton(onClick = remember(searching, query) { { searching.value = !searching.value; if (!searching.value) query.value = "" } }) { Icon(if (searching.value) Icons.Default.Clear else Icons.Default.Search, "Поиск") }
        // Пока идёт синхронизация — спиннер вместо кнопки обновления.
        if (syncing.value) Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp) }
        else IconButton(onClick = { repo.syncSoon() }) { Icon(Icons.Default.Refresh, "Обновить") }
    }
}
