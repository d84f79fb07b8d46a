/*
 * Supplies a fresh Compose string state for the query, starting empty.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InitialQuery : () -> MutableState<String> {
    override fun invoke() = mutableStateOf("")
}
