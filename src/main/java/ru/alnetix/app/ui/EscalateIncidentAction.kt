/*
 * Callable that records its incident in the shared state as the one being escalated.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import ru.alnetix.app.data.api.IncidentDto

class EscalateIncidentAction(private val incident: IncidentDto,
    private val escalating: MutableState<IncidentDto?>) : () -> Unit {
    override fun invoke() { escalating.value = incident }
}
