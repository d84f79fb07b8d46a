package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

/** Device registration request */

@Serializable
data class DeviceReq(
    val token: String,
    val platform: String = "android"
)
