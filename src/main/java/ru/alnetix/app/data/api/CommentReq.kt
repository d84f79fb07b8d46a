/*
 * Request body carrying the text of a new comment.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CommentReq(val text: String)
