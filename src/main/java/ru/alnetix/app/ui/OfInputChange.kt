package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class OfInputChange(
    private val of: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Writes the raw text with no trimming, so an empty string clears the orders filter.
        of.value = it
    }
}
