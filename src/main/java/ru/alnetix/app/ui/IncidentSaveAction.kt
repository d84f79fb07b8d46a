package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import ru.alnetix.app.data.api.IncidentReq
import ru.alnetix.app.data.api.IncidentUnitReq

/**
 * Returns the save handler of the incident dialog. The fields are read when it is tapped; the
 * equipment id is left 0 here, the caller's handler puts the equipment's own id in.
 */
internal fun incidentSaveAction(
    onSave: (IncidentReq) -> Unit,
    kind: String,
    picked: Map<Long, Boolean>,
    fault: Boolean,
    title: MutableState<String>,
    desc: MutableState<String>,
    replaced: MutableState<Boolean>,
    note: MutableState<String>,
): () -> Unit = {
    // Replacement applies to a failure only; a fault request carries none.
    val wasReplaced = !fault && incidentDialogReplaced(replaced)
    onSave(
        IncidentReq(
            equipmentId = 0,
            kind = kind,
            title = incidentDialogTitle(title).trim(),
            description = incidentDialogDesc(desc).trim(),
            // Only checked units are sent; each carries the dialog's replacement flag.
            units = picked.filterValues { it }.keys.map { IncidentUnitReq(it, wasReplaced) },
            replaced = wasReplaced,
            replacementNote = if (wasReplaced) incidentDialogNote(note).trim() else "",
        ),
    )
}
