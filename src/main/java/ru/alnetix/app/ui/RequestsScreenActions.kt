/*
 * Supplies the action row for the requests screen, which holds only a refresh action bound to the
 * remote for the tool-request list.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import ru.alnetix.app.data.api.ToolRequestDto

internal class RequestsScreenActions(private val remote: Remote<List<ToolRequestDto>>) :
    @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(rowScope: RowScope) {
        RefreshAction(remote)
    }
}
