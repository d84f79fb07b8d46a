package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** `{"generated_at": "...", "total": ..., "summary": {...}, "rows": [...]}`. */
@Serializable
data class StateReportDto(
    @SerialName("generated_at") val generatedAt: String? = null,
    val total: Int = 0,
    val summary: StateSummaryDto = StateSummaryDto(),
    val rows: List<StateRowDto> = emptyList(),
)
