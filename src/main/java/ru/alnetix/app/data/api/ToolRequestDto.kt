package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Заявка на инструмент. */
@Serializable
data class ToolRequestDto(
    val id: Long,
    @SerialName("tool_text") val toolText: String,
    @SerialName("analog_link") val analogLink: String = "",
    val reason: String = "",
    val quantity: Double = 1.0,
    val status: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("taken_at") val takenAt: String? = null,
)
