package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Новое задание; без due — на сегодня. */
@Serializable
data class TaskCreateReq(
    val title: String,
    val description: String = "",
    @SerialName("day") val due: String? = null,
    @SerialName("labor_hours") val hours: Double? = null,
)
