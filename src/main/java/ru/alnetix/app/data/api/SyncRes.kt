package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ на пакет ответов: результат по каждому пункту и обновлённый наряд. */
@Serializable
data class SyncRes(
    val results: List<SyncItemRes> = emptyList(),
    val order: OrderDto,
    @SerialName("submit_error") val submitError: String = "",
)
