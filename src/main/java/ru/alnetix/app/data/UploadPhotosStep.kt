/*
 * Removes an uploaded photo's queue row, then merges the returned order.
 */
package ru.alnetix.app.data

import ru.alnetix.app.data.api.OrderDto
import ru.alnetix.app.data.db.PhotoEntity

internal suspend fun Repository.uploadPhotosStep(photo: PhotoEntity, dto: OrderDto) {
    dao.deletePhoto(photo.key); mergeOrder(dto)
}
