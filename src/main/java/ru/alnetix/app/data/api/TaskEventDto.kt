package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Событие в истории задания. */
@Serializable
data class TaskEventDto(
    val at: String,
    val kind: String? = null,
    val text: String? = null,
    val by: String? = null,
)
