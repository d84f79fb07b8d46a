/*
 * Callback that navigates to the "orders" route, the same target as OrdersGoAction.
 */
package ru.alnetix.app.ui

internal class OrdersTabAction(
    private val go: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        go("orders")
    }
}
