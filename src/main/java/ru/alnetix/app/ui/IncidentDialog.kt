/*
 * Shows a Compose alert dialog for recording an incident against a list of units, keeping its form
 * values in remembered state holders. The confirm button gets its click action from
 * incidentSaveAction and its enabled flag from the title read via incidentDialogTitle. The list
 * body is filled by incidentDialogItems, and both helpers receive the same holders. The small
 * top-level functions read or write a passed MutableState.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.IncidentReq
import ru.alnetix.app.data.api.UnitBriefDto

// ── Карточка единицы оборудования ──

private fun equipmentDetailText1(state: MutableState<String>): String = state.value

/**
 * Returns the held incident, which may be null.
 */
private fun equipmentDetailIncident1(state: MutableState<IncidentDto?>) = state.value

private fun equipmentDetailIncident2(state: MutableState<IncidentDto?>) = state.value

internal fun equipmentDetailText2(state: MutableState<String>): String = state.value

@Composable
internal fun IncidentDialog(units: List<UnitBriefDto>, kind: String, onDismiss: () -> Unit, onSave: (IncidentReq) -> Unit) {
    // Only the exact string "fault" picks the fault titles; any other kind, including an empty
    // one, gets the other texts.
    val fault = kind == "fault"
    // Remembered holders keep their values across recompositions but reset once the dialog leaves
    // composition.
    val title = remember { mutableStateOf("") }
    val desc = remember { mutableStateOf("") }
    val replaced = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    // A snapshot map, so toggling a unit id here recomposes the readers.
    val picked = remember { mutableStateMapOf<Long, Boolean>() }
    // The confirm button's save lambda is rebuilt only when onSave or kind changes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val save = remember(onSave, kind, fault) { incidentSaveAction(onSave, kind, picked, fault, title, desc, replaced, note) }
            // Saving needs a title of at least two non-blank characters
            TextButton(onClick = save, enabled = incidentDialogTitle(title).trim().length >= 2) { Text(if (fault) "Отправить заявку" else "Зафиксировать отказ") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text(if (fault) "Сообщение о неисправности" else "Отказ") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) { incidentDialogItems(fault, units, title, desc, picked, replaced, note) }
        }
    )
}

internal fun incidentDialogTitle(state: MutableState<String>): String = state.value

internal fun incidentDialogDesc(state: MutableState<String>): String = state.value

internal fun incidentDialogReplaced(state: MutableState<Boolean>): Boolean = state.value

/**
 * The only writer among these accessors.
 */
internal fun setIncidentDialogReplaced(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun incidentDialogNote(state: MutableState<String>): String = state.value
