/*
 * Full-width card with 12 dp inner padding whose column lays out the caller's content.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Карточка строки перечня (инструмент на руках). */
@Composable
fun CheckCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        // The content runs in ColumnScope, so callers can use Column modifiers such as weight.
        Column(Modifier.padding(12.dp), content = content)
    }
}
