/*
 * Callback that overwrites the shared order-filter state with each string it receives.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class OrderFilterChange(
    private val orderFilter: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        orderFilter.value = it
    }
}
