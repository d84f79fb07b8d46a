package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields other than id and username have defaults, so a response that omits them still decodes;
 * absent role flags read as false and absent position or on_shift as null.
 */
@Serializable
data class MeDto(
    val id: Long,
    val username: String,
    @SerialName("full_name") val fullName: String = "",
    @SerialName("is_admin") val isAdmin: Boolean = false,
    @SerialName("is_moderator") val isModerator: Boolean = false,
    @SerialName("is_storekeeper") val isStorekeeper: Boolean = false,
    val position: PositionDto? = null,
    /** Находится ли пользователь на смене; null — сервер не передал значение. */
    @SerialName("on_shift") val onShift: Boolean? = null,
    /** Сервер работает в демо-режиме. */
    @SerialName("demo_mode") val demoMode: Boolean = false,
    /** Карта крана включена для аккаунта. */
    @SerialName("crane_map") val craneMap: Boolean = false,
) {
    /**
     * False when position is null or its kind differs from "engineer".
     */
    val isEngineer: Boolean get() = position?.kind == "engineer"
    val isManager: Boolean get() = isAdmin || isModerator
    /**
     * A blank full name, including the empty default, falls back to username.
     */
    val displayName: String get() = fullName.ifBlank { username }
}
