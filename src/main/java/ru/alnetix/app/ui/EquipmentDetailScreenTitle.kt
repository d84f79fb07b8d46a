/*
 * Top-bar title slot that shows the equipment name taken from the first element of the loaded
 * data. It falls back to the fixed text "Машина" whenever the data, or any step of that chain, is
 * null.
 */
package ru.alnetix.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.alnetix.app.data.api.EquipmentItemDto
import ru.alnetix.app.data.api.HealthDto
import ru.alnetix.app.data.api.IncidentDto
import ru.alnetix.app.data.api.UnitBriefDto

internal class EquipmentDetailScreenTitle(private val r: Remote<Pair<Triple<EquipmentItemDto, List<UnitBriefDto>, List<IncidentDto>>, HealthDto>>) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        Text(r.data?.first?.first?.name ?: "Машина")
    }
}
