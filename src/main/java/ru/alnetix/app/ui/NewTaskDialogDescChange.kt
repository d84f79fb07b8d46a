/*
 * Forwards each edit of the task description text straight into the shared state, unchanged.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class NewTaskDialogDescChange(private val desc: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        desc.value = it
    }
}
