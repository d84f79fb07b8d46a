package ru.alnetix.app.ui

import ru.alnetix.app.data.api.StateRowDto

/** Провайдер доли (0..1) по проценту строки. */
class UnitPercentProvider(private val r: StateRowDto) : () -> Float {
    /**
     * Example: percent 150 gives 1.5, clamped to 1; negatives give 0.
     */
    override fun invoke(): Float = (r.percent / 100f).coerceIn(0f, 1f)
}
