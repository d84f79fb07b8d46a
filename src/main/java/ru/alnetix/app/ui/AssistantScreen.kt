/*
 * Builds the assistant chat screen. A question from the input, a suggestion or a topic button goes
 * through ask(), which appends it to the shared message list, sends the recent history through the
 * repository's API client, and appends the reply or a readable error. Assistant replies are
 * rendered by rich(), which turns bold and link markup into styled text; link targets are stored
 * as "link" annotations, and appRoute maps "#/…" targets to native route strings. Messages come
 * from AssistantChat.messages, while input, busy and error are remembered per screen. The busy
 * flag keeps at most one request in flight, and the new-dialog button cancels that request before
 * clearing the list.
 */
package ru.alnetix.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import ru.alnetix.app.data.Repository
import ru.alnetix.app.getRepo
import ru.alnetix.app.data.api.ChatMsg
import ru.alnetix.app.data.api.ChatReq
import ru.alnetix.app.data.api.humanMessage

/**
 * Two alternatives. The first is a link: a label of 1–80 chars with no ']' in group 1, and in
 * group 2 a target that is "#/" plus chars other than whitespace and ')', or exactly "/report" or
 * "/m". The second is bold: 1–120 chars with no '*' in group 3.
 */
private val LINK = Regex("""\[([^\]]{1,80})]\((#/[^\s)]*|/report|/m)\)|\*\*([^*]{1,120})\*\*""")

/** Примеры вопросов на пустом экране чата. */
internal val SUGGESTIONS = listOf(
    "Какие наряды у меня на сегодня?", "Мои задания на неделю", "Открытые отказы по оборудованию",
    "Что с моими заявками на инструмент?",
)

/** Форматы отчётов: кнопка отправляет текст как вопрос. */
internal val REPORT_FORMATS = listOf(
    "Сформируй сводку по нарядам за неделю", "Сформируй отчёт по отказам за месяц",
    "Сформируй дашборд по заданиям за месяц",
)

/** Быстрые темы под первым ответом ассистента. */
internal val TOPICS = listOf("Наряды", "Задания", "Отказы и неисправности", "Инструмент")

/** **bold** + [текст](ссылка): ссылки получают аннотацию "link". */
internal fun rich(text: String, linkColor: Color): AnnotatedString = buildAnnotatedString {
    // i is the end of the previous match, so each substring(i, start) copies the plain text
    // between matches, which findAll returns in order and without overlap.
    var i = 0
    for (m in LINK.findAll(text)) {
        append(text.substring(i, m.range.first))
        // Kotlin gives an empty groupValues entry for a group that did not take part in the match.
        // Group 1 needs at least one char, so an empty group 1 means the bold branch matched.
        if (m.groupValues[1].isNotEmpty()) {
            // For example "См. [наряд](#/order/12)" yields "См. наряд", with "наряд" underlined
            // and annotated "link" → "#/order/12". Only the label is shown; the target is kept as
            // the annotation.
            pushStringAnnotation("link", m.groupValues[2])
            pushStyle(
                SpanStyle(color = linkColor, fontWeight = FontWeight.SemiBold, textDecoration = TextDecoration.Underline),
            )
            append(m.groupValues[1])
            // pop() closes the most recently pushed item, so the first pop ends the style and the
            // second ends the annotation.
            pop()
            pop()
        } else {
            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            append(m.groupValues[3])
            pop()
        }
        // range.last is inclusive, hence +1. For the example above, the match starts at 4 and ends
        // at 25, so i becomes 26.
        i = m.range.last + 1
    }
    // Appends the tail after the last match. With no matches, the whole text is appended
    // unchanged.
    append(text.substring(i))
}

/** Отправить вопрос ассистенту; ответ или ошибка допишутся в общее состояние чата. */
internal fun ask(
    msgs: SnapshotStateList<ChatMsg>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    input: MutableState<String>,
    error: MutableState<String?>,
    repo: Repository,
    text: String,
) {
    // Whitespace-only text trims to empty and is dropped. A question sent while busy is true is
    // also dropped, so a second tap cannot start a parallel request.
    val t = text.trim()
    if (t.isEmpty() || busy.value) return
    input.value = ""
    error.value = null
    // The question is added before the request is built, so takeLast(10) includes it. With 15
    // messages in the list, that is the 9 previous messages plus this question.
    msgs.add(ChatMsg("user", t))
    busy.value = true
    // в запрос уходят до 10 последних сообщений
    scope.launch {
        try {
            // msgs is read inside the coroutine, so the list it sees is the one present when the
            // coroutine runs. The reply is appended as an "assistant" message.
            val r = repo.client.api().assistantChat(ChatReq(msgs.takeLast(10)))
            msgs.add(ChatMsg("assistant", r.reply))
        } catch (e: CancellationException) {
            // Rethrowing lets the cancellation finish the coroutine normally. The finally block
            // still clears busy, so the Send button comes back after a new dialog.
            throw e // «новый диалог» отменил запрос — не ошибка
        } catch (e: Throwable) { error.value = humanMessage(e) } finally { busy.value = false }
    }
}

/** Веб-ссылка «#/…» → нативный маршрут. null — нет соответствия или в ссылке нет номера. */
internal fun appRoute(link: String): String? {
    // Order matters. "#/equipment/" must be tested before the bare "#/equipment" prefix, which
    // would also match it. "#/tasks" and "#/orders" do not match the "#/task/" and "#/order/"
    // branches because the next char differs.
    val r = when {
        link == "#/" || link.startsWith("#/work") -> "work"
        link.startsWith("#/orders") -> "orders"
        link.startsWith("#/tasks") || link.startsWith("#/new-task") -> "tasks"
        // Keeps only the leading digits. "#/task/42?x=1" becomes "task/42", while "#/task/abc"
        // becomes "task/".
        link.startsWith("#/task/") -> "task/" + link.removePrefix("#/task/").takeWhile { it.isDigit() }
        link.startsWith("#/order/") -> "order/" + link.removePrefix("#/order/").takeWhile { it.isDigit() }
        link.startsWith("#/equipment/") -> "equipment/" + link.removePrefix("#/equipment/").takeWhile { it.isDigit() }
        link.startsWith("#/equipment") || link.startsWith("#/incidents") -> "equipment"
        link.startsWith("#/cranes") -> "cranes"
        link.startsWith("#/my-tools") -> "tools"
        link.startsWith("#/requests") -> "requests"
        else -> null
    }
    // A route ending in "/" means no id digits were found, so it is rejected. "/report", "/m" and
    // unknown targets reach here as null.
    if (r == null || r.endsWith("/")) return null
    return r
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AssistantScreen(onBack: () -> Unit, go: (String) -> Unit) {
    val context = LocalContext.current
    val repo = context.getRepo()
    val scope = rememberCoroutineScope()
    val msgs = AssistantChat.messages
    val input = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val linkColor = MaterialTheme.colorScheme.primary

    // Keyed on message count and busy, so it scrolls on each new message and when the spinner
    // appears or disappears. Target: with 4 messages and busy true, index 3 + 1 = 4, the spinner
    // item. The empty-state item exists only when msgs is empty, which is skipped here.
    LaunchedEffect(msgs.size, busy.value) {
        if (msgs.isNotEmpty()) listState.animateScrollToItem(msgs.size - 1 + if (busy.value) 1 else 0)
    }

    // Binds this screen's state. The inner call resolves to the top-level ask because only that
    // overload takes seven arguments.
    fun ask(text: String) = ask(msgs, scope, busy, input, error, repo, text)

    // The new-dialog action cancels every coroutine launched in scope, so a pending reply is not
    // appended to the cleared list. It also hides the last error.
    Scaffold(
        topBar = {
            ScreenBar(
                title = { Text("🤖 Ассистент имени трудов дня") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") } },
                actions = {
                    // новый диалог
                    if (msgs.isNotEmpty()) IconButton(onClick = { scope.coroutineContext.cancelChildren(); AssistantChat.messages.clear(); error.value = null }) {
                        Icon(Icons.Default.Add, "Новый диалог")
                    }
                },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().imePadding()) {
            // Item order is empty state, messages, spinner, then error. The scroll index above
            // relies on messages starting at 0 whenever the list is not empty.
            LazyColumn(
                state = listState, modifier = Modifier.weight(1f), contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (msgs.isEmpty()) {
                    // The empty state receives the same state objects that ask takes.
                    item { AssistantEmptyState(msgs, scope, busy, input, error, repo) }
                }
                itemsIndexed(msgs) { i, m ->
                    Bubble(mine = m.role == "user") {
                        // Only the role "user" is right-aligned as the user's own message. Every
                        // other role is drawn as an assistant reply.
                        if (m.role == "user") {
                            Text(m.content, color = Color.White, style = MaterialTheme.typography.bodySmall)
                        } else {
                            // ссылки-действия (#/task/…) и **выделение** — только в ответах ассистента
                            val rtxt = remember(m.content) { rich(m.content, linkColor) }
                            // The annotated text is cached per message content. The click handler
                            // is built from that same text together with context, repo and go.
                            @Suppress("DEPRECATION")
                            ClickableText(
                                text = rtxt, style = MaterialTheme.typography.bodySmall,
                                onClick = AssistantLinkClick(rtxt, context, repo, go),
                            )
                            // быстрые темы — только у последнего ответа, пока пользователь ещё ничего не спрашивал
                            if (i == msgs.lastIndex && !msgs.any { it.role == "user" }) {
                                Spacer(Modifier.height(4.dp))
                                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                    for (ts in TOPICS) {
                                        // A topic is sent directly as a question. Like any ask, it
                                        // clears the input field.
                                        OutlinedButton(onClick = { ask(ts) }, contentPadding = PaddingValues(horizontal = 10.dp)) {
                                            Text(ts, style = MaterialTheme.typography.labelSmall)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // While busy, this spinner item adds one index after the last message.
                if (busy.value) item { Bubble(mine = false) { CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) } }
                // The error stays visible until the next accepted ask or a new dialog clears it.
                error.value?.let { e ->
                    item { Text(e, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }
                }
            }
            Text(
                "Отвечает только о работе в портале и видит только ваши данные",
                modifier = Modifier.padding(horizontal = 12.dp),
                color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelSmall,
            )
            Row(
                Modifier.fillMaxWidth().navigationBarsPadding().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = input.value, onValueChange = AssistantInputListener(input), modifier = Modifier.weight(1f),
                    placeholder = { Text("Ваш вопрос") }, maxLines = 4,
                )
                // Enabled only when idle and the input is not blank. ask() checks the trimmed text
                // and busy again.
                Button(onClick = AssistantAskAction(input, msgs, scope, busy, error, repo), enabled = !busy.value && input.value.isNotBlank(), modifier = Modifier.padding(start = 6.dp)) { Text("Спросить") }
            }
        }
    }
}

/** FAB «🤖» в правом нижнем углу основного экрана — поверх таб-бара. */
@Composable
fun AssistantFab(onClick: () -> Unit) {
    // поверх таб-бара и системных кнопок — отступ снизу под высоту бара
    Box(Modifier.fillMaxSize().navigationBarsPadding().padding(end = 16.dp, bottom = 96.dp), contentAlignment = Alignment.BottomEnd) {
        // The 96dp bottom padding lifts the button above the tab bar. RoundedCornerShape(50)
        // rounds each corner by 50 percent, and the 14dp padding sets the button's size around the
        // emoji.
        Box(
            modifier = Modifier.background(Color(0xFF4F46E5), RoundedCornerShape(50))
                .clickable(onClick = onClick).padding(14.dp),
        ) { Text("🤖", style = MaterialTheme.typography.titleLarge) }
    }
}

@Composable
internal fun Bubble(mine: Boolean, content: @Composable () -> Unit) {
    // Own messages align to the end and others to the start. Each bubble is capped at 320dp wide,
    // with a fixed color for own messages and the theme's surfaceVariant for the rest.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Box(
            modifier = Modifier.widthIn(max = 320.dp)
                .background(if (mine) Color(0xFF2563EB) else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(14.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) { content() }
    }
}
