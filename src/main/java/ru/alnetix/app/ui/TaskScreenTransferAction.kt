/*
 * Click handler that passes its held transfer state and true to setFlag.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState

internal class TaskScreenTransferAction(
  private val transferringState: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    setFlag(transferringState, true)
  }
}
