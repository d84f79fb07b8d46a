package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.data.api.StateRowDto
import ru.alnetix.app.getRepo

/** Состояние узлов: отчёт «Внимание» / «Все», показание счётчика и сброс цикла узла. */
@Composable
fun StateScreen() {
    val ctx = LocalContext.current
    val repo = ctx.getRepo()
    val scope = rememberCoroutineScope()
    // Report, loading and error live in repository flows. This screen only collects them and asks
    // for loads.
    val reportState = repo.stateReport.collectAsState()
    val loading by repo.stateLoading.collectAsState()
    val error by repo.stateError.collectAsState()
    // The value "all" keeps every row. Any other value keeps only rows whose state is due or soon.
    val filter = remember(calculation = StateFilterDefault)
    // Each dialog shows while its state holds a row and closes when the state goes back to null.
    // The two states are independent.
    val meterFor = remember { mutableStateOf<StateRowDto?>(null) }
    val resetFor = remember { mutableStateOf<StateRowDto?>(null) }
    // Loads once when the screen enters composition.
    LaunchedEffect(Unit) { repo.loadState() }
    Scaffold(topBar = {
        ScreenBar({ Text("Состояние узлов") }) {
            // The button is off while loading is true, so a tap cannot start a second load on top
            // of a running one.
            IconButton({ scope.launch { repo.loadState() } }, enabled = !loading) { Icon(Icons.Default.Refresh, contentDescription = "Обновить") }
        }
    }) { pad ->
        val report = reportState.value
        // «Внимание» — узлы, которым требуется ТО или оно скоро; «Все» — весь отчёт.
        val rows = report?.rows.orEmpty().filter { filter.value == "all" || it.state == "due" || it.state == "soon" }
        Column(Modifier.padding(pad).fillMaxSize()) {
            StateFilterRow(filter, report?.summary, reportState)
            error?.let { Text("⚠ $it", Modifier.padding(24.dp), color = MaterialTheme.colorScheme.error) }
            // Rows are listed even under an error line, and the placeholder appears only when
            // there are no rows and no error. With the attention filter and no row due or soon,
            // the placeholder reads "Узлов нет" once loading ends.
            if (rows.isNotEmpty()) StateUnitsList(Modifier.fillMaxSize(), rows, meterFor, resetFor)
            else if (error == null) Text(if (loading || report == null) "Загрузка…" else "Узлов нет", Modifier.padding(24.dp),
                color = MaterialTheme.colorScheme.secondary)
        }
    }
    // The dialog closes itself before onSave runs. The request runs in the screen scope, so it
    // continues after the dialog leaves composition.
    meterFor.value?.let { row -> MeterDialog(row, meterFor) { h, c -> scope.launch { addMeterAndToast(repo, row, h, c, ctx) } } }
    resetFor.value?.let { row -> ResetDialog(row, resetFor) { note -> scope.launch { resetUnitAndToast(repo, row, note, ctx) } } }
}

/** Показание счётчика по оборудованию строки; корректировка разрешает значение меньше текущего. */
@Composable
private fun MeterDialog(row: StateRowDto, open: MutableState<StateRowDto?>, onSave: (Double, Boolean) -> Unit) {
    // Both fields are remembered inside the dialog, so they start blank and unchecked each time it
    // opens.
    val hours = remember { mutableStateOf("") }
    val correction = remember { mutableStateOf(false) }
    // A comma counts as a decimal point, so "12,5" gives 12.5. Text that does not parse gives
    // null, which keeps the confirm button disabled; value!! relies on that.
    val value = hours.value.replace(',', '.').trim().toDoubleOrNull()
    AlertDialog(
        onDismissRequest = { open.value = null },
        confirmButton = { TextButton({ open.value = null; onSave(value!!, correction.value) }, enabled = value != null) { Text("Сохранить") } },
        dismissButton = { TextButton({ open.value = null }) { Text("Отмена") } },
        title = { Text("Показание: ${row.equipment}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Сейчас ${num(row.meterHours)} ч", style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(hours.value, { hours.value = it }, Modifier.fillMaxWidth(), label = { Text("Наработка, ч") },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The checkbox value goes to onSave as the second argument.
                    Checkbox(correction.value, { correction.value = it })
                    Text("Корректировка")
                }
            }
        },
    )
}

/** Сброс цикла узла (обслуживание выполнено) с примечанием. */
@Composable
private fun ResetDialog(row: StateRowDto, open: MutableState<StateRowDto?>, onReset: (String) -> Unit) {
    val note = remember { mutableStateOf("") }
    // Reset has no enable condition, so an empty note is sent as typed.
    AlertDialog(
        onDismissRequest = { open.value = null },
        confirmButton = { TextButton({ open.value = null; onReset(note.value) }) { Text("Сбросить") } },
        dismissButton = { TextButton({ open.value = null }) { Text("Отмена") } },
        title = { Text("Сбросить цикл: ${row.unit}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The text names the meter reading the service will be recorded at. The dialog
                // itself sends only the note.
                Text("${row.equipment}: обслуживание отмечается при ${num(row.meterHours)} ч", style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text("Примечание") }, minLines = 2)
            }
        },
    )
}
