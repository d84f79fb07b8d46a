package ru.alnetix.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Заметка на всю ширину: текст цветом [color] на бледном фоне того же цвета. */
@Composable
internal fun Notice(text: String, color: Color) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = color.copy(alpha = 0.12f)) {
        Text(text, color = color, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(12.dp))
    }
}
