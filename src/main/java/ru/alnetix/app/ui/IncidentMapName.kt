/*
 * Returns an equipment item's name as a CharSequence.
 */
package ru.alnetix.app.ui

import ru.alnetix.app.data.api.MapEqDto

object IncidentMapName : (MapEqDto) -> CharSequence {
    override fun invoke(it: MapEqDto): CharSequence = it.name
}
