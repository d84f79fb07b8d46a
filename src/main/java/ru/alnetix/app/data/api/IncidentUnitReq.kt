/*
 * Serializable request body sending a unit id under the unit_id key, plus a replaced flag
 * defaulting to false.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IncidentUnitReq(
    @SerialName("unit_id") val unitId: Long,
    val replaced: Boolean = false,
)
