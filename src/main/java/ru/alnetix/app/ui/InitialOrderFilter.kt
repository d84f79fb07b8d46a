/*
 * Supplies the starting order filter: each call builds a new Compose state holding "mine".
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Начальный фильтр заказов: «mine».
internal object InitialOrderFilter : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("mine")
}
