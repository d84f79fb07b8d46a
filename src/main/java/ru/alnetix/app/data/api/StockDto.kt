/*
 * Holds one stock row decoded from JSON with kotlinx.serialization, mapping snake_case keys onto
 * these properties.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only item_name and qty lack defaults, so other absent keys take the values shown.
 */
@Serializable
data class StockDto(
    @SerialName("item_name") val itemName: String,
    val category: String = "",
    val unit: String = "шт",
    @SerialName("inventory_no") val inventoryNo: String = "",
    val qty: Double,
    val since: String? = null,
)
