/*
 * Stores one order as a row of the Room table orders, keyed by the order id, with server fields
 * plus two local fields that track unsent changes and the last send error.
 */
package ru.alnetix.app.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Property dueAt is stored in column deadline, so queries must use that name; pendingSubmit and
 * syncError default to false and null.
 */
@Entity(tableName = "orders")
data class OrderEntity(
    @PrimaryKey val id: Long,
    val title: String,
    val status: String,
    val isOverdue: Boolean,
    val equipmentName: String?,
    val locationName: String?,
    val assigneeName: String?,
    val reviewerName: String?,
    val executorId: Long?,
    val executorName: String?,
    val reviewComment: String,
    val createdAt: String?,
    @ColumnInfo(name = "deadline") val dueAt: String?,
    val startedAt: String?,
    val submittedAt: String?,
    val completedAt: String?,
    val commentsCount: Int,
    val canExecute: Boolean,
    val canReview: Boolean,
    val hasItems: Boolean,
    /** true, пока есть неотправленные локальные изменения. */
    val pendingSubmit: Boolean = false,
    /** Текст последней ошибки отправки на сервер. */
    val syncError: String? = null,
)
