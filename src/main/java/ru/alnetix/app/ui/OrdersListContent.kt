/*
 * Fills a lazy column with one card per shown order, paired with its progress and unsynced flag.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import ru.alnetix.app.data.db.OrderEntity
import ru.alnetix.app.data.db.Progress

internal class OrdersListContent(
    private val shown: List<OrderEntity>,
    private val prog: Map<Long, Progress>,
    private val onOpen: (Long) -> Unit,
    private val unsynced: State<List<Long>>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Order ids are the item keys and must be unique; orders with no progress entry get null,
        // and tapping passes the id to onOpen.
        lazyColumn.items(shown, key = { order -> order.id }) { order ->
            OrderCard(order, prog[order.id], order.id in unsynced.value) { onOpen(order.id) }
        }
    }
}
