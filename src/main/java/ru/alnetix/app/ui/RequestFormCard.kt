/*
 * Renders a card form for a new tool request and hands it to a submit handler. The four text
 * fields and the busy flag live in MutableState objects owned by the caller, so this composable
 * keeps no state of its own. Each field reads its state's value and writes edits back through a
 * Requests*Change handler built around that same state. The submit button stays disabled while
 * busy is true or while either required field has fewer than two characters after trimming; for
 * example, what = " a " trims to "a", length 1, so the button is off.
 */
package ru.alnetix.app.ui

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.ToolRequestDto

/**
 * Recomposes whenever any passed state changes, because the field values and the button's enabled
 * check read them directly.
 */
@Composable
internal fun RequestFormCard(
    what: MutableState<String>,
    why: MutableState<String>,
    link: MutableState<String>,
    qty: MutableState<String>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    client: ApiClient,
    context: Context,
    remote: Remote<List<ToolRequestDto>>,
) {
    ElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SectionTitle("Новая заявка")
            // The asterisks in the labels mark the two fields that the button's enabled check
            // requires.
            OutlinedTextField(
                value = what.value,
                onValueChange = RequestsWhatChange(what),
                label = { Text("Что нужно *") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = why.value,
                onValueChange = RequestsWhyChange(why),
                label = { Text("Зачем (цель) *") },
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
            )
            // Link and quantity are optional: the enabled check ignores both, so they may stay
            // empty.
            OutlinedTextField(
                value = link.value,
                onValueChange = RequestsLinkChange(link),
                label = { Text("Ссылка") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = qty.value,
                onValueChange = RequestsQtyChange(qty),
                label = { Text("Кол-во") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // RequestsSubmitClick is built during composition on each recomposition; only its
            // invoke, on a tap, sends the request.
            Button(
                onClick = RequestsSubmitClick(scope, busy, client, context, remote, what, why, link, qty),
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value && what.value.trim().length >= 2 && why.value.trim().length >= 2,
            ) { Text("Отправить") }
        }
    }
}
