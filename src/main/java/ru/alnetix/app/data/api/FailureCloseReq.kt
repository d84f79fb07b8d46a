package ru.alnetix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Запрос на закрытие сообщения об отказе / неисправности.

@Serializable
data class FailureCloseReq(
    val note: String = "",
    val action: String? = null,
    val nature: String? = null,
    val cause: String? = null,
    val precursor: String? = null,
    @SerialName("repair_started_at") val repairStartedAt: String? = null,
    @SerialName("restored_at") val restoredAt: String? = null,
    @SerialName("parts_wait_hours") val partsWaitHours: Double? = null,
    @SerialName("hours_at_failure") val hoursAtFailure: Double? = null,
    @SerialName("meter_at_restore") val meterAtRestore: Double? = null,
    @SerialName("cause_unit_id") val causeUnitId: Long? = null,
    @SerialName("cause_unit_other") val causeUnitOther: String = "",
    @SerialName("replaced_units") val replacedUnits: List<Long> = emptyList(),
)
