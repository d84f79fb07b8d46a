/*
 * Builds a suspend block that closes one incident on the server with the given request. After that
 * it clears the closing selection, shows a toast and reloads the remote data. The block does not
 * start itself; the caller must launch it.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.FailureCloseReq
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.UnitBriefDto
import ru.alnetix.app.data.api.humanMessage

internal fun closeIncidentRequest(
    client: ApiClient,
    incident: IncidentDto,
    req: FailureCloseReq,
    ctx: android.content.Context,
    remote: Remote<Pair<Triple<EquipmentItemDto, List<UnitBriefDto>, List<IncidentDto>>, HealthDto>>,
    closing: MutableState<IncidentDto?>,
): suspend CoroutineScope.() -> Unit = {
    try {
        client.api().closeIncident(incident.id, req)
        // This runs only if the call returned, so on failure closing keeps its incident.
        closing.value = null
        toast(ctx, if (incident.kind == "fault") "Неисправность закрыта" else "Отказ закрыт")
        remote.reload()
    } catch (e: Throwable) {
        // Every error thrown by the call, the toast or the reload ends here and is shown as a
        // toast.
        toast(ctx, humanMessage(e))
    }
}
