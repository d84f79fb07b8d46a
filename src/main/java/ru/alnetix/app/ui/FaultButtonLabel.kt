/*
 * Renders a bold 17sp button label inside a row; the fault flag picks between a Russian
 * "malfunction fixed" text and a "close failure" text.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.FaultButtonLabel(fault: Boolean) = Text(
    if (fault) "✔ Неисправность устранена"
    else "✔ Закрыть отказ",
    fontSize = 17.sp, fontWeight = FontWeight.Bold)
