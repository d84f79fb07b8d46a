/*
 * Each call returns a new Compose boolean state, starting as false.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object IncQuadOnMap : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
