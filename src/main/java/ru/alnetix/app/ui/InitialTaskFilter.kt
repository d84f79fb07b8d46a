/*
 * Supplies the starting task filter: each call builds a fresh Compose state holding "active".
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Начальный фильтр задач: «active».
internal object InitialTaskFilter : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("active")
}
