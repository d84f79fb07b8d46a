/*
 * Shows the event history for one point as a filterable list of cards. A set of selected event
 * types, seeded with every key of HIST, drives both the filter chips and the request. The request
 * sends the point id and the selected keys joined by commas to the history endpoint. Each returned
 * row becomes a card, and an absent or empty result shows a status line instead.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ru.alnetix.app.getRepo
import ru.alnetix.app.util.fmtFull

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HistoryScreen(id: Long, onBack: () -> Unit) {
    val client = LocalContext.current.getRepo().client
    // The set is remembered across recompositions and starts with all HIST keys, so every chip
    // begins selected.
    val typesState = remember { mutableStateOf(HIST.keys.toSet()) }
    val types by typesState
    // Both id and the type set go to rememberRemote along with the loader, and the loader reads
    // the selected set when it runs.
    val remote = rememberRemote(id, types) {
        client.api().history(id, types.joinToString(","))
    }
    Scaffold(
        topBar = {
            ScreenBar(
                { Text("История по точке") },
                historyBackIcon(onBack),
                historyRefreshAction(remote),
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            FlowRow(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                HIST.forEach { (k, label) ->
                    val on = k in types
                    // The toggle gets the state holder rather than the read value, so it can
                    // replace the selected set.
                    FilterChip(selected = on, onClick = historyTypeToggle(k, typesState), label = historyCountLabel(label, remote, k))
                }
            }
            val rows = remote.data?.rows ?: emptyList()
            // A null result and an empty row list both end here, and returning from the Column
            // skips the list entirely.
            if (rows.isEmpty()) { StateLine(remote, "Событий нет"); return@Column }
            LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(rows) { ev ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            // A type missing from HIST falls back to a generic label.
                            Text(HIST[ev.type] ?: "Событие", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                            Text(ev.title)
                            if (ev.text.isNotBlank()) Text(ev.text)
                            // Null parts are dropped, so with no user name only the time remains,
                            // with no trailing separator.
                            Text(listOfNotNull(fmtFull(ev.at), ev.userName).joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
        }
    }
}
