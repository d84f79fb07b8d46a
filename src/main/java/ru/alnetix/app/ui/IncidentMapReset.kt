/*
 * Restores the map to no zoom and no pan by setting scale to 1 and shift to zero.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class IncidentMapReset(
    private val scale: MutableState<Float>,
    private val shift: MutableState<Offset>
) : () -> Unit {
    override fun invoke() {
        scale.value = 1f; shift.value = Offset.Zero
    }
}
