/*
 * Supplies a fresh Compose boolean state for searching, starting as false.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InitialSearching : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
