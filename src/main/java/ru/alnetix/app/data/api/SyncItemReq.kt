/*
 * Carries one item's answer for syncing, serialized with item_id and answered_at as its snake_case
 * keys.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so each one must be passed, even when value or answeredAt is null.
 */
@Serializable
data class SyncItemReq(
    @SerialName("item_id") val itemId: Long,
    val value: String?,
    @SerialName("answered_at") val answeredAt: String?,
)
