/*
 * Forwards each edit of the "why" request text straight into the shared state.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class RequestsWhyChange(private val why: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        why.value = it
    }
}
