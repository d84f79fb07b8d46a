package ru.alnetix.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Пояснительная строка приглушённым цветом темы. */
@Composable
fun SecondaryText(text: String) {
    // Colour and style come from the theme, so the line follows theme changes.
    Text(text, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodyMedium)
}
