/*
 * Decodes one item's sync result from JSON, mapping item_id to itemId; detail may be absent.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class SyncItemRes(
    @SerialName("item_id") val itemId: Long,
    val status: String,
    val detail: String = "",
)
