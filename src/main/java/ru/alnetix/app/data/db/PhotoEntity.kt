package ru.alnetix.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row of "photos", keyed by a String key. serverId and path are nullable, so a photo may exist
 * locally only.
 */
@Entity(tableName = "photos")
data class PhotoEntity(
    @PrimaryKey val key: String,
    val orderId: Long,
    val itemId: Long,
    val serverId: Long?,
    val path: String?,       // путь к локальному файлу
    val pending: Boolean,    // фото ещё не загружено на сервер
    val userId: Long?,
    val createdAt: String?,
)
