/*
 * Lays out the given rows as a vertical lazy list of unit cards. A card's actions only store that
 * row in one of two caller-owned states, one for meter entry and one for cycle reset, and the
 * parent reacts to them.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.StateRowDto

@Composable
internal fun StateUnitsList(
    modifier: Modifier,
    rows: List<StateRowDto>,
    meterForState: MutableState<StateRowDto?>,
    resetForState: MutableState<StateRowDto?>,
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are keyed by unitId so cards keep their identity when rows reorder; Compose
        // requires these keys to be unique, so two rows with the same unitId would throw.
        items(rows.size, key = { rows[it].unitId }) { index ->
            val u = rows[index]
            UnitCard(
                u,
                onEnterMeter = { meterForState.value = u },
                onResetCycle = { resetForState.value = u },
            )
        }
    }
}
