/*
 * Tool request body; the short Kotlin names map onto the server keys tool_text, reason,
 * analog_link and quantity.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ToolRequestReq(
    @SerialName("tool_text") val what: String,
    @SerialName("reason") val why: String = "",
    @SerialName("analog_link") val link: String = "",
    @SerialName("quantity") val qty: Double = 1.0,
)
