package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Кнопки смены статуса задания: по одной на каждый статус, куда [TASK_NEXT] разрешает перейти из
 * [status], с подписью из [TASK_BTN]. Для статусов из [NEED_COMMENT] сначала спрашивается
 * комментарий, без него [onChange] не вызывается. Пока [busy], кнопки недоступны.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TaskStatusButtons(status: String, busy: Boolean, onChange: (status: String, comment: String) -> Unit) {
    // Holds the status waiting for a comment; null means no dialog is shown.
    var asking by remember { mutableStateOf<String?>(null) }
    // Keyed on asking, so every dialog opens with an empty comment, and text typed for one status
    // never carries over to another.
    var comment by remember(asking) { mutableStateOf("") }
    FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (next in TASK_NEXT[status].orEmpty()) {
            // A status that needs a comment only opens the dialog here; any other status calls
            // onChange at once with an empty comment.
            OutlinedButton({ if (next in NEED_COMMENT) asking = next else onChange(next, "") }, enabled = !busy) {
                // Falls back to the raw status code when TASK_BTN has no label for it.
                Text(TASK_BTN[next] ?: next)
            }
        }
    }
    // With no status being asked about, the composable returns before the dialog is built.
    val next = asking ?: return
    AlertDialog(
        onDismissRequest = { asking = null },
        confirmButton = {
            TextButton({ asking = null; onChange(next, comment.trim()) }, enabled = comment.isNotBlank()) { Text("Сохранить") }
        },
        dismissButton = { TextButton({ asking = null }) { Text("Отмена") } },
        title = { Text("Статус «${TASK_RU[next] ?: next}»") },
        text = {
            OutlinedTextField(comment, { comment = it }, label = { Text("Комментарий (обязательно)") },
                modifier = Modifier.fillMaxWidth(), minLines = 2)
        },
    )
}
