package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Узел после сброса наработки. */
@Serializable
data class UnitDto(
    val id: Long,
    val name: String,
    @SerialName("last_service_at") val lastServiceAt: String? = null,
    @SerialName("last_service_hours") val lastServiceHours: Double = 0.0,
)
