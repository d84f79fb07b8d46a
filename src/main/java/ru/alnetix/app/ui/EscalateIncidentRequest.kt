/*
 * Builds a suspend block that escalates an incident and sends the note text in the request. After
 * that it clears the escalating selection, shows a toast and reloads the remote data. The caller
 * must launch the block.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.CloseReq
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.UnitBriefDto
import ru.alnetix.app.data.api.humanMessage

internal fun escalateIncidentRequest(
    client: ApiClient,
    incident: IncidentDto,
    ctx: android.content.Context,
    remote: Remote<Pair<Triple<EquipmentItemDto, List<UnitBriefDto>, List<IncidentDto>>, HealthDto>>,
    note: MutableState<String>,
    escalating: MutableState<IncidentDto?>,
): suspend CoroutineScope.() -> Unit = {
    try {
        // The note is read and trimmed when the block runs, not when it is built.
        client.api().escalateIncident(incident.id, CloseReq(note.value.trim()))
        escalating.value = null
        toast(ctx, "Переведено в отказ")
        remote.reload()
    } catch (e: Throwable) {
        // On failure, escalating keeps its incident and the error is shown as a toast.
        toast(ctx, humanMessage(e))
    }
}
