/*
 * Serializable chat message that pairs a role string with its text content.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class ChatMsg(val role: String, val content: String)
