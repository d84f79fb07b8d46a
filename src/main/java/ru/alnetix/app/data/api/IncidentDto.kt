package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Серверная запись инцидента.
 */
@Serializable
data class IncidentDto(
    val id: Long,
    val kind: String = "incident",
    val title: String,
    val description: String = "",
    val status: String,
    @SerialName("occurred_at") val occurredAt: String,
    @SerialName("equipment_id") val equipmentId: Long? = null,
    @SerialName("equipment_name") val equipmentName: String? = null,
    val source: String = "staff",
    @SerialName("author_id") val authorId: Long? = null,
    @SerialName("author_name") val authorName: String? = null,
    val replaced: Boolean = false,
    @SerialName("replacement_note") val replacementNote: String = "",
    @SerialName("close_note") val closeNote: String = "",
    val units: List<IncidentUnitDto> = emptyList(),
    @SerialName("escalated_at") val escalatedAt: String? = null,
    @SerialName("hours_at_open") val hoursAtOpen: Double? = null,
)
