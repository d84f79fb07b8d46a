package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.alnetix.app.data.api.TaskDto

/** Заголовок экрана заданий; подпись — показаны только активные или все. */
@Composable
internal fun TasksBarTitle(all: Boolean) {
    Column {
        Text("Задания")
        Text(if (all) "все, с выполненными" else "активные", style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.secondary)
    }
}

/** Действия полосы заданий: чип «Все» переключает [all] через [onAll], затем обновление. */
@Composable
internal fun TasksBarContent(remote: Remote<List<TaskDto>>, all: Boolean, onAll: (Boolean) -> Unit) {
    // The chip passes on the inverse of the current value; the state itself lives with the caller.
    FilterChip(selected = all, onClick = { onAll(!all) }, label = { Text("Все") })
    RefreshAction(remote)
}
