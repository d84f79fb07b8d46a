/*
 * Holds one row of per-unit equipment service state decoded from JSON by kotlinx.serialization,
 * with snake_case keys mapped through SerialName and defaults filling most keys the payload leaves
 * out.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only equipmentId, equipment, unitId, unit and state have no default, so a row missing any of
 * those keys fails to decode, while absent nullable fields stay null.
 */
@Serializable
data class StateRowDto(
    @SerialName("equipment_id") val equipmentId: Long,
    val equipment: String,
    @SerialName("inventory_no") val inventoryNo: String = "",
    val location: String = "",
    @SerialName("unit_id") val unitId: Long,
    val unit: String,
    val rule: String = "",
    val state: String,
    @SerialName("state_ru") val stateRu: String = "",
    val percent: Int = 0,
    @SerialName("meter_hours") val meterHours: Double = 0.0,
    @SerialName("last_service_at") val lastServiceAt: String? = null,
    @SerialName("last_service_hours") val lastServiceHours: Double = 0.0,
    @SerialName("remaining_hours") val remainingHours: Double? = null,
    @SerialName("remaining_days") val remainingDays: Int? = null,
    @SerialName("due_date") val dueDate: String? = null,
    @SerialName("forecast_date") val forecastDate: String? = null,
)
