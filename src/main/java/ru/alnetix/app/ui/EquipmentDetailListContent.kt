package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.MeDto

@Composable
private fun EquipmentDetailListContent(
    eq: EquipmentItemDto,
    h: HealthDto,
    incs: List<IncidentDto>,
    closing: MutableState<IncidentDto?>,
    escalating: MutableState<IncidentDto?>,
    form: MutableState<String?>,
    me: MeDto,
    onHistory: () -> Unit,
) {
    LazyColumn {
        item {
            EquipmentHeaderContent(
                eq = eq,
                h = h,
                form = form,
                onHistory = onHistory,
            )
        }
        item { IncidentsHeaderContent(incs = incs) }
        // The placeholder replaces the rows only when the list is empty; the two headers always
        // show.
        if (incs.isEmpty()) item { SecondaryText("Открытых вопросов нет.") }

        // Keying rows by incident id keeps each row's state with its incident across reloads;
        // Compose rejects duplicate keys, so ids must be unique within the list.
        items(
            items = incs,
            key = { it.id },
        ) { incident ->
            IncidentItemContent(
                incident = incident,
                me = me,
                closing = closing,
                escalating = escalating,
            )
        }
    }
}
