/*
 * Serializable record with an id, name, optional x/y coordinates, a state and an open-incident
 * count.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, missing x or y become null, missing state becomes "ok", and open_incidents maps
 * to openIncidents.
 */
@Serializable
data class MapEqDto(
    val id: Long,
    val name: String,
    val x: Double? = null,
    val y: Double? = null,
    val state: String = "ok",
    @SerialName("open_incidents") val openIncidents: Int = 0,
)
