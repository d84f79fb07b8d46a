/*
 * Shows one secondary-coloured text line inside a lazy list item.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import ru.alnetix.app.data.api.ToolRequestDto

@Composable
internal fun LazyItemScope.RequestsErrorText(remote: Remote<List<ToolRequestDto>>) {
    // A non-null error gets a warning-sign prefix; otherwise a no-requests-yet message appears.
    Text(
        text = remote.error?.let { "⚠ $it" } ?: "Заявок пока нет",
        color = MaterialTheme.colorScheme.secondary,
    )
}
