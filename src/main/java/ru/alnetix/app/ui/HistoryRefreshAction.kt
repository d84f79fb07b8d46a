/*
 * Wraps RefreshAction for the history Remote as a composable lambda with a RowScope receiver.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import ru.alnetix.app.data.api.HistoryDto

internal fun historyRefreshAction(r: Remote<HistoryDto>): @Composable RowScope.() -> Unit = { RefreshAction(r) }
