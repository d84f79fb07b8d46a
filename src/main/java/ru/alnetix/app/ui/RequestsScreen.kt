/*
 * Shows a form for filing a tool request above a list of the site's requests fetched from the
 * server. The screen takes the API client from the context's repository and loads the list through
 * rememberRemote into the reqs holder. That holder feeds the bar actions, the form card and the
 * list below. The list draws from the holder's data and error fields.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.data.api.ToolRequestReq
import ru.alnetix.app.getRepo
import ru.alnetix.app.util.fmtShort

@Composable
fun RequestsScreen() {
    val ctx = LocalContext.current
    val api = ctx.getRepo().client
    val scope = rememberCoroutineScope()
    val reqs = rememberRemote(Unit) { api.api().toolRequests(true) }
    val what = remember { mutableStateOf("") }; val why = remember { mutableStateOf("") }
    // Quantity is kept as text and starts at "1"; busy is a flag held here for the form card.
    val link = remember { mutableStateOf("") }; val qty = remember { mutableStateOf("1") }; val busy = remember { mutableStateOf(false) }
    Scaffold(topBar = {
        ScreenBar({ Text("Заявки") }) { RequestsScreenActions(reqs)(this) }
    }) { pad ->
        LazyColumn(Modifier.padding(pad).imePadding(), contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The card gets the MutableState holders themselves rather than their values, so its
            // edits land in this screen's remembered state and survive recomposition.
            item { RequestFormCard(what, why, link, qty, busy, scope, api, ctx, reqs) }
            item { SectionTitle("Заявки участка") }
            // Each load state maps to exactly one kind of list entry: loading before the first
            // answer, then the error or empty placeholder row, then the requests.
            val r = reqs.data
            when {
                r == null && reqs.error == null -> item { Text("Загрузка…") }
                // Reached when data is null with an error set, or when data is an empty list; both
                // cases show the same row, which is given the whole holder.
                r.isNullOrEmpty() -> item { RequestsErrorText(reqs) }
                else -> items(r, key = RequestIdKey) { q ->
                    SectionCard { Text(q.toolText.ifBlank { "(текст)" }, fontWeight = FontWeight.SemiBold)
                        // A status code missing from REQ_RU is shown as the raw status string.
                        Text("Статус: ${REQ_RU[q.status] ?: q.status} · ${fmtShort(q.createdAt)}")
                        // The taken time is shown only when the server sent one.
                        if (q.takenAt != null) Text("Принято: ${fmtShort(q.takenAt)}")
                        // Only whether an analog link exists is shown, never the link itself.
                        if (q.analogLink.isNotBlank()) Text("Со ссылкой на аналог") } }
            }
        }
    }
}
