/*
 * Holds the items to sync and a submit flag, serialized through kotlinx.serialization.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class SyncReq(
    val items: List<SyncItemReq>,
    val submit: Boolean,
)
