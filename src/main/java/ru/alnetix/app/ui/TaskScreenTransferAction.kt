package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

/**
 * Click handler that only raises the transferring flag; the screen reacts to the change.
 */
internal class TaskScreenTransferAction(
  private val transferringDelegate: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    setTaskScreenTransferring(transferringDelegate, true)
  }
}
