/*
 * Compose pieces shared by the app's screens: a top bar, a side menu, a feedback dialog and a
 * demo-mode banner. The bar's default hamburger calls whatever lambda an ancestor supplies through
 * LocalOpenMenu. AppDrawer and DemoBanner both collect repo.me, so they recompose when the
 * repository's user record changes, and the role flags in that record decide which menu entries
 * and banners appear. In-app navigation goes through the caller's go callback with a route string.
 * Website pages open in a browser through an ACTION_VIEW intent built from repo.prefs.baseUrl.
 * Sending feedback and leaving demo mode run in coroutine scopes tied to the composition.
 */
package ru.alnetix.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.MeDto
import ru.alnetix.app.getRepo

/**
 * Общие блоки всех экранов: верхняя полоса с гамбургером и
 * боковое меню.
 */

/** Открыть боковое меню. */
val LocalOpenMenu: ProvidableCompositionLocal<() -> Unit> = compositionLocalOf<() -> Unit> { {} }

/** Единый отступ между элементами рядов. */
val Gap = Arrangement.spacedBy(10.dp)

/** Верхняя полоса: гамбургер (или назад) + заголовок + справа действия. */
@Composable
fun ScreenBar(
    title: @Composable () -> Unit,
    navigationIcon: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Without a provider higher in the tree this is the default empty lambda, so tapping the
    // hamburger then does nothing.
    val openMenu = LocalOpenMenu.current
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When navigationIcon is given, invoke() returns Unit, which is non-null, so the elvis
        // branch is skipped. The hamburger is drawn only when navigationIcon is null.
        navigationIcon?.invoke() ?: IconButton(onClick = openMenu) {
            Icon(Icons.Default.Menu, contentDescription = "Меню")
        }
        // weight(1f) gives the title all the leftover width, which pushes the actions to the right
        // edge.
        Column(Modifier.weight(1f).padding(start = 4.dp)) {
            // A plain Text passed as title picks up titleLarge from here without setting its own
            // style.
            ProvideTextStyle(MaterialTheme.typography.titleLarge) { title() }
        }
        actions()
    }
}

/**
 * A ready-made navigationIcon for ScreenBar, for example navigationIcon = { BackIcon(onBack) },
 * which replaces the hamburger with a back arrow.
 */
@Composable
fun BackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "Назад")
    }
}

/** Боковое меню. */
@Composable
fun AppDrawer(current: String, go: (String) -> Unit) {
    val ctx = LocalContext.current
    val repo = ctx.getRepo()
    // me is nullable. While it is null, every role check below compares null with true, giving
    // false, so only the unconditional entries show.
    val me by repo.me.collectAsState()
    // canEquip is true for engineers and managers. It gates the "state" route and two browser
    // links further down.
    val canEquip = me?.isEngineer == true || me?.isManager == true
    val canStore = me?.isAdmin == true || me?.isStorekeeper == true
    // This flag lives in the drawer's composition. The dialog it opens is composed after the
    // sheet, at the end of this function.
    var feedback by remember { mutableStateOf(false) }

    /** Открыть страницу полной версии сайта в браузере. */
    fun web(path: String) {
        // The URL is plain concatenation of baseUrl, "/" and path. For example, path "privacy"
        // yields baseUrl + "/privacy", so the paths passed in carry no leading slash.
        ctx.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(repo.prefs.baseUrl + "/" + path)),
        )
    }

    // Пункт меню, ведущий на экран приложения по маршруту.
    @Composable
    fun item(route: String, emoji: String, label: String) = NavigationDrawerItem(
        label = { Text(label) },
        selected = current == route,
        onClick = { go(route) },
        icon = { Text(emoji) },
    )
    // A non-clickable, uppercased small heading in the secondary colour that separates blocks of
    // entries. The item helper above marks an entry selected only when current equals its route.
    @Composable
    fun group(title: String) = Text(
        title.uppercase(),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.secondary,
        modifier = Modifier.padding(start = 12.dp, top = 12.dp, bottom = 4.dp),
    )

    ModalDrawerSheet {
        // Scrolling lets the full list fit on short screens, since the number of entries grows
        // with the user's roles.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 16.dp)) {
            // Shows "—" until the repository has a user record or when it has no display name.
            Text(me?.displayName ?: "—", style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 12.dp),
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            // The branches are checked in order, so a user who is both admin and storekeeper is
            // labelled "администратор". Only one role label is ever shown, and the engineer and
            // manager flags play no part here.
            val role = when {
                me?.isAdmin == true -> "администратор"
                me?.isModerator == true -> "модератор"
                me?.isStorekeeper == true -> "администратор склада"
                else -> null
            }
            // listOfNotNull drops a missing position or role. For example, position "X" with the
            // admin flag gives "X · администратор", and neither gives an empty string, which
            // ifEmpty turns into "—".
            Text(listOfNotNull(me?.position?.name, role).joinToString(" · ").ifEmpty { "—" },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.padding(horizontal = 12.dp))
            // takeIf returns null unless demoMode is true, so the marker is skipped otherwise.
            me?.takeIf { it.demoMode }?.let {
                Text("🎭 Демо-режим (только у вас)", style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.tertiary,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
            }
            HorizontalDivider(Modifier.padding(vertical = 10.dp))

            // Everything in this "Работа" block is shown to every user. The route strings reach
            // the screen host through go.
            group("Работа")
            item("work", "🎯", "Задачи — всё в одном месте")
            item("orders", "📋", "Наряды")
            item("tasks", "🗓", "Задачи и поручения")

            group("Оборудование")
            item("equipment", "❗", "Оборудование и отказы")
            // Only for engineers or managers. Other users see just the equipment entry in this
            // block.
            if (canEquip) item("state", "🔧", "Состояние узлов")
            // The whole crane block, with its in-app route and its browser link to the map,
            // appears only when craneMap is true.
            if (me?.craneMap == true) {
                group("Краны")
                item("cranes", "🏗", "Краны")
                NavigationDrawerItem(
                    label = { Text("Открыть карту в полной версии") },
                    selected = false,
                    onClick = { web("projects/crane-maintenance") },
                    icon = { Text("🗺") },
                )
            }

            group("Инструмент")
            item("tools", "🧰", "Мой инструмент")
            item("requests", "🛒", "Заявки на инструмент")

            // Entries in this block open the website, so they pass selected = false: no in-app
            // route can match them.
            group("В полной версии сайта")
            NavigationDrawerItem(label = { Text("Журнал наставника") }, selected = false,
                icon = { Text("🎓") },
                onClick = { web("me/mentee-journal") })
            NavigationDrawerItem(label = { Text("Заявки на оформление") }, selected = false,
                icon = { Text("👤") },
                onClick = { web("me/access-applications") })
            // The nomenclature reference is available to storekeepers and admins as well as
            // engineers and managers.
            if (canStore || canEquip) {
                NavigationDrawerItem(label = { Text("Справочник номенклатуры") }, selected = false,
                    icon = { Text("📖") },
                    onClick = { web("tools/items") })
            }
            if (canEquip) {
                NavigationDrawerItem(label = { Text("Состояние узлов и пакеты ТО") }, selected = false,
                    icon = { Text("🔩") },
                    onClick = { web("equipment/maintenance") })
            }

            HorizontalDivider(Modifier.padding(vertical = 10.dp))
            // Shown only while AssistantChat.enabled is true at the time of composition.
            if (AssistantChat.enabled) item("assistant", "🤖", "Помощник")
            item("settings", "⚙", "Настройки")
            Text("Карта, сотрудники и отчёты откроются в браузере (вход — тем же логином).",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.padding(12.dp))

            HorizontalDivider(Modifier.padding(vertical = 6.dp))
            NavigationDrawerItem(label = { Text("Согласие на персональные данные") }, selected = false,
                icon = { Text("📄") },
                onClick = { web("consent") })
            NavigationDrawerItem(label = { Text("Политика конфиденциальности") }, selected = false,
                icon = { Text("🔒") },
                onClick = { web("privacy") })
            // Only flips the flag; the dialog itself is composed at the end of AppDrawer.
            TextButton(onClick = { feedback = true }, modifier = Modifier.padding(horizontal = 4.dp)) {
                Text("✉ Сообщить об ошибке / идея")
            }
        }
    }

    // The current route is passed as the screen, so the report records where the menu was opened.
    // onClose clears the flag, which removes the dialog.
    if (feedback) FeedbackDialog(current) { feedback = false }
}

/**
 * Обратная связь: идея / ошибка / другое. Сообщение уходит
 * администраторам портала.
 */
@Composable
fun FeedbackDialog(screen: String, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // kind only ever takes one of the chip keys below ("idea", "bug", "other") and starts at
    // "idea".
    var kind by remember { mutableStateOf("idea") }
    var text by remember { mutableStateOf("") }
    // busy disables Send while a request is in flight, so repeated taps cannot send the same
    // message twice.
    var busy by remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(
                enabled = !busy && text.trim().length >= 3,
                onClick = {
                    busy = true
                    scope.launch {
                        // sendFeedback already returns a Result, and any thrown exception is
                        // wrapped as a failure too, so both outcomes go through fold. The button
                        // checks the trimmed length, but the untrimmed text is sent: " ok " trims
                        // to 2 characters and stays disabled, while "abc" enables it.
                        val res = try {
                            ctx.getRepo().sendFeedback(kind, text, screen)
                        } catch (e: Exception) { Result.failure(e) }
                        busy = false
                        // On failure, the toast shows the exception's message, or "ошибка" when
                        // the exception has none.
                        val msg = res.fold(
                            onSuccess = { "Спасибо! Сообщение отправлено администраторам" },
                            onFailure = { e -> "Не отправилось: " + (e.message ?: "ошибка") },
                        )
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                        // The dialog closes after either outcome, once the toast has been shown.
                        onClose()
                    }
                },
            ) { Text("Отправить") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Отмена") } },
        title = { Text("Обратная связь") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "Сообщение получат администраторы портала.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.secondary,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Each pair holds the key that is sent and the label that is shown. A chip is
                    // selected when kind equals its key, so exactly one chip is highlighted.
                    listOf("idea" to "Идея", "bug" to "Ошибка", "other" to "Другое").forEach { (k, l) ->
                        FilterChip(selected = kind == k, onClick = { kind = k }, label = { Text(l) })
                    }
                }
                // minLines = 4 keeps the field tall even when it is empty. The same text state
                // drives the Send button's enabled check.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("Что предложить / что случилось") },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 4,
                )
            }
        },
    )
}

/**
 * Баннер демо-режима: показывается, пока демо-режим включён; кнопка
 * выключает его после подтверждения.
 */
@Composable
fun DemoBanner() {
    val ctx = LocalContext.current
    val repo = ctx.getRepo()
    val me by repo.me.collectAsState()
    var asking by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The state and scope are created before this check, so the calls happen in the same order on
    // every composition. A null user or demoMode off renders nothing, and the banner vanishes as
    // soon as repo.me reports demo off.
    if (me?.demoMode != true) return
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the warning take the free width and keeps the button at the right edge.
        Text(
            "🎭 ДЕМО-РЕЖИМ (только у вас): данные тестовые",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.tertiary,
            modifier = Modifier.weight(1f),
        )
        // Only opens the confirmation; nothing changes until it is confirmed.
        TextButton(onClick = { asking = true }) { Text("Выключить") }
    }

    if (asking) {
        AlertDialog(
            onDismissRequest = { asking = false },
            confirmButton = {
                TextButton(onClick = {
                    asking = false
                    scope.launch {
                        // leaveDemo is awaited inside the coroutine before the restart intent is
                        // built, so the relaunch happens after the repository has left demo mode.
                        repo.leaveDemo()
                        // Перезапуск приложения в рабочем режиме.
                        val i = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                        // getLaunchIntentForPackage can return null, and then nothing is started.
                        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP
                        // finishes activities above an existing instance of the launch activity.
                        i?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        i?.let { ctx.startActivity(it) }
                    }
                }) { Text("Выключить и перезапустить") }
            },
            dismissButton = { TextButton(onClick = { asking = false }) { Text("Отмена") } },
            title = { Text("Выключить демо-режим?") },
            text = {
                Text("Вы снова увидите реальные производственные данные. " +
                        "Приложение перезапустится в рабочем режиме.")
            },
        )
    }
}

/** Подзаголовок секции внутри вкладки. */
@Composable
fun SectionTitle(text: String) = Text(
    text,
    style = MaterialTheme.typography.titleMedium,
    fontWeight = FontWeight.SemiBold,
    modifier = Modifier.padding(top = 4.dp),
)
