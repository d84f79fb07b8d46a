/*
 * Serializable response; defaults let decoding succeed when reply or offtopic is absent.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class ChatRes(val reply: String = "", val offtopic: Boolean = false)
