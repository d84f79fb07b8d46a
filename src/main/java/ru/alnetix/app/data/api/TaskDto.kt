/*
 * Holds one task decoded from JSON by kotlinx.serialization, mapping snake_case keys such as
 * assignee_id onto properties.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * id, title, day, assigneeId and status have no default, so decoding fails when any is missing;
 * other absent keys become empty text, empty lists, null or false.
 */
@Serializable
data class TaskDto(
    val id: Long,
    val title: String,
    val description: String = "",
    val day: String,
    @SerialName("assignee_id") val assigneeId: Long,
    @SerialName("assignee_name") val assigneeName: String? = null,
    @SerialName("created_by_name") val createdByName: String? = null,
    @SerialName("equipment_id") val equipmentId: Long? = null,
    @SerialName("equipment_name") val equipmentName: String? = null,
    @SerialName("unit_name") val unitName: String? = null,
    val status: String,
    @SerialName("last_comment") val lastComment: String = "",
    val photos: List<Long> = emptyList(),
    @SerialName("labor_hours") val laborHours: Double? = null,
    @SerialName("can_change") val canChange: Boolean = false,
    @SerialName("can_edit") val canEdit: Boolean = false,
    @SerialName("can_transfer") val canTransfer: Boolean = false,
    val events: List<TaskEventDto>? = null,
)
