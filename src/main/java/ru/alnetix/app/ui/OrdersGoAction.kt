/*
 * Click callback that navigates to the fixed "orders" route on each call.
 */
package ru.alnetix.app.ui

internal class OrdersGoAction(
    private val go: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        go("orders")
    }
}
