package ru.alnetix.app.data

import ru.alnetix.app.data.api.CommentDto
import ru.alnetix.app.data.api.OrderDto
import ru.alnetix.app.data.db.CommentEntity

/** Применение полученных с сервера деталей заказа (заказ + комментарии) в БД. */
internal suspend fun Repository.loadDetailsSync(dto: OrderDto, id: Long, cms: List<CommentDto>) {
    mergeOrder(dto)

    // Обновляем комментарии (серверные), сохраняя локальные-неотправленные.
    dao.deleteServerComments(id)
    // Old server comments are deleted first so the fresh list replaces them instead of duplicating
    // them; new rows are stored with pending = false.
    dao.putComments(cms.map {
        CommentEntity(serverId = it.id, orderId = id, userName = it.userName, text = it.text,
            createdAt = it.createdAt, pending = false)
    })
}
