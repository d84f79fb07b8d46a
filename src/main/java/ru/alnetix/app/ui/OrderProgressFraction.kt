/*
 * Supplies the completed share of a Progress on demand, as done divided by total in float
 * arithmetic.
 */
package ru.alnetix.app.ui

import ru.alnetix.app.data.db.Progress

internal class OrderProgressFraction(private val progress: Progress) : () -> Float {
    override fun invoke(): Float = progress.done.toFloat() / progress.total
}
