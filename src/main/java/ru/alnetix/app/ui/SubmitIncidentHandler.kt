/*
 * Builds the submit callback for the new-incident form. Each call launches its own coroutine in
 * scope, which creates the incident, clears the form, shows a toast and reloads the remote data.
 * kind is captured when the handler is built and only chooses the toast text.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.IncidentReq
import ru.alnetix.app.data.api.UnitBriefDto
import ru.alnetix.app.data.api.humanMessage

internal fun submitIncidentHandler(
    scope: CoroutineScope,
    client: ApiClient,
    id: Long,
    ctx: android.content.Context,
    kind: String?,
    remote: Remote<Pair<Triple<EquipmentItemDto, List<UnitBriefDto>, List<IncidentDto>>, HealthDto>>,
    form: MutableState<String?>,
): (IncidentReq) -> Unit = { req ->
    scope.launch {
        try {
            // The request is sent with this equipment's id in its first field
            client.api().createIncident(req.copy(id))
            // This is skipped on failure, so the form keeps its value.
            form.value = null
            toast(ctx, if (kind == "fault") "Неисправность зарегистрирована" else "Отказ зафиксирован")
            remote.reload()
        } catch (e: Throwable) {
            // humanMessage turns any error into the text of the toast.
            toast(ctx, humanMessage(e))
        }
    }
}
