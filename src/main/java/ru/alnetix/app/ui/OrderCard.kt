package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.db.OrderEntity
import ru.alnetix.app.data.db.Progress
import ru.alnetix.app.util.fmtShort

/**
 * Наряд в списке: название и статус, номер, оборудование, место и срок, ход чек-листа (когда в
 * наряде есть пункты) и отметка о неотправленных изменениях; нажатие — [onClick].
 */
@Composable
internal fun OrderCard(o: OrderEntity, progress: Progress?, unsynced: Boolean, onClick: () -> Unit) {
    PortalCard(onClick) {
        Row(verticalAlignment = Alignment.Top) {
            Text(o.title, Modifier.weight(1f).padding(end = 8.dp), fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium)
            StatusBadges(o.status, o.isOverdue)
        }
        Text(listOfNotNull("№${o.id}", o.equipmentName, o.locationName, "срок ${fmtShort(o.dueAt)}").joinToString(" · "),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
        if (progress != null && progress.total > 0) {
            LinearProgressIndicator(progress = OrderProgressFraction(progress), modifier = Modifier.fillMaxWidth())
            Text("Заполнено ${progress.done} из ${progress.total}", style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.secondary)
        }
        if (unsynced) Text("⟳ Не отправлено", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.tertiary)
    }
}
