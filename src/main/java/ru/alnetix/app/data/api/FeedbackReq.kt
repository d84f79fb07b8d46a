package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

/** kind: idea / bug / other; screen — маршрут, с которого отправлено. */
@Serializable
data class FeedbackReq(val kind: String, val text: String, val screen: String = "")
