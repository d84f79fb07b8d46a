/*
 * Describes one item exchanged as JSON: its text, answer settings, any recorded answer with its
 * range flag, a photo policy and attached photos.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless id, text and answer_type are present; every other field falls back to its
 * default when missing, and snake_case keys map through SerialName.
 */
@Serializable
data class ItemDto(
    val id: Long,
    val position: Int = 0,
    val text: String,

    // Answer config.
    @SerialName("answer_type") val answerType: String,
    val options: List<String>? = null,
    val unit: String = "",
    @SerialName("min_value") val minValue: Double? = null,
    @SerialName("max_value") val maxValue: Double? = null,
    val required: Boolean = true,

    // Answer; null when unanswered.
    val value: String? = null,
    @SerialName("answered_at") val answeredAt: String? = null,
    @SerialName("out_of_range") val outOfRange: Boolean = false,

    // Photo policy, "none" by default.
    val photo: String = "none",

    @SerialName("service_unit_id") val serviceUnitId: Long? = null,
    @SerialName("is_meter") val isMeter: Boolean = false,

    val photos: List<PhotoDto> = emptyList(),
)
