/*
 * Click callback that navigates to the route "order/" followed by the order's id.
 */
package ru.alnetix.app.ui

import ru.alnetix.app.data.db.OrderEntity

internal class OrderOpenAction(
    private val go: (String) -> Unit,
    private val order: OrderEntity
) : () -> Unit {
    override fun invoke() {
        go("order/" + order.id)
    }
}
