/*
 * Serializable request body carrying old and new passwords under snake_case JSON keys.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordReq(
    @SerialName("old_password") val oldPassword: String,
    @SerialName("new_password") val newPassword: String,
)
