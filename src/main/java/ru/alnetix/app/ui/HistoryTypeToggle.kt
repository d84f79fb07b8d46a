/*
 * Returns a callback that toggles k in the state's set. It removes k if present and adds it
 * otherwise, so {a} with k b becomes {a, b}. Each toggle stores a new set in the state.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal fun historyTypeToggle(k: String, typesState: MutableState<Set<String>>): () -> Unit = {
  var types by typesState
  types = if (k in types) types - k else types + k
}
