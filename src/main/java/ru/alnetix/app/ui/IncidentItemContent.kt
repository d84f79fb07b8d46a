/*
 * Renders one incident as a card in a lazy list: the list asks for an item by index and gets a
 * title row with a status badge, meta line, optional details, and action buttons. The incident's
 * kind and status drive the prefix, badge text and colour, and which buttons appear. The close and
 * escalate buttons pass the incident, together with the matching shared state holder, to their
 * click actions.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.MeDto
import ru.alnetix.app.util.fmtFull

/**
 * One instance serves every index of the same list, so all its cards share the same user and the
 * same two state holders.
 */
class IncidentItemContent(private val items: List<IncidentDto>, private val me: MeDto?, private val closingState: MutableState<IncidentDto?>, private val escalatingState: MutableState<IncidentDto?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items, or the list access throws IndexOutOfBoundsException.
        val inc = items[index]
        // Only the exact string "fault" counts; any other kind is drawn as an ordinary incident.
        val isFault = inc.kind == "fault"
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Only status "open" counts as open; any other value shows no prefix, the
                    // closed label and the "ok" colour. Example: a fault with status open gets the
                    // fault prefix, fault label and eqColor("fault").
                    val prefix = if (inc.status == "open") { if (isFault) "\u26a0 " else "\u2757 " } else ""
                    // The weight makes the title take the leftover width, which keeps the badge at
                    // the row's end.
                    Text(prefix + inc.title, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    val statusText = if (inc.status == "open") { if (isFault) "неисправность" else "открыт" } else { "закрыт" }
                    val statusColor = if (inc.status == "open") eqColor(if (isFault) "fault" else "alarm") else eqColor("ok")
                    Badge(statusText, statusColor)
                }
                // A missing author name shows as a dash.
                Text(fmtFull(inc.occurredAt) + " · " + (inc.authorName ?: "—"), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodySmall)
                // Empty or whitespace-only descriptions are skipped.
                if (!inc.description.isBlank()) {
                    Text(inc.description)
                }
                if (inc.units.isNotEmpty()) {
                    // Each unit gets its label from IncidentUnitLabel, and the labels are joined
                    // with the default ", " separator.
                    Text("Узлы: " + inc.units.joinToString(transform = IncidentUnitLabel), style = MaterialTheme.typography.bodySmall)
                }
                if (inc.replaced) {
                    Text("\ud83d\udd27 Была замена" + (if (!inc.replacementNote.isBlank()) ": " + inc.replacementNote else ""), style = MaterialTheme.typography.bodySmall)
                }
                if (!inc.closeNote.isBlank()) {
                    Text("Закрыт: " + inc.closeNote, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodySmall)
                }
                // An open incident can be closed by its author, an engineer or a manager
                val canEdit = inc.status == "open" && (inc.authorId == me?.id || (me != null && me.isEngineer) || (me != null && me.isManager))
                if (canEdit) {
                    // The button is only shown when canEdit holds.
                    Button(onClick = CloseIncidentAction(inc, closingState), modifier = Modifier.fillMaxWidth().padding(top = 6.dp).heightIn(min = 52.dp), colors = ButtonDefaults.buttonColors(containerColor = eqColor("ok"), contentColor = Color.White)) {
                        Text(if (isFault) "✓ Устранить неисправность" else "✓ Закрыть инцидент")
                    }
                }
                // Unlike closing, escalation does not check the user; any open fault shows this
                // button.
                if (isFault && inc.status == "open") {
                    TextButton(onClick = EscalateIncidentAction(inc, escalatingState)) {
                        Text("Эскалировать")
                    }
                }
            }
        }
    }
}
