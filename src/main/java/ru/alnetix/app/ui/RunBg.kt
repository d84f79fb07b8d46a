package ru.alnetix.app.ui

import java.io.File
import kotlinx.coroutines.launch
import ru.alnetix.app.data.api.humanMessage

/**
 * Thin accessor over the Compose state; reading value inside composition subscribes the caller to
 * changes.
 */
internal fun readText(state: androidx.compose.runtime.MutableState<String>): String = state.value

/**
 * Reading value here inside composition subscribes the caller just as a direct read would.
 */
internal fun isBusy(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

private fun setBusy(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSelectedId(state: androidx.compose.runtime.MutableState<Long?>): Long? = state.value

private fun readPendingFile(state: androidx.compose.runtime.MutableState<File?>): File? = state.value

private fun readBusyFlag(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

/**
 * Same write as setBusy, but callable from other files.
 */
internal fun setFlag(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Runs the block unless a run is already in progress; any failure is shown as a toast,
// and the busy flag is cleared once the block has finished.
internal fun runBg(
    scope: kotlinx.coroutines.CoroutineScope,
    state: androidx.compose.runtime.MutableState<Boolean>,
    context: android.content.Context,
    block: suspend () -> Unit
) {
    if (isBusy(state = state)) {
        return
    }
    // The flag is set before launching, on the calling thread, so a second call made before the
    // coroutine starts still sees busy and returns.
    setBusy(state = state, value = true)
    // The block runs in scope, so cancelling that scope ends the block and the finally below still
    // clears the flag.
    scope.launch {
        try {
            block()
        } catch (error: Throwable) {
            // The error stops here: callers of runBg never see it, and only the toast reports it.
            toast(context, humanMessage(error))
        } finally {
            // Cleared in finally so a failed or cancelled block never leaves the task locked;
            // cancellation also lands in the catch above and shows a toast.
            setBusy(state = state, value = false)
        }
    }
}
