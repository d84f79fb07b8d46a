package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Yields a fresh searching flag that starts false.
 */
private object InitialSearching : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
