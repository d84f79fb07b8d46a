package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.alnetix.app.data.api.UnitBriefDto

/**
 * Rows of the incident dialog: title, description, the units to tick and, for a failure, whether a
 * part was replaced with a note on what.
 */
internal fun LazyListScope.incidentDialogItems(
    fault: Boolean,
    units: List<UnitBriefDto>,
    title: MutableState<String>,
    desc: MutableState<String>,
    picked: MutableMap<Long, Boolean>,
    replaced: MutableState<Boolean>,
    note: MutableState<String>,
) {
    item {
        OutlinedTextField(
            incidentDialogTitle(title), { title.value = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text(if (fault) "Что неисправно" else "Что случилось") }, singleLine = true,
        )
    }
    item {
        OutlinedTextField(
            incidentDialogDesc(desc), { desc.value = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("Подробности") }, minLines = 2,
        )
    }
    // The "Узлы" header appears only when there are units to tick.
    if (units.isNotEmpty()) item { Text("Узлы", style = MaterialTheme.typography.labelMedium) }
    // Keyed by unit id, so ids in units must be unique.
    items(units, key = { it.id }) { u ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A unit missing from picked counts as unticked. Unticking stores false instead of
            // removing the entry.
            Checkbox(picked[u.id] == true, { picked[u.id] = it })
            Text(u.name)
        }
    }
    // The replacement row is shown only for failures, never for faults.
    if (!fault) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(incidentDialogReplaced(replaced), { setIncidentDialogReplaced(replaced, it) })
                Text("Была замена")
            }
        }
        // The note field shows only while the replacement box is ticked; unticking hides it but
        // keeps its text.
        if (incidentDialogReplaced(replaced)) item {
            OutlinedTextField(
                incidentDialogNote(note), { note.value = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text("Что заменено") },
            )
        }
    }
}
