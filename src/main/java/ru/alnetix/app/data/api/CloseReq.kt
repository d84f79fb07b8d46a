/*
 * Close request body with an optional note, empty by default.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CloseReq(val note: String = "")
