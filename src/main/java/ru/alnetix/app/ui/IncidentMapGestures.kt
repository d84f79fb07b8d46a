package ru.alnetix.app.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Зум/панорама на один-два пальца; события поглощаем только при реальном движении. */
internal suspend fun PointerInputScope.incidentMapGestures(scale: MutableState<Float>, shift: MutableState<Offset>, wPx: Float, hPx: Float) {
    // Each new gesture restarts the handler after all fingers were lifted, so state never carries
    // over between gestures.
    awaitEachGesture { incidentMapZoomPan(scale, shift, wPx, hPx) }
}
