/*
 * Supplies the shared task-status tables, status colours, date and number formatters, and Compose
 * helpers for remote data used by the portal screens. TASK_RU, TASK_NEXT, TASK_BTN and
 * NEED_COMMENT all use the same task-status keys. rememberRemote builds a Remote and starts its
 * first reload. RefreshAction then reads that Remote's loading flag to show either a spinner or a
 * reload button.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

val TASK_RU = mapOf(
  "assigned" to "Назначен", "in_progress" to "В работе", "paused" to "Приостановлен",
  "done" to "Выполнен", "cancelled" to "Отменён",
)
/**
 * Lists the statuses reachable from each status; done and cancelled can only return to assigned.
 * Every target appears as a key in TASK_BTN.
 */
internal val TASK_NEXT = mapOf(
  "assigned" to listOf("in_progress", "paused", "done", "cancelled"),
  "in_progress" to listOf("paused", "done", "cancelled"),
  "paused" to listOf("in_progress", "done", "cancelled"),
  "done" to listOf("assigned"), "cancelled" to listOf("assigned"),
)
internal val TASK_BTN = mapOf(
  "in_progress" to "▶ В работу", "paused" to "⏸ Приостановить",
  "done" to "✔ Выполнено", "cancelled" to "✕ Отменить", "assigned" to "↺ Вернуть",
)
internal val NEED_COMMENT = setOf("paused", "done", "cancelled")

val REQ_RU = mapOf(
  "new" to "Новая", "approved" to "Одобрена", "ordered" to "Заказано",
  "done" to "Получено", "rejected" to "Отклонена",
)
val EQ_RU = mapOf(
  "alarm" to "Авария", "fault" to "Неисправность", "due" to "Требуется ТО",
  "soon" to "Скоро ТО", "ok" to "В норме",
)

/**
 * linkedMapOf keeps insertion order, so iteration always runs from incident to task.
 */
val HIST = linkedMapOf(
  "incident" to "❗ Отказы", "service" to "🔧 Обслуживание", "meter" to "⏱ Наработка",
  "order" to "📋 Наряды", "task" to "🗓 Задания",
)

/**
 * Any status not listed, including cancelled, falls through to gray.
 */
fun taskColor(s: String): Color = when (s) {
  "assigned" -> Color(0xFF2563EB); "in_progress" -> Color(0xFFD97706)
  "paused" -> Color(0xFF7C3AED);   "done" -> Color(0xFF16A34A)
  else -> Color(0xFF64748B)
}
/**
 * Any status not listed, including ok, falls through to green.
 */
fun eqColor(s: String): Color = when (s) {
  "soon" -> Color(0xFFCA8A04); "due" -> Color(0xFFD97706)
  "alarm" -> Color(0xFFDC2626); "fault" -> Color(0xFFEA580C)
  else -> Color(0xFF16A34A)
}

/**
 * Reorders the first ten characters of a yyyy-MM-dd string into dd.MM.yyyy and drops the rest.
 * Shorter input is returned unchanged, and the format itself is not checked.
 */
fun dayRu(iso: String): String = if (iso.length >= 10)
  "${iso.substring(8, 10)}.${iso.substring(5, 7)}.${iso.take(4)}" else iso
/**
 * Whole values print with no decimals, so 3.0 becomes "3". Other values round to two places and
 * drop trailing zeros, so 2.50 becomes "2.5". The default locale may use a comma separator, which
 * is why both ',' and '.' are trimmed.
 */
fun num(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString()
  else "%.2f".format(v).trimEnd('0').trimEnd(',', '.')

/** Remote-данные с перезагрузкой при смене ключей. */
@Composable
fun <T> rememberRemote(vararg keys: Any?, load: suspend () -> T): Remote<T> {
  // Changing any key creates a new Remote. LaunchedEffect is keyed on that instance, so the load
  // runs once for each new Remote.
  val remote = remember(*keys) { Remote(load) }
  LaunchedEffect(remote) { remote.reload() }
  return remote
}

/** Кнопка обновления; во время загрузки — спиннер. */
@Composable
fun RefreshAction(r: Remote<*>) {
  val scope = rememberCoroutineScope()
  if (r.loading) {
    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
      CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
    }
  } else {
    // The scope belongs to this composition, so a reload still running is cancelled when the
    // button leaves the screen.
    IconButton({ scope.launch { r.reload() } }) { Icon(Icons.Default.Refresh, contentDescription = "Обновить") }
  }
}
