/*
 * Collects the closing data for an incident or fault in an AlertDialog. Its scrolling body holds
 * text fields, a chip group for the cause node, checkboxes for replaced nodes and three hour
 * fields. Inputs are remembered as strings, a nullable cause-node id and a list of replaced ids,
 * with no validation while typing. The confirm button converts them once into a FailureCloseReq
 * and passes it to onSave. It does not call onDismiss, so removing the dialog is up to the caller.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.FailureCloseReq
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.UnitBriefDto

/**
 * Закрытие отказа / неисправности: что сделано, разбор причины, узел-причина,
 * заменённые узлы и наработка. Пустые поля уходят как «не указано».
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FailureCloseDialog(
    incident: IncidentDto,
    units: List<UnitBriefDto>,
    onDismiss: () -> Unit,
    onSave: (FailureCloseReq) -> Unit,
) {
    // True only for a kind of exactly "fault"; it is used only for the confirm button label.
    val fault = incident.kind == "fault"
    // These fields start empty each time the dialog enters composition, because the state is
    // remembered only there.
    var action by remember { mutableStateOf("") }
    var nature by remember { mutableStateOf("") }
    var cause by remember { mutableStateOf("") }
    var precursor by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var hoursAtFailure by remember { mutableStateOf("") }
    var meterAtRestore by remember { mutableStateOf("") }
    var partsWait by remember { mutableStateOf("") }
    // null — узел-причина не выбран; -1 — «другой», тогда причина пишется текстом.
    var causeUnit by remember { mutableStateOf<Long?>(null) }
    var causeOther by remember { mutableStateOf("") }
    // Driven only by the checkboxes, so each id is added on check and removed on uncheck and
    // appears at most once.
    val replacedUnits = remember { mutableStateListOf<Long>() }

    // Числа принимаются и с запятой; неразобранное значение не отправляется.
    fun number(s: String) = s.replace(',', '.').trim().toDoubleOrNull()
    // Blank or whitespace-only text becomes null, so no value is sent rather than an empty string.
    // The note is the exception: it is trimmed and sent even when empty.
    fun text(s: String) = s.trim().ifEmpty { null }

    // On confirm, number turns "12,5" into 12.5 and "abc" into null. A selected node id goes to
    // causeUnitId. The value -1 sends null there and the trimmed free text as causeUnitOther. No
    // selection sends null and an empty string.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(
                    FailureCloseReq(
                        note = note.trim(),
                        action = text(action),
                        nature = text(nature),
                        cause = text(cause),
                        precursor = text(precursor),
                        partsWaitHours = number(partsWait),
                        hoursAtFailure = number(hoursAtFailure),
                        meterAtRestore = number(meterAtRestore),
                        causeUnitId = causeUnit?.takeIf { it > 0 },
                        causeUnitOther = if (causeUnit == -1L) causeOther.trim() else "",
                        replacedUnits = replacedUnits.toList(),
                    ),
                )
            }) { FaultButtonLabel(fault) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text(incident.title) },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                item {
                    OutlinedTextField(action, { action = it }, label = { Text("Что сделано") },
                        modifier = Modifier.fillMaxWidth(), minLines = 2)
                }
                item {
                    OutlinedTextField(nature, { nature = it }, label = { Text("Характер") },
                        modifier = Modifier.fillMaxWidth(), singleLine = true)
                }
                item {
                    OutlinedTextField(cause, { cause = it }, label = { Text("Причина") },
                        modifier = Modifier.fillMaxWidth(), singleLine = true)
                }
                item {
                    OutlinedTextField(precursor, { precursor = it }, label = { Text("Предвестники") },
                        modifier = Modifier.fillMaxWidth(), singleLine = true)
                }
                item { Text("Узел-причина", style = MaterialTheme.typography.labelMedium) }
                // The chips act as a single choice: tapping the selected chip clears it to null,
                // and tapping another chip replaces the choice.
                item {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        units.forEach { u ->
                            FilterChip(causeUnit == u.id, { causeUnit = if (causeUnit == u.id) null else u.id }, { Text(u.name) })
                        }
                        // -1 marks a node outside the list; only values above zero ever reach
                        // causeUnitId.
                        FilterChip(causeUnit == -1L, { causeUnit = if (causeUnit == -1L) null else -1L }, { Text("Другой") })
                    }
                }
                // The free-text field shows only while "Другой" is selected. Its text is not reset
                // when deselected but is sent only under -1.
                if (causeUnit == -1L) item {
                    OutlinedTextField(causeOther, { causeOther = it }, label = { Text("Какой узел") },
                        modifier = Modifier.fillMaxWidth(), singleLine = true)
                }
                // With no nodes the header is hidden and the items call below adds no rows.
                if (units.isNotEmpty()) item { Text("Заменены узлы", style = MaterialTheme.typography.labelMedium) }
                // Keyed by node id, so checkbox rows keep their identity if the list changes.
                items(units, key = { it.id }) { u ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Checked state comes from membership in the snapshot list, so toggling
                        // updates the list and recomposes the row.
                        Checkbox(u.id in replacedUnits, { if (it) replacedUnits.add(u.id) else replacedUnits.remove(u.id) })
                        Text(u.name)
                    }
                }
                // Each hour field is its own list item; its string is parsed only when confirmed.
                hoursItem(hoursAtFailure, "Наработка при отказе, ч") { hoursAtFailure = it }
                hoursItem(meterAtRestore, "Наработка при восстановлении, ч") { meterAtRestore = it }
                hoursItem(partsWait, "Ожидание запчастей, ч") { partsWait = it }
                item {
                    OutlinedTextField(note, { note = it }, label = { Text("Комментарий") },
                        modifier = Modifier.fillMaxWidth(), minLines = 2)
                }
            }
        },
    )
}

/** Поле часов (дробное число) отдельным пунктом списка. */
private fun LazyListScope.hoursItem(value: String, label: String, onChange: (String) -> Unit) = item {
    // The decimal keyboard is only a hint: any typed text is stored, and number later drops what
    // it cannot parse.
    OutlinedTextField(value, onChange, label = { Text(label) },
        modifier = Modifier.fillMaxWidth(), singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}
