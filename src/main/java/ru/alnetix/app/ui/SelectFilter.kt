/*
 * Writes its fixed key into the given filter state each time it is invoked, selecting that filter.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class SelectFilter(private val key: String, private val filter: MutableState<String>) : () -> Unit {
    override fun invoke() { filter.value = key }
}
