/*
 * Zooms the map in by one step of 1.5x, capped at 5x, and re-clamps the pan offset for the new
 * scale.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class IncidentMapZoomIn(
    private val scale: MutableState<Float>,
    private val shift: MutableState<Offset>,
    private val wPx: Float,
    private val hPx: Float
) : () -> Unit {
    override fun invoke() {
        // For example, 4 * 1.5 = 6 is capped to 5.
        val s = (scale.value * 1.5f).coerceAtMost(5f)
        shift.value = IncidentMapContent.clampShift(wPx, hPx, shift.value, s); scale.value = s
    }
}
