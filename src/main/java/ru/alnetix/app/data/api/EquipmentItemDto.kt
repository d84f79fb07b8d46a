package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Единица оборудования из справочника. */
@Serializable
data class EquipmentItemDto(
    val id: Long,
    val name: String,
    @SerialName("inventory_no") val inventoryNo: String = "",
    val type: String = "",
    val serial: String = "",
    @SerialName("location_id") val locationId: Long? = null,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("is_crane") val isCrane: Boolean = false,
    /** "builtin:<name>", "file:<hash>" или пусто. */
    val icon: String = "",
)
