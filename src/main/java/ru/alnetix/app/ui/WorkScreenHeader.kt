/*
 * Shows the fixed two-line title block of the «Задачи» screen: a semibold headline and a
 * secondary-coloured one-line summary of what the screen gathers. It has no parameters or state.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Заголовок главного экрана «Задачи». */
@Composable
internal fun WorkScreenHeader() {
    Column(Modifier.padding(horizontal = 4.dp)) {
        Text("🎯 Задачи", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        // The subtitle uses the theme's secondary colour so it reads as a caption under the
        // headline.
        Text("Наряды, задания, отказы и неисправности — всё в одном месте",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
    }
}
