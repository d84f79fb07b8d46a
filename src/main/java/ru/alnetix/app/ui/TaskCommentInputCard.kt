package ru.alnetix.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Поле комментария к заданию и кнопка отправки: недоступна для пустого текста и пока идёт действие. */
@Composable
internal fun TaskCommentInputCard(
    comment: String,
    isEmpty: Boolean,
    anyBusy: Boolean,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
) {
    SectionCard {
        // The text is owned by the caller, which must feed edits back through comment.
        OutlinedTextField(comment, onValueChange, label = { Text("Комментарий") }, modifier = Modifier.fillMaxWidth(), minLines = 2)
        // isEmpty is decided by the caller. TaskScreen passes comment.isBlank(), so
        // whitespace-only text cannot be sent.
        Button(onClick = onSend, modifier = Modifier.padding(top = 8.dp), enabled = !isEmpty && !anyBusy) { Text("Отправить") }
    }
}
