package ru.alnetix.app.data

import ru.alnetix.app.data.api.OrderDto

/** Синхронизация списка заказов: мержим серверные, удаляем локальные, которых нет на сервере. */
internal suspend fun Repository.pullSync(active: List<OrderDto>, recent: List<OrderDto>) {
    val all = active + recent
    all.forEach { mergeOrder(it) }
    // Убираем локальные заказы, которых больше нет на сервере, если у них нет локальных правок.
    val keep = all.map { it.id }
    // An order missing from both lists is dropped only if hasUnsynced is false, so unsent local
    // edits survive the pull.
    dao.idsNotIn(keep).forEach { id ->
        if (!hasUnsynced(id)) dropOrder(id)
    }
}
