/*
 * Shows a modal dialog that collects a task title, a description and an optional hour estimate,
 * keeping each field's text in remembered Compose state. The hours text is parsed again on every
 * recomposition into a nullable Double, and that value drives both the error mark on the hours
 * field and whether the confirm button is enabled. Confirming passes the trimmed texts and the
 * parsed hours to onSave, while cancelling or dismissing calls onDismiss.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Диалог создания новой задачи: название, описание и необязательная оценка в часах. */
@Composable
fun NewTaskDialog(
    onDismiss: () -> Unit,
    onSave: (title: String, description: String, estimatedHours: Double?) -> Unit,
) {
    // The text survives recomposition but starts empty again whenever the dialog leaves and
    // re-enters composition.
    val title = remember { mutableStateOf("") }
    val desc = remember { mutableStateOf("") }
    val hours = remember { mutableStateOf("") }                       // оценка трудозатрат, ч
    // A comma becomes a dot so both decimal separators parse: "1,5" gives 1.5, while blank text or
    // "abc" gives null.
    val h = hours.value.replace(',', '.').trim().toDoubleOrNull()
    // Confirm is enabled only when the trimmed title has at least two characters and the hours
    // text is blank or parses. For example, " a " is blocked, and blank hours sends null to
    // onSave.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(title.value.trim(), desc.value.trim(), h) },
                enabled = title.value.trim().length >= 2 &&
                    (hours.value.isBlank() || h != null),
            ) { Text("Создать") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Новое задание") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("Название") },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = desc.value,
                    onValueChange = { desc.value = it },
                    label = { Text("Описание") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                )
                // The error mark uses the same rule as the button: "2,5" passes, but "2ч" is
                // flagged and blocks saving.
                OutlinedTextField(
                    value = hours.value,
                    onValueChange = { hours.value = it },
                    label = { Text("Трудозатраты, ч") },
                    supportingText = { Text("Необязательно") },
                    isError = hours.value.isNotBlank() && h == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // This is only a hint; the dialog itself checks no roles.
                Text(
                    "Задание другим ставят инженер, модератор или администратор.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.secondary,
                )
            }
        },
    )
}
