/*
 * Stores typed hours keeping only digits, dots and commas, capped at six characters; "1h,5"
 * becomes "1,5".
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class NewTaskDialogHoursChange(private val hours: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        hours.value = it.filter { c -> c.isDigit() || c == '.' || c == ',' }.take(6)
    }
}
