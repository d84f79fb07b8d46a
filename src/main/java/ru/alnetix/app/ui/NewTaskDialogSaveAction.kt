/*
 * On save, passes the title and description text, trimmed, and the hours value fixed when this
 * action was built to the save callback.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class NewTaskDialogSaveAction(
    private val onSave: (String, String, Double?) -> Unit,
    private val hours: Double?,
    private val title: MutableState<String>,
    private val desc: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSave(
            readText(title).trim(),
            readText(desc).trim(),
            hours,
        )
    }
}
