/*
 * Fills a lazy list with the work screen's sections in a fixed order: header, quick actions,
 * orders, tasks, then the incident and fault blocks. The object is passed as a LazyListScope
 * builder and only forwards its captured states and lists to each section.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.alnetix.app.data.api.TaskDto
import ru.alnetix.app.data.db.OrderEntity

// Тело LazyColumn экрана WorkScreen: заголовок, сводка, заказы, задачи, инциденты и неисправности.
class WorkScreenItems(
    private val go: (String) -> Unit,
    private val creating: MutableState<Boolean>,
    private val orderFilter: MutableState<String>,
    private val tasks: Remote<List<TaskDto>>,
    private val taskFilter: MutableState<String>,
    private val orders: State<List<OrderEntity>>,
    private val myId: Long?,
    private val counts: Remote<Pair<Int, Int>>,
    private val orderFilters: List<Triple<String, String, Int>>,
    private val shownOrders: List<OrderEntity>,
    private val demo: Boolean,
    private val tick: MutableState<Int>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { WorkScreenHeader() }
        // The quick-actions object is built here and invoked with the item scope as its receiver.
        scope.item { WorkScreenQuickActionsItem(go, creating, orderFilter, tasks, taskFilter, orders, myId, counts).invoke(this) }
        scope.item { OrdersItem(go, orderFilters, orderFilter, shownOrders, orders) }
        scope.item { TasksItem(go, taskFilter, tasks) }
        // Reading tick.value inside the item makes both IncQuad blocks recompose when tick
        // changes; the first argument selects incident or fault.
        scope.item { IncQuad("incident", demo, tick.value, go) }
        scope.item { IncQuad("fault", demo, tick.value, go) }
    }
}
