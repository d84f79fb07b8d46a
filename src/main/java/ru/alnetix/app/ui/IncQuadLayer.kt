/*
 * Each call returns a new Compose string state, starting empty.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object IncQuadLayer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
