package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Сводка состояния и открытые инциденты.
 */
@Serializable
data class HealthDto(
    val state: String = "ok",
    @SerialName("open_incidents") val openIncidents: Int = 0,
    @SerialName("open_faults") val openFaults: Int = 0,
    val due: Int = 0,
    val soon: Int = 0,
)
