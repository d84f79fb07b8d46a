package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Узел оборудования (для выбора в отказе). */
@Serializable
data class UnitBriefDto(
    val id: Long,
    val name: String,
    @SerialName("is_active") val isActive: Boolean = true,
)
