/*
 * Node listed in an incident, with its name and whether it was replaced.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IncidentUnitDto(
    @SerialName("unit_id") val unitId: Long,
    @SerialName("unit_name") val unitName: String,
    val replaced: Boolean = false,
)
