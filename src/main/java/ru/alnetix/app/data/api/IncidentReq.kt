package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Новый отказ (kind = "incident") или неисправность (kind = "fault"). */
@Serializable
data class IncidentReq(
    @SerialName("equipment_id") val equipmentId: Long,
    val kind: String = "incident",
    val title: String,
    val description: String = "",
    val units: List<IncidentUnitReq> = emptyList(),
    val replaced: Boolean = false,
    @SerialName("replacement_note") val replacementNote: String = "",
)
