/*
 * Request body with a new task status and an optional comment.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TaskStatusReq(val status: String, val comment: String = "")
