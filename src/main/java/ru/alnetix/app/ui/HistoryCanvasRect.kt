/*
 * Returns a draw lambda that fills the whole draw area with one color.
 */
package ru.alnetix.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal fun historyCanvasRect(color: Color): DrawScope.() -> Unit = { drawRect(color) }
