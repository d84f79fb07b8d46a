/*
 * On invocation, calls open with the id of the captured equipment item.
 */
package ru.alnetix.app.ui

import ru.alnetix.app.data.api.MapEqDto

class IncidentMapOpenEquipment(
    private val open: (Long) -> Unit,
    private val e: MapEqDto
) : () -> Unit {
    override fun invoke() {
        open(e.id)
    }
}
