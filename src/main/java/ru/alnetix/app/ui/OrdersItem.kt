/*
 * Renders the orders section of a lazy list as one Quad block, with a header action that navigates
 * to "orders", one filter chip per `filters` entry, and at most five order rows. Each chip is
 * labelled "title · count", is marked selected when its key equals `filter.value`, and writes its
 * key back into `filter` when picked. Rows come from `shown`, while `orders` is read only to
 * choose the empty-state text.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import ru.alnetix.app.data.db.OrderEntity
import ru.alnetix.app.util.fmtShort

//  ── Наряды ──────────────────────────────────────────────────────────────
@Composable
internal fun LazyItemScope.OrdersItem(
    go: (String) -> Unit,
    filters: List<Triple<String, String, Int>>,
    filter: MutableState<String>,
    shown: List<OrderEntity>,
    orders: State<List<OrderEntity>>,
) {
    // Keyed on `go`, so the same lambda is kept across recompositions until the navigator changes.
    val sectionOrders = remember(go) { { go("orders") } }
    Quad("📋 Наряды", sectionOrders,
        filters.map { (k, t, n) -> Triple(k, "$t · $n", filter.value == k) }, { filter.value = it }
    ) {
        // Tells "no orders at all" (the whole `orders` list is empty) apart from "orders exist but
        // none match the filter".
        if (shown.isEmpty()) Empty(if (orders.value.isEmpty()) "Нарядов нет (или ещё не синхронизировано)" else "Нет нарядов по фильтру")
        shown.take(5).forEach { o ->
            val title = o.title
            // `listOfNotNull` drops a null `equipmentName`, so the subtitle becomes "№12 · срок …"
            // with no empty segment.
            val sub = listOfNotNull("№${o.id}", o.equipmentName, "срок ${fmtShort(o.dueAt)}").joinToString(" · ")
            // Overdue overrides the status label, and a status missing from `STATUS_RU` is shown
            // as its raw value.
            val st = if (o.isOverdue) "просрочен" else (STATUS_RU[o.status] ?: o.status)
            val color = if (o.isOverdue) Color(0xFFDC2626) else statusColor(o.status)
            val orderAction = remember(go, o) { { go("order/${o.id}") } }
            Line(title, sub, st, color, orderAction)
        }
        val moreShown = shown.size
        // `More` is given the full size of `shown`, not the count left after the first five.
        More(moreShown, remember(go) { { go("orders") } })
    }
}
