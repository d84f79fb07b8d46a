/*
 * Stores the quantity text exactly as typed; it is parsed only when the request is submitted.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class RequestsQtyChange(private val qty: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        qty.value = it
    }
}
