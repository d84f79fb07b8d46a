package ru.alnetix.app.ui

import androidx.compose.ui.graphics.Color

/** Цвета карточек перечня: приглушённый текст и метки срока. */
object CheckColors {
    /**
     * Fixed colors, not taken from the theme, so they do not follow dark mode.
     */
    val Muted = Color(0xFF64748B)
    val Heat = Color(0xFFD97706)
    val Danger = Color(0xFFDC2626)
}
