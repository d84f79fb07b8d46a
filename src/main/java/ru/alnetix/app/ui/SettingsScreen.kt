/*
 * Renders a settings screen that shows the signed-in user, the server address and the sync status,
 * and offers a manual sync, a password change and logout. The user, the last sync time, the
 * syncing flag and the last error come from the repository's state flows. They are collected as
 * Compose state, so the screen recomposes whenever one of them changes. Three remembered local
 * flags control the dialogs. Logout reads the number of unsynced items in a coroutine before it
 * opens the confirmation dialog.
 */
package ru.alnetix.app.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.getRepo
import ru.alnetix.app.util.fmtMillis

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onLoggedOut: () -> Unit) {
    val context = LocalContext.current
    val repo = context.getRepo()
    // This scope belongs to the composition, so coroutines launched from the buttons are cancelled
    // if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val me by repo.me.collectAsState()
    val lastSync by repo.lastSync.collectAsState()
    val syncing by repo.syncing.collectAsState()
    val syncError by repo.lastError.collectAsState()
    var confirmLogout by remember { mutableStateOf(false) }
    // Set only when the logout button is pressed, and the confirmation dialog reads it, so it has
    // to be assigned before confirmLogout becomes true.
    var unsyncedCount by remember { mutableStateOf(0) }
    var showChangePassword by remember { mutableStateOf(false) }
    Scaffold(topBar = { ScreenBar({ Text("Настройки") }) }) { pad ->
        Column(
            Modifier.padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Пользователь", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.secondary)
            Text(me?.displayName ?: "—", style = MaterialTheme.typography.titleMedium)
            // This line appears only when both the user and the position are non-null. If onShift
            // is null, the shift text is empty and the line ends with "· ".
            me?.position?.let { pos ->
                val shift = when (me?.onShift) { true -> "на смене"; false -> "не на смене"; else -> "" }
                Text("${pos.name} · $shift")
            }
            // Administrator and moderator are mutually exclusive here, and administrator wins if
            // both are set. The storekeeper label on the next line is checked on its own and can
            // appear together with either of them.
            if (me?.isAdmin == true) Text("Администратор")
            else if (me?.isModerator == true) Text("Модератор")
            me?.let { u -> if (u.isStorekeeper) Text("Администратор склада") }
            // The button is hidden only when demoMode is exactly true. While the user is still
            // null, the button is shown.
            if (me?.demoMode != true) OutlinedButton(
                onClick = { showChangePassword = true },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Сменить пароль") }

            Text(
                "Сервер",
                style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.padding(top = 8.dp),
            )
            Text(repo.prefs.baseUrl)
            // A null lastSync means no sync has finished yet, so the placeholder text is shown
            // instead of a formatted time.
            val ts = lastSync?.let { fmtMillis(it) } ?: "ещё не было"
            Text("Последняя синхронизация: $ts", style = MaterialTheme.typography.bodyMedium)
            syncError?.let { Text("⚠ $it", color = MaterialTheme.colorScheme.error) }
            // The button is disabled while syncing is true, and its label changes at the same
            // time. Both follow the repository flow, not a local flag.
            OutlinedButton(
                onClick = { repo.syncSoon() },
                enabled = !syncing,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (syncing) "Синхронизация…" else "Синхронизировать сейчас") }
            Text(
                "Уведомления о новых нарядах приходят в фоне " +
                    "(проверка примерно раз в 15 минут и при открытии приложения). " +
                    "Разрешите уведомления в настройках Android.",
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary,
                modifier = Modifier.padding(top = 4.dp),
            )

            // The count and the flag are set in this order inside one coroutine, so the dialog
            // always opens with the count read at the moment of the press.
            Button(
                onClick = {
                    // Перед выходом узнаём, сколько нарядов ещё не отправлено,
                    // и показываем диалог подтверждения.
                    scope.launch { unsyncedCount = repo.unsyncedCount(); confirmLogout = true }
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                ),
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            ) { Text("Выйти из аккаунта") }
            Text(
                "Версия 1.11.0",
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary,
            )
        }
    }
    // The dialogs sit outside the Scaffold. They open in their own windows, so this placement does
    // not change how they look.
    if (showChangePassword) {
        ChangePasswordDialog(
            onDismiss = { showChangePassword = false },
            onDone = {
                showChangePassword = false
                Toast.makeText(context, "Пароль изменён", Toast.LENGTH_LONG).show()
            },
        )
    }
    if (confirmLogout) {
        // Dismissing the dialog by tapping outside it or by pressing Cancel only clears the flag.
        // On confirm, the flag is cleared first, and onLoggedOut runs only after logout returns.
        // For example, with unsyncedCount = 3 the dialog shows the loss warning with the count and
        // the button reads "Всё равно выйти", while with 0 it shows the plain data-removal text
        // and the button reads "Выйти".
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmLogout = false
                        scope.launch { repo.logout(); onLoggedOut() }
                    },
                ) { Text(if (unsyncedCount > 0) "Всё равно выйти" else "Выйти") }
            },
            dismissButton = {
                TextButton(onClick = { confirmLogout = false }) { Text("Отмена") }
            },
            title = { Text("Выйти из аккаунта?") },
            text = {
                Text(
                    if (unsyncedCount > 0)
                        "Не отправлено нарядов: $unsyncedCount. При выходе эти данные будут " +
                            "потеряны. Сначала дождитесь синхронизации."
                    else
                        "Локальные данные на устройстве будут удалены.",
                )
            },
        )
    }
}
