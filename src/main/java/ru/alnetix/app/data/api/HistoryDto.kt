package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Журнал записей: `total` / `counts` / `rows`.
 */
@Serializable
data class HistoryDto(
    val total: Int = 0,
    val counts: Map<String, Int> = emptyMap(),
    val rows: List<HistoryRowDto> = emptyList(),
)
