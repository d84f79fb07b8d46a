package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.alnetix.app.data.db.OrderEntity
import ru.alnetix.app.getRepo

/**
 * Главный экран «Задачи»: сводка, мои наряды (из Room), задания, отказы и неисправности, новое задание.
 * Раз в минуту, пока экран виден, [tick] перезагружает задания, счётчики и разделы отказов.
 */
@Composable
fun WorkScreen(go: (String) -> Unit) {
    val ctx = LocalContext.current
    val repo = ctx.getRepo()
    val client = repo.client
    val scope = rememberCoroutineScope()
    val me by repo.me.collectAsState()
    // Remembered so the DAO flow is created once, not on every recomposition; the list is empty
    // until Room emits.
    val orders = remember { repo.dao.orders() }.collectAsState(emptyList())
    val orderFilter = remember(calculation = InitialOrderFilter)
    val taskFilter = remember(calculation = InitialTaskFilter)
    val creating = remember { mutableStateOf(false) }
    val tick = remember { mutableStateOf(0) }
    val owner = LocalLifecycleOwner.current
    // Пока экран виден — раз в минуту; ожидание идёт на IO, вне часов главного потока.
    LaunchedEffect(owner) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { while (true) { withContext(Dispatchers.IO) { delay(60_000) }; tick.value++ } }
    }
    // Keyed on the filter, so changing it builds a new Remote; reloadOn then records the current
    // tick, and no extra reload follows.
    val tasks = rememberRemote(taskFilter.value) {
        when (taskFilter.value) {
            "by_me" -> client.api().tasks(mine = false, createdByMe = true)
            "done" -> client.api().tasks(status = "done")
            else -> client.api().tasks(active = true)
        }
    }.reloadOn(tick.value)
    // Two calls in sequence giving (incidents, faults). Each count is the size of at most 500
    // results, so it never goes above 500.
    val counts = rememberRemote(Unit) {
        client.api().incidents(limit = 500, status = "open", kind = "incident").size to
            client.api().incidents(limit = 500, status = "open", kind = "fault").size
    }.reloadOn(tick.value)
    val myId = me?.id
    val all = orders.value
    // Each chip count is taken over the full list, so the numbers do not depend on which filter is
    // selected.
    val orderFilters = ORDER_FILTERS.map { (k, t, p) -> Triple(k, t, all.count { p(myId, it) }) }
    // orderFilter must hold one of the ORDER_FILTERS keys; first throws if it does not.
    val shownOrders = all.filter { o -> ORDER_FILTERS.first { it.first == orderFilter.value }.third(myId, o) }
    Column {
        ScreenBar({})
        LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Gap,
            content = WorkScreenItems(go, creating, orderFilter, tasks, taskFilter, orders, myId, counts, orderFilters, shownOrders, me?.demoMode == true, tick))
    }
    if (creating.value) NewTaskDialog({ creating.value = false }) { title, desc, hours ->
        scope.launch { createWorkTask(client, title, desc, hours, go, ctx, creating) }
    }
}

/** Фильтры раздела нарядов: ключ, подпись и условие (мой id, наряд). */
private val ORDER_FILTERS = listOf<Triple<String, String, (Long?, OrderEntity) -> Boolean>>(
    Triple("mine", "Мои", ::mine),
    Triple("review", "На проверку", { _, o -> o.canReview && o.status == "review" }),
    Triple("overdue", "Просроченные", { _, o -> o.isOverdue }),
    Triple("all", "Все", { _, _ -> true }),
)

/** Перезагрузка при смене [tick] с сохранением прежних данных на экране (без «Загрузка…» и сброса схемы). */
@Composable
internal fun <T> Remote<T>.reloadOn(tick: Int): Remote<T> {
    // Records the tick in effect when this Remote was remembered, so the effect's first run does
    // not reload.
    val first = remember(this) { tick }
    // Keyed on both values: every new tick restarts the effect and reloads while the data already
    // shown stays in place.
    LaunchedEffect(this, tick) { if (tick != first) reload() }
    return this
}
