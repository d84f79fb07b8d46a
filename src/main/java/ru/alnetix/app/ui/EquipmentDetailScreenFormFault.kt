package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

/**
 * Click handler that puts "fault" into the shared formState and does nothing else.
 */
internal class EquipmentDetailScreenFormFault(private val formState: MutableState<String?>) : (() -> Unit) {
    override fun invoke() {
        formState.value = "fault"
    }
}
