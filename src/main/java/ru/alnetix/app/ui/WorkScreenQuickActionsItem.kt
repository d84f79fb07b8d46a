/*
 * Renders one lazy-list item: a QuickActions block holding two rows of two equally weighted Stat
 * tiles. Values come from the orders state, the tasks and counts Remote data, and the task filter
 * state. Tapping a tile either sets a filter through SelectFilter or navigates with go.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.alnetix.app.data.api.TaskDto
import ru.alnetix.app.data.db.OrderEntity

/** Quick actions holding my orders/tasks counts and open alarms/faults. */
internal class WorkScreenQuickActionsItem(
    private val go: (String) -> Unit,
    private val creating: MutableState<Boolean>,
    private val orderFilter: MutableState<String>,
    private val tasks: Remote<List<TaskDto>>,
    private val taskFilter: MutableState<String>,
    private val orders: State<List<OrderEntity>>,
    private val myId: Long?,
    private val counts: Remote<Pair<Int, Int>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The create lambda is remembered without keys, so it keeps the first creating reference
        // across recompositions.
        QuickActions(go, remember { { creating.value = true } }) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Stat(orders.value.count { mine(myId, it) }.toString(), "мои наряды", Modifier.weight(1f), onClick = remember(orderFilter) { SelectFilter("mine", orderFilter) })
                // A number is shown only when tasks data is loaded and the task filter equals
                // "active"; otherwise "·" appears, so three loaded tasks under any other filter
                // still show "·".
                Stat(tasks.data?.let { if (taskFilter.value == "active") it.size.toString() else null } ?: "·", "мои задачи", Modifier.weight(1f), onClick = remember(taskFilter) { SelectFilter("active", taskFilter) })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Both tiles in this row open "equipment", and each shows "·" while counts data is
                // missing.
                Stat(counts.data?.first?.toString() ?: "·", "открытые аварии", Modifier.weight(1f), color = eqColor("alarm"), onClick = remember(go) { { go("equipment") } })
                Stat(counts.data?.second?.toString() ?: "·", "неисправности", Modifier.weight(1f), color = eqColor("fault"), onClick = remember(go) { { go("equipment") } })
            }
        }
    }
}
