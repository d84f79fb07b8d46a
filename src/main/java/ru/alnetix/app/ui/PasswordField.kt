/*
 * Two composables for entering and changing a password. PasswordField wraps an outlined text field
 * and keeps its own show/hide flag. ChangePasswordDialog holds the three entered values, an error
 * text and a busy flag in remembered state. On confirm it checks the values locally first, and
 * only when they pass does it launch repo.changePassword in a coroutine scope tied to the dialog.
 * While that call runs, busy disables both buttons and blocks dismissal.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.alnetix.app.getRepo

/** Минимальная длина нового пароля. */
private const val PASSWORD_MIN = 10

/**
 * Поле ввода пароля со значком-«глазом» для показа/скрытия символов в текущем
 * поле. По умолчанию [modifier] = полная ширина — поле растягивается по
 * контейнеру; в узком ряду можно передать своё.
 */
@Composable
fun PasswordField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    supporting: String? = null,
) {
    // Each field instance remembers its own flag, so toggling one of the dialog's three fields
    // leaves the other two masked.
    var shown by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (shown) VisualTransformation.None else PasswordVisualTransformation(),
        supportingText = supporting?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = {
            val desc = if (shown) "Скрыть пароль" else "Показать пароль"
            IconButton(onClick = { shown = !shown }, modifier = Modifier.semantics { contentDescription = desc }) {
                // The icon shows the opposite state to the text: a crossed-out eye while
                // characters are visible. Its contentDescription is null because the button's
                // semantics already carry desc.
                if (shown) {
                    Icon(Icons.Filled.VisibilityOff, contentDescription = null)
                } else {
                    Icon(Icons.Filled.Visibility, contentDescription = null)
                }
            }
        },
    )
}

/**
 * Смена пароля — диалог с тремя полями (текущий/новый/повтор с показом) и
 * кнопкой **«Сменить пароль»**. После смены на других устройствах и на сайте
 * придётся войти заново.
 */
@Composable
fun ChangePasswordDialog(
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val ctx = LocalContext.current
    val repo = ctx.getRepo()
    // The scope is bound to the dialog's composition, so a running request is cancelled if the
    // dialog leaves the composition.
    val scope = rememberCoroutineScope()
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    // A null value means no message is shown. The value is set either by validate or by a failed
    // request.
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // busy is read when the lambda is called, not when it is created, so back or an outside tap
    // during a request does nothing. The wrapper is rebuilt only when onDismiss changes.
    val dismiss = remember(onDismiss) { { if (!busy) onDismiss() } }

    // Текст ошибки для введённых значений или null, если всё в порядке.
    fun validate(): String? = when {
        // Only the first failing check is reported. For example, current "abc" with next "short"
        // and repeat "x" shows only the length message, even though the two new passwords also
        // differ.
        current.isEmpty() -> "Введите текущий пароль"
        // With PASSWORD_MIN = 10, a 9-character new password fails here and a 10-character one
        // passes.
        next.length < PASSWORD_MIN -> "Новый пароль — не короче $PASSWORD_MIN символов"
        next != repeat -> "Новые пароли не совпадают"
        // This is checked last, so it is reported only once the new password is long enough and
        // both copies match.
        next == current -> "Новый пароль совпадает с текущим"
        else -> null
    }

    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text("Сменить пароль") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PasswordField(current, { current = it }, "Текущий пароль")
                PasswordField(next, { next = it }, "Новый пароль", supporting = "Не короче $PASSWORD_MIN символов")
                PasswordField(repeat, { repeat = it }, "Новый пароль ещё раз")
                Text(
                    "После смены на других устройствах и на сайте нужно будет войти заново.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.secondary,
                )
                // The error appears below the hint and stays visible until the next confirm tap
                // sets err again.
                err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = {
                    err = validate()
                    if (err != null) return@TextButton
                    busy = true
                    scope.launch {
                        // busy is reset in both branches, so the buttons become enabled again
                        // whether the call succeeds or throws.
                        try {
                            repo.changePassword(current, next)
                            busy = false
                            // The fields are not cleared here; the caller decides what follows a
                            // successful change.
                            onDone()
                        } catch (e: Exception) {
                            busy = false
                            // An exception without a message falls back to the generic text, so a
                            // failure always shows something.
                            err = e.message ?: "Не удалось сменить пароль"
                        }
                    }
                },
            ) { Text("Сменить пароль") }
        },
        dismissButton = { TextButton(enabled = !busy, onClick = onDismiss) { Text("Отмена") } },
    )
}
