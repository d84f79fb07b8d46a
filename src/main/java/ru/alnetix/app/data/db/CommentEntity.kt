/*
 * Row of the comments table; Room assigns localId when it is 0, serverId may be null, and pending
 * rows survive deleteServerComments.
 */
package ru.alnetix.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "comments")
data class CommentEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
    val serverId: Long?,
    val orderId: Long,
    val userName: String?,
    val text: String,
    val createdAt: String,
    val pending: Boolean
)
