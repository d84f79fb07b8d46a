/*
 * Wraps BackIcon with the given back callback as a composable lambda.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.Composable

internal fun historyBackIcon(onBack: () -> Unit): @Composable () -> Unit = { BackIcon(onBack) }
