/*
 * Tracks one touch gesture on the map, from the first press until every finger has lifted. Each
 * pointer event updates the shared scale and shift states. The shift is always clamped by
 * IncidentMapContent.clampShift for the map size wPx by hPx.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged

internal suspend fun AwaitPointerEventScope.incidentMapZoomPan(
    scale: MutableState<Float>, shift: MutableState<Offset>, wPx: Float, hPx: Float
) {
    // requireUnconsumed = false lets the gesture start even when another handler already consumed
    // the press.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        // Only fingers still down in this event are counted.
        val pointers = event.changes.count { it.pressed }
        // двумя пальцами всегда; одним — только когда уже увеличено
        if (pointers >= 2 || scale.value > 1f) {
            // The event's zoom factor multiplies the current scale, kept within 1..5; for example,
            // 4 * 1.5 = 6 becomes 5.
            val newScale = (scale.value * event.calculateZoom()).coerceIn(1f, 5f)
            val pan = event.calculatePan()
            // The pan is added to the old shift, then clamped against the new scale.
            shift.value = IncidentMapContent.clampShift(wPx, hPx, shift.value + pan, newScale)
            scale.value = newScale
            // Once fully zoomed out, leftover pan is discarded.
            if (newScale == 1f) shift.value = Offset.Zero
            // Only changes that actually moved are consumed, so taps still reach other handlers.
            event.changes.forEach { if (it.positionChanged()) it.consume() }
        }
    } while (event.changes.any { it.pressed })
}
