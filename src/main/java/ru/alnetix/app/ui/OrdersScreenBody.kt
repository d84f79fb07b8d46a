/*
 * Renders the orders screen's title area: a single-line search field while searching, otherwise
 * the title with a one-line sync status. The field writes each edit straight into query. The
 * status text is picked by priority from syncing, the unsent ids and the last sync time.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import ru.alnetix.app.util.fmtMillis

internal class OrdersScreenBody(private val query: MutableState<String>, private val searching: MutableState<Boolean>, private val syncing: State<Boolean>, private val unsynced: State<List<Long>>, private val last: State<Long?>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (searching.value) OutlinedTextField(value = query.value, onValueChange = remember(query) { { query.value = it } }, placeholder = {
                OrdersScreenLambdas.searchPlaceholder()
            }, singleLine = true, modifier = Modifier.fillMaxWidth()) else Column {
            Text("Наряды")
            // Branches are checked in order, so an active sync hides the unsent count and any
            // unsent ids hide the last time; e.g. not syncing with ids [3, 7] gives "Не
            // отправлено: 2 …". takeLast(5) keeps only the final five characters of fmtMillis
            // output.
            val syncHint = when{ syncing.value -> "Синхронизация…"; unsynced.value.isNotEmpty() -> "Не отправлено: ${unsynced.value.size} (отправится при появлении связи)"; last.value != null -> "Обновлено ${fmtMillis(last.value!!).takeLast(5)}"; else -> "Ещё не синхронизировано" }
            // Colour depends only on unsent ids, so it stays tertiary during a sync even while the
            // text reads as syncing.
            Text(syncHint, style = MaterialTheme.typography.labelSmall, color = if (unsynced.value.isNotEmpty()) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.secondary)
        }
    }
}
