/*
 * Renders the tasks section as one Quad block, with a header action that navigates to "tasks" and
 * three fixed filter chips whose selected key is kept in `filter`. It also shows up to five rows
 * from the `Remote` result, and each row navigates to "task/<id>".
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.alnetix.app.data.api.TaskDto

//  ── Задачи и поручения ──────────────────────────────────────────────────
@Composable
internal fun LazyItemScope.TasksItem(
    go: (String) -> Unit,
    filter: MutableState<String>,
    tasks: Remote<List<TaskDto>>,
) {
    val sectionTasks = remember(go) { { go("tasks") } }
    val taskFilters = listOf("active" to "Мои активные", "by_me" to "Поставил я", "done" to "Выполненные")
    Quad("🗓 Задачи и поручения", sectionTasks,
        taskFilters.map { (k, t) -> Triple(k, t, filter.value == k) }, { filter.value = it }
    ) {
        val items = tasks.data ?: emptyList()
        // The error message takes priority over the loading and empty messages. When `data` is
        // null, `items` is empty, so no rows follow.
        if (tasks.error != null) Empty("⚠ ${tasks.error}")
        else if (tasks.data == null) Empty("Загрузка…")
        else if (items.isEmpty()) Empty("Задач нет")
        items.take(5).forEach { t ->
            val title = t.title
            // Only under the "by_me" filter is the assignee name added to the subtitle.
            val byme = filter.value == "by_me"
            val sub = listOfNotNull(dayRu(t.day), if (byme) t.assigneeName else null,
                t.equipmentName, t.laborHours?.let { "⏱ ${num(it)} ч" }).joinToString(" · ")
            val st = TASK_RU[t.status] ?: t.status
            Line(title, sub, st, taskColor(t.status), { go("task/${t.id}") })
        }
        // Passes the total task count, not the count beyond the five rows shown.
        val moreShown = items.size
        More(moreShown, remember(go) { { go("tasks") } })
    }
}
