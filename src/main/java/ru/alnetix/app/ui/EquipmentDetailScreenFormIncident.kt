package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

/**
 * Click handler that puts "incident" into the shared formState and does nothing else.
 */
internal class EquipmentDetailScreenFormIncident(private val formState: MutableState<String?>) : (() -> Unit) {
    override fun invoke() {
        formState.value = "incident"
    }
}
