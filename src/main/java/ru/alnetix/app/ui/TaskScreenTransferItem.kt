package ru.alnetix.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Full-width button that starts a task transfer, disabled while the screen is busy.
 */
internal class TaskScreenTransferItem(
  private val busyState: MutableState<Boolean>,
  private val transferringState: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope) {
      // Remembered without keys, so the action keeps the state from the first composition; the
      // state must stay the same instance.
      OutlinedButton(
        onClick = remember { TaskScreenTransferAction(transferringState) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !isBusy(busyState),
        content = { Text("Передать другому") }
      )
    }
}
