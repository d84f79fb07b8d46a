/*
 * Secondary-coloured body text with 6 dp vertical padding, shown in place of an empty section
 * list.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Пояснение на месте пустого списка раздела. */
@Composable
internal fun Empty(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.secondary,
        modifier = Modifier.padding(vertical = 6.dp))
}
