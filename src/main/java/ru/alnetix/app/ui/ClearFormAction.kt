/*
 * Builds a callback that clears the shared form state by setting it to null.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal fun clearFormAction(form: MutableState<String?>): () -> Unit =
    { form.value = null }
