package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Наряд с сервера; items приходит только при include_items=true или в карточке. */
@Serializable
data class OrderDto(
    val id: Long,
    val title: String,
    val status: String,
    @SerialName("is_overdue") val isOverdue: Boolean = false,
    @SerialName("equipment_name") val equipmentName: String? = null,
    @SerialName("location_name") val locationName: String? = null,
    @SerialName("assignee_name") val assigneeName: String? = null,
    @SerialName("reviewer_name") val reviewerName: String? = null,
    @SerialName("executor_id") val executorId: Long? = null,
    @SerialName("executor_name") val executorName: String? = null,
    @SerialName("review_comment") val reviewComment: String = "",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("due_at") val dueAt: String? = null,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    @SerialName("comments_count") val commentsCount: Int = 0,
    @SerialName("can_execute") val canExecute: Boolean = false,
    @SerialName("can_review") val canReview: Boolean = false,
    val items: List<ItemDto>? = null,
)
