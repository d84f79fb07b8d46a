/*
 * Wraps RefreshAction as a composable top-bar action slot that can be passed around as an object.
 * When invoked, it hands the whole nested remote result to RefreshAction and does not use the row
 * scope.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.UnitBriefDto

internal class EquipmentDetailScreenActions(private val r: Remote<Pair<Triple<EquipmentItemDto, List<UnitBriefDto>, List<IncidentDto>>, HealthDto>>) : (@Composable (RowScope) -> Unit) {
    @Composable
    override fun invoke(rowScope: RowScope) {
        RefreshAction(
      r)
    }
}
