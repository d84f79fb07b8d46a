/*
 * Meter reading in hours; correction is false unless set.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MeterReq(val hours: Double, val correction: Boolean = false)
