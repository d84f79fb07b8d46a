/*
 * Shows one piece of equipment by id. A single remote load fetches the equipment record, its
 * units, its incidents and its health entry, and the list is drawn only once that data is present;
 * until then a status line is shown. Three nullable state holders decide which dialog is visible:
 * the new-request form by kind, closing an incident, or escalating one. Each dialog's confirm
 * launches a request builder on the screen's coroutine scope, passing it the loaded result r and
 * that dialog's state holder.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.getRepo
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto

// Карточка оборудования: позиция, её узлы, инциденты и состояние,
// а также диалоги новой заявки, закрытия отказа и эскалации.
@Composable
fun EquipmentDetailScreen(id: Long, onBack: () -> Unit, onHistory: () -> Unit = {}) {
    val context = LocalContext.current
    val client = context.getRepo().client
    // The current user is collected as Compose state, so the content recomposes whenever the
    // repository's value changes.
    val me by context.getRepo().me.collectAsState()
    val scope = rememberCoroutineScope()
    val r = rememberRemote(id) {
        val api = client.api()
        // first throws NoSuchElementException when no equipment has this id, so the load lambda
        // fails instead of yielding an empty card.
        val triple = Triple(api.equipment().first { it.id == id }, api.units(id), api.incidents(id))
        // Health is looked up with the id as a string key; a missing entry falls back to a default
        // HealthDto.
        triple to (api.health()[id.toString()] ?: HealthDto())
    }
    // открытая форма заявки: null — закрыта
    val form = remember { mutableStateOf<String?>(null) }
    // Each of these holds the incident whose close or escalation dialog is open; null keeps that
    // dialog hidden.
    val closing = remember { mutableStateOf<IncidentDto?>(null) }
    val escalating = remember { mutableStateOf<IncidentDto?>(null) }
    Scaffold(topBar = {
        ScreenBar(
            { EquipmentDetailScreenTitle(r)() },
            { EquipmentDetailScreenBackIcon(onBack)() },
            { EquipmentDetailScreenActions(r)(this) }
        )
    }) { pad ->
        val (triple, health) = r.data ?: return@Scaffold Box(Modifier.padding(pad)) { StateLine(r, "") }
        val (item, units, incidents) = triple
        Box(Modifier.padding(pad)) { EquipmentDetailListContent(item, health, incidents, closing, escalating, form, me, onHistory) }
        // Only active units are offered. The form is cleared by the handler after the request
        // succeeds, not on submit, so it stays open while the request runs.
        form.value?.let { kind -> IncidentDialog(units.filter { it.isActive }, kind, clearFormAction(form), submitIncidentHandler(scope, client, id, context, kind, r, form)) }
    }
    // Units come from the loaded data, or an empty list if nothing is loaded yet, and only active
    // ones are offered.
    closing.value?.let { inc -> FailureCloseDialog(inc, (r.data?.first?.second ?: emptyList()).filter { it.isActive }, { closing.value = null }) { req -> scope.launch(block = closeIncidentRequest(client, inc, req, context, r, closing)) } }
    escalating.value?.let { inc ->
        val note = remember { mutableStateOf("") }
        // Confirm only launches the escalation with the typed note. The dialog closes through
        // dismissal, Cancel, or the launched block, which is given the escalating holder.
        AlertDialog(
            onDismissRequest = { escalating.value = null },
            confirmButton = { TextButton({ scope.launch(block = escalateIncidentRequest(client, inc, context, r, note, escalating)) }) { Text("Перевести в отказ") } },
            dismissButton = { TextButton({ escalating.value = null }) { Text("Отмена") } },
            title = { Text("Эскалировать неисправность") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Оборудование остановлено — машина получит состояние «Авария».", style = MaterialTheme.typography.bodySmall)
                    OutlinedTextField(
                        value = note.value, onValueChange = { note.value = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text("Комментарий") }, minLines = 2
                    )
                }
            }
        )
    }
}
