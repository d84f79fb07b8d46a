/*
 * Sends the route "equipment/<id>" for the incident's equipment to go, and does nothing when
 * equipmentId is null.
 */
package ru.alnetix.app.ui

import ru.alnetix.app.data.api.IncidentDto

class IncQuadOpenIncidentEquipment(
    private val incident: IncidentDto,
    private val go: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val id = incident.equipmentId ?: return
        go("equipment/$id")
    }
}
