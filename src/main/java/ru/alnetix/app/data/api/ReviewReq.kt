/*
 * Serializable payload with a required approve flag and an optional comment.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ReviewReq(
    val approve: Boolean,
    val comment: String = "",
)
