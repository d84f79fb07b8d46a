package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows one machine: its summary card, open defects and failures, and the unit table. Tapping a
 * unit row reports its qr, or its code when qr is null, plus the bay.
 */
@Composable
internal fun EquipmentDetailScreen(
    repo: Repository,
    equipmentId: Int,
    onBack: () -> Unit,
    onHistory: () -> Unit = {},
    onUnit: (tile: String, bay: String?) -> Unit
) {
    val scope = rememberCoroutineScope()
    @Composable
    fun <T> fetch(block: suspend () -> T) =
        produceState<Remote<T>>(Remote.Loading, scope) {
            // Any exception from the block becomes Error holding only its message, which may be
            // null, so a failure never escapes composition.
            value = try { Remote.Ready(block()) } catch (e: Exception) { Remote.Error(e.message) }
        }.value
    // All four requests run in sequence inside one block, so a failure in any one turns the whole
    // screen into a single Error, with nothing partial shown.
    val r = fetch { Triple(repo.fetchEquipmentItem(equipmentId), repo.listUnits(equipmentId), repo.listIncidents(equipmentId)) to
                    repo.fetchEquipment(equipmentId) }
    // Holds the incident id and its target state while the transition dialog is open; null means
    // no dialog is shown.
    var transition by remember { mutableStateOf<Pair<Int, String>?>(null) }
    // The dialog clears this state whether it finishes or is closed, so it cannot reopen by
    // itself.
    transition?.let { (incidentId, to) ->
        IncidentTransitionDialog(repo, incidentId, to, scope, onDone = { transition = null }, onClose = { transition = null })
    }
    // The sort choice lives here rather than in UnitTable, so it survives when the table is
    // rebuilt after a reload.
    var sortColumn by remember { mutableStateOf("state") }
    var sortAsc by remember { mutableStateOf(true) }
    // "incident" or "fault" picks which task form opens; null means the form is closed.
    var formState by remember { mutableStateOf<String?>(null) }
    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text(r.data?.first?.first?.name ?: "Машина") },
            navigationIcon = { BackIcon(onBack) },
            actions = { RefreshAction(r) }) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().padding(horizontal = 14.dp)) {
            PersonalHeader()
            // In the Ready branch, event holds the machine, its units and its incidents, and h is
            // the health summary.
            State(r, "машина") { (event, h) ->
                val (eq, units, incidents) = event
                ElevatedCard(Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                eq.name + if (eq.inventoryNo.isNotBlank()) " (№ ${eq.inventoryNo})" else "",
                                modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                            // An unmapped state code is shown as the raw code.
                            Badge(EQ_RU[h.state] ?: h.state, eqColor(h.state))
                        }
                        if (h.openIncidents > 0) Text("Открытых отказов: ${h.openIncidents}", color = eqColor("alarm"))
                        if (h.openFaults > 0) Text("Открытых неисправностей: ${h.openFaults}", color = eqColor("fault"))
                        // The line appears if either count is positive, for example due 0 and soon
                        // 2.
                        if (h.due + h.soon > 0) Text("Узлы: требуется ТО — ${h.due}, скоро — ${h.soon}", color = eqColor("soon"))
                        Button(onClick = { formState = "incident" }, modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text("Отказ") }
                        Button(onClick = { formState = "fault" }, modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = eqColor("fault"))) { Text("Заявка на неисправность") }
                        OutlinedButton(onClick = onHistory, modifier = Modifier.fillMaxWidth()) { Text("История работ") }
                    }
                }
                // Only a completed form triggers a reload; closing the form just hides it.
                formState?.let { kind ->
                    TaskFormDialog(repo = repo, kind = kind, equipment = listOf(eq), units = units,
                        onDone = { formState = null; reloadSoon(r, scope) }, onClose = { formState = null })
                }

                // The list is gated on the health counters, not on the incidents list, so
                // incidents stay hidden when both counters are zero.
                if (h.openIncidents > 0 || h.openFaults > 0) {
                    Card(Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text("Дефекты и отказы", fontWeight = FontWeight.SemiBold)
                            incidents.forEach { i ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Badge(if (i.kind == "fault") "Неисправность" else "Отказ", eqColor(i.kind))
                                    Text(
                                            " ${
                                                formatLocalTime(
                                                    i.reportedAt,
                                                    "dd.MM HH:mm"
                                                )
                                            }  ${
                                                stripDefectTimingNote(
                                                    i.description
                                                )
                                            }",
                                            fontSize = 13.sp,
                                            modifier = Modifier.padding(start = 6.dp).weight(1f))
                                }
                                // Only incidents in "in_work" can be closed from here.
                                if (i.state == "in_work")
                                    Button(onClick = { transition = i.id to "closed" },
                                           modifier = Modifier.fillMaxWidth()) { Text("Закрыть") }
                            }
                        }
                    }
                }

                UnitTable(units, eq.shift,
                    sortColumn, sortAsc, { c, asc -> sortColumn = c; sortAsc = asc }) { u, bay ->
                    onUnit(u.qr ?: u.code, bay)
                }
            }
        }
    }
}
