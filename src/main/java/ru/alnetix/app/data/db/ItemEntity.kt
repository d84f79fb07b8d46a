/*
 * One checklist item per id, linked to its order by orderId and sorted by position. value,
 * answeredAt and outOfRange hold the answer, and dirty marks it as unsynced until it is cleared.
 */
package ru.alnetix.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "items")
data class ItemEntity(
    @PrimaryKey val id: Long,
    val orderId: Long,
    val position: Int,
    val text: String,
    val answerType: String,
    val optionsJson: String?,
    val unit: String,
    val minValue: Double?,
    val maxValue: Double?,
    val required: Boolean,
    val photoMode: String,
    val value: String?,
    val answeredAt: Long?,
    val outOfRange: Boolean,
    val dirty: Boolean = false,
    val serviceUnitId: Long? = null,
    val isMeter: Boolean = false,
)
