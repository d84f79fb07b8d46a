/*
 * Carries an equipment id and its meter reading, mapped from the serialized key meter_hours.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent meter_hours key decodes as 0.0.
 */
@Serializable
data class EquipmentDto(
    val id: Long,
    /** Current meter reading in hours. */
    @SerialName("meter_hours") val meterHours: Double = 0.0,
)
