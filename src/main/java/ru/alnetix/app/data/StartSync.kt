package ru.alnetix.app.data

import ru.alnetix.app.data.api.OrderDto

/** Применение ответа сервера на взятие заказа в БД. */
internal suspend fun Repository.startSync(dto: OrderDto) = mergeOrder(dto)
