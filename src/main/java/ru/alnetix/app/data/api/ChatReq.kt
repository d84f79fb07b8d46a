/*
 * Serializable request body holding the ordered list of chat messages.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class ChatReq(val messages: List<ChatMsg>)
