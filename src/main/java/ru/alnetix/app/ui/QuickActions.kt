package ru.alnetix.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Сводка главного экрана: плитки [content], ниже — новое задание и переход к оборудованию. */
@Composable
internal fun QuickActions(go: (String) -> Unit, onCreateTask: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The caller's tiles come first and share the column's 6 dp spacing with the button
            // row below them.
            content()
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Both buttons take weight 1f, so they split the row evenly whatever the label
                // lengths.
                Button(onClick = onCreateTask, modifier = Modifier.weight(1f)) { Text("+ Задание") }
                // This button passes the fixed key "equipment" to go.
                OutlinedButton(onClick = { go("equipment") }, modifier = Modifier.weight(1f)) { Text("❗ Оборудование") }
            }
        }
    }
}
