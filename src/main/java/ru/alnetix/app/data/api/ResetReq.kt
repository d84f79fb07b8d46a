/*
 * Serializable payload holding an optional hours value, null when omitted, and an optional note.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ResetReq(
    val hours: Double? = null,
    val note: String = "",
)
