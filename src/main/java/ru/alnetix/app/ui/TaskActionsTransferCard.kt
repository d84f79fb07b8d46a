package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.TaskDto

/**
 * Шапка экрана задания: карточка задания, описание, кто поставил и кто исполняет, и кнопка
 * передачи — когда задание можно передать; пока идёт действие ([anyBusy]), она недоступна.
 */
@Composable
internal fun TaskActionsTransferCard(task: TaskDto, anyBusy: Boolean, onTransferClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TaskCard(task) {}
        if (task.description.isNotBlank()) Text(task.description, style = MaterialTheme.typography.bodyMedium)
        // Each part appears only when its name is non-null. With both, the line reads "поставил: A
        // · исполнитель: B"; with neither, the line is left out.
        val who = listOfNotNull(task.createdByName?.let { "поставил: $it" }, task.assigneeName?.let { "исполнитель: $it" })
        if (who.isNotEmpty()) {
            Text(who.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
        }
        // The button exists only when the task allows a transfer, and it stays disabled while any
        // action runs.
        if (task.canTransfer) {
            OutlinedButton(onClick = onTransferClick, modifier = Modifier.fillMaxWidth(), enabled = !anyBusy) {
                Text("Передать другому")
            }
        }
    }
}
