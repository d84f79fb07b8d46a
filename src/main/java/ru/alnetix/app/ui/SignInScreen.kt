package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.data.api.humanMessage
import ru.alnetix.app.getRepo

/** Вход: адрес сервера, логин, пароль; пустые поля не отправляются. */
@Composable
fun SignInScreen(onSignedIn: () -> Unit) {
    val repo = LocalContext.current.getRepo()
    val scope = rememberCoroutineScope()
    // Only the server address is prefilled, from the saved preferences. Login and password start
    // empty each time the screen enters composition.
    var url by remember { mutableStateOf(repo.prefs.baseUrl) }
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Вход", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(url, { url = it }, label = { Text("Адрес сервера") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(user, { user = it }, label = { Text("Логин") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        PasswordField(pass, { pass = it }, "Пароль")
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Address and login must be non-blank, but the password is only checked for emptiness, so
        // spaces count as a password. busy is set in the click handler before launching, so the
        // button stays disabled for the whole request.
        Button(
            onClick = {
                busy = true
                error = null
                scope.launch {
                    try {
                        repo.login(url, user, pass)
                        // onSignedIn runs only when login returns without throwing.
                        onSignedIn()
                    } catch (e: Exception) {
                        // The message stays on screen until the next tap clears it.
                        error = humanMessage(e)
                    } finally {
                        // busy is reset in finally, so the button comes back after a failure as
                        // well.
                        busy = false
                    }
                }
            },
            enabled = !busy && url.isNotBlank() && user.isNotBlank() && pass.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Войти") }
    }
}
