/*
 * Draws the equipment summary card: a header with the name and a state badge, warning lines that
 * appear depending on the HealthDto counts, and three buttons. The two filled buttons open nothing
 * directly. Each one writes a form key into the formState that the caller shares with this card.
 * The history button simply runs onHistory.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto

internal class EquipmentDetailScreenCard(private val h: HealthDto, private val onHistory: () -> Unit, private val eq: EquipmentItemDto, private val formState: MutableState<String?>) : (@Composable (ColumnScope) -> Unit) {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Column(
        Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The inventory number is added only when it is not blank, so "Pump" with "12"
                // becomes "Pump (№ 12)", and an empty or all-space number leaves just "Pump".
                Text(
                eq.name + (if (eq.inventoryNo.isNotBlank()) " (№ ${eq.inventoryNo})" else ""),
                modifier = Modifier.weight(
                1f
            ), style = MaterialTheme.typography.titleMedium)
                // If the state has no entry in EQ_RU, the badge shows the raw state string, and
                // its colour still comes from that state.
                Badge(EQ_RU[h.state] ?: h.state, eqColor(
                h.state
            ))
            }
            // Each warning line appears only when its count is positive, and its colour comes from
            // eqColor with a fixed key.
            if (h.openIncidents > 0) Text("Открытых отказов: ${h.openIncidents}", color = eqColor(
            "alarm"
        ))
            if (h.openFaults > 0) Text("Открытых неисправностей: ${h.openFaults}", color = eqColor(
            "fault"
        ))
            // The sum decides whether the line shows, so due 0 and soon 2 still display it,
            // including the zero.
            if (h.due + h.soon > 0) Text("Узлы: требуется ТО — ${h.due}, скоро — ${h.soon}", color = eqColor(
            "soon"
        ))
            // Writes "incident" into formState; the fault button below writes "fault" the same
            // way.
            Button(onClick = EquipmentDetailScreenFormIncident(formState), modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text("Отказ") }
            Button(onClick = EquipmentDetailScreenFormFault(formState), modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = eqColor(
            "fault"
        ))) { Text("Заявка на неисправность") }
            OutlinedButton(onClick = onHistory, modifier = Modifier.fillMaxWidth()) { Text("История работ") }
        }
    }
}
