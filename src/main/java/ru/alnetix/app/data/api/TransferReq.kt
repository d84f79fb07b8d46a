/*
 * Request body naming the new assignee id and a required reason.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferReq(@SerialName("assignee_id") val assigneeId: Long, val reason: String)
