/*
 * Each call returns a new Compose string state, starting as "open".
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object IncQuadStatus : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("open")
}
