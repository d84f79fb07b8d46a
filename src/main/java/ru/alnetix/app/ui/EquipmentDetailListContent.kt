/*
 * Renders the equipment detail screen as one scrolling list. The list holds a card for the
 * equipment and its health, then a section title, then one row per open incident, or a placeholder
 * line when there are none. The closing, escalating and form states are passed through, so the
 * card and the rows write into state owned by the caller.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.MeDto

@Composable
internal fun EquipmentDetailListContent(
    eq: EquipmentItemDto,
    h: HealthDto,
    incs: List<IncidentDto>,
    closing: MutableState<IncidentDto?>,
    escalating: MutableState<IncidentDto?>,
    form: MutableState<String?>,
    me: MeDto?,
    onHistory: () -> Unit,
) {
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            EquipmentDetailCard(
                eq = eq,
                h = h,
                form = form,
                onHistory = onHistory,
            )
        }
        item { IncidentsSectionTitle(incs = incs) }
        // An empty list shows this line, and the items call below then adds zero rows.
        if (incs.isEmpty()) item { SecondaryText("Открытых вопросов нет.") }

        // Keys are incident ids, so ids must be unique within incs. IncidentItemContent builds
        // each row's content, which is then invoked with the item scope and the index.
        items(
            count = incs.size,
            key = { incs[it].id },
        ) { index ->
            IncidentItemContent(
                items = incs,
                me = me,
                closingState = closing,
                escalatingState = escalating,
            )(this, index)
        }
    }
}
