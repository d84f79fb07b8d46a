/*
 * Supplies a fresh Compose string state for the filter key, starting at "active".
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InitialFilter : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("active")
}
