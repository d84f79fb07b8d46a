package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

/** Должность; kind = "engineer" даёт права инженера. */
@Serializable
data class PositionDto(val name: String, val kind: String = "")
