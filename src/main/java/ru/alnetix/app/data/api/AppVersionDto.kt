/*
 * Serializable app version record; every field has a default, so missing JSON keys still decode.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionDto(
    val available: Boolean  = false,
    val version:   String?  = null,
    val size:      Long     = 0L,
    val url:       String   = "/app.apk",
)
