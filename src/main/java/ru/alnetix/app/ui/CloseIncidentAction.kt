/*
 * Callable that records its incident in the shared state as the one being closed.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import ru.alnetix.app.data.api.IncidentDto

class CloseIncidentAction(private val incident: IncidentDto,
    private val closing: MutableState<IncidentDto?>) : () -> Unit {
    override fun invoke() { closing.value = incident }
}
