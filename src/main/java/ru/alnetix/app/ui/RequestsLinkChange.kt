/*
 * Forwards each edit of the request link text straight into the shared state.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class RequestsLinkChange(private val link: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        link.value = it
    }
}
