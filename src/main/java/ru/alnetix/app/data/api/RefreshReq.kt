/*
 * Request body carrying a refresh token under refresh_token.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshReq(@SerialName("refresh_token") val refreshToken: String)
