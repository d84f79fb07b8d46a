package ru.alnetix.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Закрашенная метка-«пилюля» с белым текстом на фоне [bg]. */
@Composable
fun StatePill(text: String, bg: Color) {
    // RoundedCornerShape(50) means 50 percent of the shorter side, so both ends are full
    // semicircles at any text length.
    Surface(shape = RoundedCornerShape(50), color = bg) {
        Text(text, color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 9.dp, vertical = 2.dp))
    }
}
