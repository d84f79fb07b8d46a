/*
 * Shows the task list screen. The list comes from the repository's client through rememberRemote
 * and reloads every 60 seconds while the screen is visible. A top-bar toggle changes the argument
 * sent to the tasks request. A floating button opens a creation dialog, which posts the new task
 * in the screen's coroutine scope and then opens it through onOpen.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.data.api.TaskCreateReq
import ru.alnetix.app.data.api.humanMessage
import ru.alnetix.app.getRepo

// ---- Задания ----
// Список заданий. Обновляется каждые 60 с, пока экран виден. Ошибки показываются через
// [rememberRemote]/[StateLine].
@Composable
fun TasksScreen(onOpen: (Long) -> Unit) {
    val context = LocalContext.current
    val app = context.getRepo()
    val client = app.client
    val scope = rememberCoroutineScope()
    var all by remember { mutableStateOf(false) }
    // The loader sends !all as the second argument, so all = false requests tasks(true, true), and
    // all is also passed to rememberRemote alongside the loader.
    val remote = rememberRemote(all) {
        client.api().tasks(true, !all)
    }
    // Reset only on dismiss or after a successful create, so a failed save leaves the dialog open
    // with what the user entered.
    var creating by remember { mutableStateOf(false) }
    WhileVisible(60_000L) { remote.reload() } // авто-обновление списка, пока открыт

    Scaffold(
        topBar = {
            ScreenBar(
                title = {
                    TasksBarTitle(all)
                },
                actions = {
                    TasksBarContent(remote, all) { all = it }
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { creating = true },
                text = { Text("Новое") },
                icon = { Icon(Icons.Default.Add, null) },
            )
        },
    ) { pad ->
        val list = remote.data ?: emptyList()
        // Null data and an empty result both land here, so StateLine gets the remote state
        // together with the empty-list text.
        if (list.isEmpty()) {
            Box(Modifier.padding(pad), contentAlignment = Alignment.TopStart) {
                StateLine(remote, "Заданий нет")
            }
        } else {
            LazyColumn(
                modifier = Modifier.padding(pad),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Gap,
            ) {
                // Keying items by id lets the lazy list keep each card's identity when a reload
                // reorders or replaces entries.
                items(list, key = { it.id }) { task ->
                    TaskCard(task) { onOpen(task.id) }
                }
            }
        }
    }

    if (creating) {
        NewTaskDialog(
            onDismiss = { creating = false },
            onSave = { title, desc, d ->
                scope.launch {
                    // On any exception, return@launch ends the coroutine right after the toast, so
                    // creating stays true and the dialog remains shown.
                    val created = try {
                        client.api().createTask(TaskCreateReq(title = title, description = desc, hours = d))
                    } catch (e: Exception) { return@launch toast(context, humanMessage(e)) }
                    creating = false
                    // If the response has a null id, the dialog still closes but no task is
                    // opened.
                    created.id?.let { onOpen(it) } // сразу в карточку нового задания
                }
            },
        )
    }
}
