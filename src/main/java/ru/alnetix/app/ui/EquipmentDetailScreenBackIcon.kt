/*
 * Composable navigation-icon slot that draws BackIcon and forwards the onBack callback unchanged.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.Composable

internal class EquipmentDetailScreenBackIcon(private val onBack: () -> Unit) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        BackIcon(
      onBack)
    }
}
