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
import ru.alnetix.app.repo
import ru.alnetix.app.util.fmtShort

@Composable
fun RequestsScreen() {
    val ctx = LocalContext.current
    val api = ctx.repo.client
    val scope = rememberCoroutineScope()
    // The Unit key means the list loads once per composition, and afterwards only reloads through
    // reload().
    val reqs = rememberRemote(Unit) { api.api().toolRequests(true) }
    var what by remember { mutableStateOf("") }
    var why by remember { mutableStateOf("") }; var link by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("1") }; var busy by remember { mutableStateOf(false) }
    Scaffold(topBar = {
        ScreenBar({ Text("Заявки") }) { RequestsScreenBar(reqs)(this) }
    }) { pad ->
        LazyColumn(Modifier.padding(pad).imePadding(), contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                SectionCard {
                    OutlinedTextField(what, { what = it }, label = { Text("Что нужно") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(4.dp))
                    OutlinedTextField(link, { link = it }, label = { Text("Ссылка на аналог") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(4.dp))
                    OutlinedTextField(why, { why = it }, label = { Text("Зачем (кратко)") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
                    Spacer(Modifier.height(4.dp))
                    OutlinedTextField(qty, { qty = it }, label = { Text("Количество") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(4.dp))
                    // A blank "what" is sent as "—", though the button is disabled while it is
                    // blank. A quantity that does not parse as an integer is sent as 1, so "abc"
                    // or "" becomes 1.
                    Button({ busy = true; scope.launch { try { api.api().createToolRequest(ToolRequestReq(what = what.ifBlank { "—" },
                        link = link, why = why, qty = qty.toIntOrNull()?.toDouble() ?: 1.0))
                        // On success the text fields are cleared but the quantity is kept, and the
                        // list is reloaded so the new request shows up. On failure the form keeps
                        // its input.
                        toast(ctx, "Заявка отправлена"); what = ""; why = ""; link = ""; reqs.reload() } catch (e: Exception) { toast(ctx, "Ошибка: ${e.message}") }
                        // busy is reset after both success and failure, so the button becomes
                        // usable again. It blocks a second submit while a request is in flight.
                        busy = false } }, enabled = !busy && what.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("ОТПРАВИТЬ ЗАЯВКУ") }
                }
            }
            item { SectionTitle("Заявки участка") }
            // Each load state maps to exactly one kind of list entry: loading before the first
            // answer, then the error or empty placeholder row, then the requests.
            val r = reqs.data
            when {
                r == null && reqs.error == null -> item { Text("Загрузка…") }
                r.isNullOrEmpty() -> item { RequestsErrorText(reqs) }
                else -> items(r, key = RequestIdKey) { q ->
                    SectionCard { Text(q.toolText.ifBlank { "(текст)" }, fontWeight = FontWeight.SemiBold)
                        Text("Статус: ${REQ_RU[q.status] ?: q.status} · ${fmtShort(q.createdAt)}")
                        // The taken time is shown only when the server sent one.
                        if (q.takenAt != null) Text("Принято: ${fmtShort(q.takenAt)}")
                        if (q.analogLink.isNotBlank()) Text("Со ссылкой на аналог") } }
            }
        }
    }
}
