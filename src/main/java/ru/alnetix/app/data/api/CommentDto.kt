/*
 * Comment as sent by the server; the author name may be absent.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentDto(
    val id: Long,
    @SerialName("user_name") val userName: String? = null,
    val text: String,
    @SerialName("created_at") val createdAt: String,
)
