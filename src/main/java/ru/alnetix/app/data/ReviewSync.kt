package ru.alnetix.app.data

import ru.alnetix.app.data.api.OrderDto

/** Применение ответа сервера на проверку заказа в БД. */
internal suspend fun Repository.reviewSync(dto: OrderDto) = mergeOrder(dto)
