/*
 * Renders one task as a full-width clickable card: a top row pairs the title with a status badge,
 * a secondary line joins whichever details the task has, and the last comment shows only when
 * present.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.TaskDto

// Draws one task as a card with its title, status badge, details and last comment.
@Composable
fun TaskCard(t: TaskDto, onClick: () -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                // Weight 1f gives the title the width left after the badge, so a long title wraps
                // while the badge stays at the end.
                Text(t.title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium)
                // A status with no entry in TASK_RU falls back to its raw string.
                Badge(TASK_RU[t.status] ?: t.status, taskColor(t.status))
            }
            // listOfNotNull drops absent parts, so separators sit only between present ones: day
            // plus two photos gives "day · 📷 2". Unit name appears only alongside an equipment
            // name.
            val meta = listOfNotNull(
                dayRu(t.day),
                t.equipmentName?.let { "⚙ $it" + (t.unitName?.let { u -> " / $u" } ?: "") },
                t.laborHours?.let { "⏱ ${num(it)} ч" },
                if (t.photos.isNotEmpty()) "📷 ${t.photos.size}" else null,
            ).joinToString(" · ")
            Text(meta, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
            // Whitespace-only comments are skipped too.
            if (t.lastComment.isNotBlank())
                Text("💬 ${t.lastComment}", style = MaterialTheme.typography.bodySmall)
        }
    }
}
