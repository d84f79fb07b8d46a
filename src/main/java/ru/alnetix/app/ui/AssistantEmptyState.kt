/*
 * Shows the hint for an empty chat: preset questions from SUGGESTIONS and report formats from
 * REPORT_FORMATS, both laid out as wrapping button rows. A tap passes the button's text to the
 * file-level ask together with the caller's message list, busy, input and error state and the
 * Repository. The question is therefore sent through the same path the chat screen uses.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.ChatMsg

/** Подсказка пустого чата: примеры вопросов и форматы отчётов; нажатие сразу спрашивает. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AssistantEmptyState(
    msgs: SnapshotStateList<ChatMsg>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    input: MutableState<String>,
    error: MutableState<String?>,
    repo: Repository,
) {
    // This local helper binds the chat state so each button supplies only the text. Its body calls
    // the seven-argument ask, not itself.
    fun ask(text: String) = ask(msgs, scope, busy, input, error, repo, text)
    Column {
        Text(
            "Спроси про работы, задания, КПП, инциденты, персонал, заказы, материалы, коммерческое",
            color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(4.dp))
        // Both groups share this handler and differ only in the list passed.
        AskButtons(SUGGESTIONS, ::ask)
        // быстрый вход в форматы отчётности
        Spacer(Modifier.height(6.dp))
        Text("📋 Отчёты и дашборды", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
        Text("«Сформируй … за такой-то период»:", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(2.dp))
        AskButtons(REPORT_FORMATS, ::ask)
        Spacer(Modifier.height(6.dp))
    }
}

/** Кнопки-примеры в строку с переносом; нажатие отправляет текст кнопки. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AskButtons(examples: List<String>, ask: (String) -> Unit) {
    // FlowRow moves buttons to a new line when a row is full, with 6 dp gaps in both directions.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (ex in examples) {
            // Each button's lambda captures its own ex, so it sends its own text.
            OutlinedButton(onClick = { ask(ex) }, contentPadding = PaddingValues(horizontal = 10.dp)) {
                Text(ex, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
