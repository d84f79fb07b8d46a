/*
 * Asks the server to create a task, then clears the creating flag and navigates to the new task's
 * route; any failure shows a readable toast instead.
 */
package ru.alnetix.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.TaskCreateReq
import ru.alnetix.app.data.api.humanMessage

// Создание задачи: toast при ошибке, иначе закрытие диалога и переход на задачу.
internal suspend fun createWorkTask(
    c: ApiClient,
    title: String,
    desc: String,
    hours: Double?,
    go: (String) -> Unit,
    ctx: Context,
    creating: MutableState<Boolean>,
) {
    try {
        val r = c.api().createTask(TaskCreateReq(title, desc, hours = hours))
        // Reset only after the request succeeds, so a failure leaves the flag set.
        creating.value = false
        // For example, a returned id of 42 gives the route "task/42".
        go("task/${r.id}")
    } catch (e: Throwable) {
        toast(ctx, humanMessage(e))
    }
}
