/*
 * Shows a searchable list of active equipment or cranes as clickable cards, each with chips for
 * inventory number and health. The loader passed to rememberRemote fetches the equipment list and
 * a health map keyed by id string, and returns them as a pair. The screen reads that pair from
 * remote.data. The search text is local state and filters the loaded list on each recomposition
 * without a new request. Tapping a card passes the item id to onOpen.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.getRepo

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EquipmentScreen(cranes: Boolean = false, onOpen: (Long) -> Unit) {
    val app = LocalContext.current.getRepo()
    val client = app.client
    val me by app.me.collectAsState()
    // При раздельном справочнике кранов режимы «Оборудование» и «Краны» не пересекаются.
    val separate = me?.craneMap == true
    val remote = rememberRemote(cranes, separate) {
        val api = client.api()
        // Inactive items are always dropped. The crane flag is checked only when separate is true,
        // so with separate true and cranes false only items whose isCrane is false remain.
        val items = api.equipment()
            .filter { it.isActive && (!separate || it.isCrane == cranes) }
        // состояние по каждой единице оборудования
        items to client.api().health()
    }
    var query by remember { mutableStateOf("") }
    WhileVisible(60_000) { remote.reload() }
    Scaffold(topBar = {
        ScreenBar({ Text(if (cranes) "Краны" else "Оборудование") }) {
            // The count is of loaded items, not of those left after the search filter.
            remote.data?.let { Text("${it.first.size} шт.") }
        }
    }) { pad ->
        val (all, states) = remote.data ?: (emptyList<EquipmentItemDto>() to emptyMap())
        Column(Modifier.padding(pad).fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                placeholder = { Text("Поиск по названию или инв.№") },
                singleLine = true,
            )
            val items = all.filter {
                // The query is trimmed and matched ignoring case, so " kr " matches the name
                // "KR-5". A blank query keeps every item.
                query.isBlank() || it.name.contains(query.trim(), true) ||
                    it.inventoryNo.contains(query.trim(), true)
            }
            when {
                // The list is empty either because nothing was loaded or because nothing matched,
                // and StateLine gets the remote together with the message.
                items.isEmpty() -> StateLine(
                    remote,
                    if (cranes) "Кранов нет" else "Оборудования нет",
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Ids serve as lazy-list keys, so a duplicate id in the list makes Compose
                    // throw.
                    items(items, key = { it.id }) { eq ->
                        PortalCard(onClick = { onOpen(eq.id) }) {
                            Text(eq.name, style = MaterialTheme.typography.titleMedium)
                            // Chips wrap to a new line on a narrow screen instead of squeezing.
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (eq.inventoryNo.isNotBlank()) {
                                    // The chips only display data; their click handlers do
                                    // nothing.
                                    AssistChip({}, { Text("инв. ${eq.inventoryNo}") })
                                }
                                // Health is looked up by the id as a string, so id 42 reads key
                                // "42". An item with no entry gets no health chips.
                                val h = states[eq.id.toString()]
                                if (h != null) {
                                    if (h.openIncidents > 0) AssistChip({}, { Text("Отказы: ${h.openIncidents}") })
                                    if (h.openFaults > 0) AssistChip({}, { Text("Неисправности: ${h.openFaults}") })
                                    // Any state other than "ok" is shown through EQ_RU, and falls
                                    // back to the raw state text when EQ_RU has no entry for it.
                                    if (h.state != "ok") AssistChip({}, { Text(EQ_RU[h.state] ?: h.state) })
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
