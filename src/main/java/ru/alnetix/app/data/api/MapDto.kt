/*
 * Describes one map as decoded from JSON by kotlinx.serialization.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that omits any key still decodes; a missing kind becomes
 * "plant".
 */
@Serializable
data class MapDto(
    val kind: String = "plant",
    @SerialName("crane_map") val craneMap: Boolean = false,
    @SerialName("has_image") val hasImage: Boolean = false,
    @SerialName("image_version") val imageVersion: String = "",
    val equipment: List<MapEqDto> = emptyList(),
)
