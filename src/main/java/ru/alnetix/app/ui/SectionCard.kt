package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Блок экрана на всю ширину: содержимое столбцом с внутренним отступом. */
@Composable
fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        // content runs in this Column's own scope, so callers get ColumnScope modifiers but no
        // spacing between children.
        Column(Modifier.padding(14.dp), content = content)
    }
}
