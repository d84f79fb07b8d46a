package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Пара токенов, выдаваемая при входе, обновлении и смене пароля. */
@Serializable
data class TokenRes(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
)
