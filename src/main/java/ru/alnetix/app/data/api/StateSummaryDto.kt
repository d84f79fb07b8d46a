/*
 * Counts in the report's summary object; any count missing from the JSON decodes as zero.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class StateSummaryDto(
    val due: Int = 0,
    val soon: Int = 0,
    val ok: Int = 0,
    val nodata: Int = 0,
)
