package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Проверка наряда: принять или вернуть на доработку. [onAction] получает решение и комментарий;
 * вернуть можно только с комментарием. Пока [busy], кнопки недоступны.
 */
@Composable
internal fun ReviewCard(busy: Boolean, onAction: (approved: Boolean, comment: String) -> Unit) {
    // The comment lives in this card, and nothing here clears it after onAction.
    var comment by remember { mutableStateOf("") }
    SectionCard {
        SectionTitle("Проверка")
        OutlinedTextField(comment, { comment = it }, label = OrderScreenLambdas.reviewCommentLabel,
            modifier = Modifier.fillMaxWidth(), minLines = 2)
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Returning needs a non-blank comment, and the text is trimmed before onAction sees
            // it.
            OutlinedButton(onClick = { onAction(false, comment.trim()) }, enabled = !busy && comment.isNotBlank()) {
                Text("↩ На доработку")
            }
            // Approving needs no comment, so onAction may get an empty string. Only this button
            // takes the spare row width.
            Button(onClick = { onAction(true, comment.trim()) }, modifier = Modifier.weight(1f), enabled = !busy) {
                Text("✔ Принять")
            }
        }
    }
}
