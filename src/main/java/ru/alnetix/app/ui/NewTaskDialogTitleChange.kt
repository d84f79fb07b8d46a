/*
 * Forwards each edit of the task title text straight into the shared state, unchanged.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class NewTaskDialogTitleChange(private val title: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
        title.value = it
    }
}
