/*
 * Zooms the map out by one step of 1.5x, never below 1x, and keeps the pan offset valid for the
 * new scale.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class IncidentMapZoomOut(
    private val scale: MutableState<Float>,
    private val shift: MutableState<Offset>,
    private val wPx: Float,
    private val hPx: Float
) : () -> Unit {
    override fun invoke() {
        // For example, 1.2 / 1.5 = 0.8 is raised to 1.
        val s = (scale.value / 1.5f).coerceAtLeast(1f)
        // At full zoom-out any pan is dropped; otherwise the shift is clamped for the smaller
        // scale.
        shift.value = if (s == 1f) Offset.Zero else IncidentMapContent.clampShift(wPx, hPx, shift.value, s)
        scale.value = s
    }
}
