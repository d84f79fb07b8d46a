/*
 * Serializable single flag; a missing enabled key decodes as false.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AssistantStatus(
    val enabled: Boolean = false,
)
