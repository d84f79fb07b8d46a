/*
 * Maps a unit to its name, adding a Russian "replaced" marker for replaced units.
 */
package ru.alnetix.app.ui

import ru.alnetix.app.data.api.IncidentUnitDto

object IncidentUnitLabel : (IncidentUnitDto) -> CharSequence {
    override fun invoke(it: IncidentUnitDto) =
        it.unitName + if (it.replaced) " (заменён)" else ""
}
