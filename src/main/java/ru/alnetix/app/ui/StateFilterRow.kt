/*
 * Shows a horizontal strip of two filter chips that switch a caller-owned string filter between
 * "attention" and "all". Each chip is selected when filterState holds its string, and tapping it
 * writes that string, so the parent decides what each value filters. The counts come from two
 * different sources: the summary for "attention" and the report for "all".
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import ru.alnetix.app.data.api.StateReportDto
import ru.alnetix.app.data.api.StateSummaryDto

/**
 * Tapping an already selected chip writes the same value again, so there is no way to deselect.
 */
@Composable
internal fun StateFilterRow(
    filterState: MutableState<String>,
    sum: StateSummaryDto?,
    reportState: State<StateReportDto?>,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        item {
            // Count comes from the summary (due plus soon), not the report, and shows 0 while the
            // summary is null.
            FilterChip(
                selected = filterState.value == "attention",
                onClick = { filterState.value = "attention" },
                label = {
                    Text("Внимание · ${sum?.let { it.due + it.soon } ?: 0}")
                },
            )
        }
        item {
            FilterChip(
                selected = filterState.value == "all",
                onClick = { filterState.value = "all" },
                label = {
                    val total = reportState.value?.total ?: 0
                    Text("Все · $total")
                },
            )
        }
    }
}
