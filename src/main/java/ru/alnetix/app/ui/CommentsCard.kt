/*
 * Renders an order's comments inside a SectionCard, each with a meta line and its text, followed
 * by a field for a new comment. The typed text lives in local remembered state. Sending passes it
 * to onSend and clears the field; storing or uploading it is left to the caller.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.db.CommentEntity
import ru.alnetix.app.util.fmtShort

/** Комментарии к наряду (неотправленные помечены ⟳) и поле нового; [onSend] получает его текст. */
@Composable
internal fun CommentsCard(comments: List<CommentEntity>, onSend: (String) -> Unit) {
    // Kept across recompositions only while this card stays in composition.
    var text by remember { mutableStateOf("") }
    SectionCard {
        SectionTitle("Комментарии (${comments.size})")
        comments.forEach { c ->
            HorizontalDivider(Modifier.padding(vertical = 6.dp))
            // listOfNotNull drops any null part, such as a missing author or the pending mark on a
            // sent comment. A sent comment reads "name · date", and an unsent one adds "⟳ не
            // отправлен".
            Text(listOfNotNull(c.userName, fmtShort(c.createdAt), if (c.pending) "⟳ не отправлен" else null).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
            Text(c.text, style = MaterialTheme.typography.bodyMedium)
        }
        OutlinedTextField(text, { text = it }, label = { Text("Новый комментарий") },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        // Disabled for blank input, so whitespace-only comments are never sent; the text reaches
        // onSend untrimmed.
        TextButton(onClick = { onSend(text); text = "" }, enabled = text.isNotBlank()) { Text("Отправить") }
    }
}
