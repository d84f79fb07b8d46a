/*
 * Writes each received string into the given Compose state, so any reader of it updates.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

class IncQuadLayerChanged(
    private val layerState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        layerState.value = it
    }
}
