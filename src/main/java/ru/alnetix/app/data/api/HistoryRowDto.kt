/*
 * Decoded JSON history entry; its timestamp stays an unparsed string.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing at, type or title fails decoding; the other keys fall back to their defaults.
 */
@Serializable
data class HistoryRowDto(
    val at: String,
    val type: String,
    @SerialName("type_ru") val typeRu: String = "",
    val title: String,
    val text: String = "",
    @SerialName("user_name") val userName: String? = null,
    val severity: String? = null,
)
