package ru.alnetix.app.data

import ru.alnetix.app.data.api.OrderDto

/** Применение ответа сервера на удаление фото в БД. */
internal suspend fun Repository.deletePhotoSync(dto: OrderDto) = mergeOrder(dto)
