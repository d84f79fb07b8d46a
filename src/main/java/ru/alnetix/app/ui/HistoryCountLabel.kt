/*
 * Builds a label that appends the count for key k when history is loaded. Counts {k: 3} with label
 * "All" give "All 3". With no data or no entry, only the label shows.
 */
package ru.alnetix.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.alnetix.app.data.api.HistoryDto

internal fun historyCountLabel(label: String, r: Remote<HistoryDto>, k: String): @Composable () -> Unit = {
              val n = r.data?.counts?.get(k)?.let { " $it" } ?: ""
              Text("$label$n")
            }
