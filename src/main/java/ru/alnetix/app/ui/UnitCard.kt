package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.StateRowDto

/**
 * Узел в отчёте о состоянии: оборудование и узел, статус, израсходованная доля ресурса, наработка
 * и остаток; кнопки — внести показание счётчика и сбросить цикл узла.
 */
@Composable
internal fun UnitCard(u: StateRowDto, onEnterMeter: () -> Unit, onResetCycle: () -> Unit) {
    // The state "nodata" gets the neutral secondary colour instead of eqColor; the badge and the
    // progress bar share this colour.
    val color = if (u.state == "nodata") MaterialTheme.colorScheme.secondary else eqColor(u.state)
    SectionCard {
        Row(verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f).padding(end = 8.dp)) {
                Text(u.equipment, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // Blank parts are dropped so no dangling separator is shown; with both blank the
                // line is empty.
                Text(listOf(u.unit, u.rule).filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
            }
            // Falls back to the raw state code when no Russian label arrives.
            Badge(u.stateRu.ifBlank { u.state }, color)
        }
        LinearProgressIndicator(progress = UnitPercentProvider(u), modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            color = color)
        // Negative remainders are shown with the sign flipped as an overrun: remainingHours -12
        // reads "сверх срока 12 ч". listOfNotNull drops null parts.
        val left = listOfNotNull(
            u.remainingHours?.let { if (it < 0) "сверх срока ${num(-it)} ч" else "осталось ${num(it)} ч" },
            u.remainingDays?.let { if (it < 0) "просрочено на ${-it} дн." else "осталось $it дн." },
            u.dueDate?.let { "срок ${dayRu(it)}" },
        )
        // Running hours always come first, and the remaining parts follow only when present.
        Text((listOf("наработка ${num(u.meterHours)} ч") + left).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onEnterMeter) { Text("⏱ Показание") }
            OutlinedButton(onClick = onResetCycle) { Text("↺ Сбросить цикл") }
        }
    }
}
