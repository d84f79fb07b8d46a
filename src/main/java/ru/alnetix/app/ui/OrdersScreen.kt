package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.db.OrderEntity
import ru.alnetix.app.getRepo

/** Фильтры списка нарядов: ключ и подпись чипа. */
private val ORDER_FILTERS = listOf("active" to "Активные", "mine" to "Мои", "review" to "На проверку",
    "overdue" to "Просрочены", "done" to "Завершены", "all" to "Все")

/** Наряд подходит под фильтр [key]; [myId] — для «Мои». */
private fun OrderEntity.fits(key: String, myId: Long?): Boolean = when (key) {
    "active" -> status in setOf("new", "in_progress", "review")
    "mine" -> mine(myId, this)
    "review" -> canReview
    "overdue" -> isOverdue
    "done" -> status in setOf("completed", "cancelled")
    else -> true
}

/**
 * Наряды из Room: поиск по названию, оборудованию или номеру, фильтры со счётчиками, ход
 * чек-листа, отметка неотправленного, строка синхронизации; нажатие открывает наряд через [go].
 */
@Composable
fun OrdersScreen(go: (String) -> Unit) {
    val repo = LocalContext.current.getRepo()
    val query = remember(calculation = InitialQuery)
    val searching = remember(calculation = InitialSearching)
    val filter = remember(calculation = InitialFilter)
    val orders = remember { repo.dao.orders() }.collectAsState(emptyList())
    val progress by remember { repo.dao.progress() }.collectAsState(emptyList())
    val unsynced = remember { repo.dao.unsyncedOrderIds() }.collectAsState(emptyList())
    val syncing = repo.syncing.collectAsState()
    val me by repo.me.collectAsState()
    val q = query.value.trim()
    val found = orders.value.filter { o ->
        q.isEmpty() || listOfNotNull(o.title, o.equipmentName, "№${o.id}").any { it.contains(q, ignoreCase = true) }
    }
    val filters = ORDER_FILTERS.map { (k, label) -> Triple(k, label, found.count { it.fits(k, me?.id) }) }
    val shown = found.filter { it.fits(filter.value, me?.id) }
    Scaffold(topBar = {
        val last = repo.lastSync.collectAsState()
        ScreenBar({ OrdersScreenBody(query, searching, syncing, unsynced, last)() },
            actions = { OrdersScreenActions(searching, query, syncing, repo)(this) })
    }) { pad ->
        Column(Modifier.padding(pad)) {
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
                content = OrdersFilterRowContent(filters, filter))
            if (shown.isEmpty()) Column(Modifier.padding(horizontal = 16.dp)) {
                Empty(if (orders.value.isEmpty()) "Нарядов нет (или ещё не синхронизировано)" else "Нет нарядов по фильтру")
            } else LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Gap,
                content = OrdersListContent(shown, progress.associateBy { it.orderId },
                    { id -> OrderOpenAction(go, shown.first { it.id == id })() }, unsynced))
        }
    }
}
