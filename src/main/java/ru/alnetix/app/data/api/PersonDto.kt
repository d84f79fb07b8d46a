package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Сотрудник из справочника (для передачи задания). */
@Serializable
data class PersonDto(
    val id: Long,
    @SerialName("display_name") val displayName: String,
    val position: PositionDto? = null,
    @SerialName("is_active") val isActive: Boolean = true,
)
