// Stand-in for AndroidX activity-compose's result launcher (androidx.activity.compose), which is
// not served here. There is no other activity to start: launch() lets the contract do the device's
// work at once and calls onResult with its answer on the caller's thread.
package androidx.activity.compose

import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val contract: State<ActivityResultContract<I, O>>,
    private val onResult: State<(O) -> Unit>,
) {
    /**
     * Answers inside launch. AndroidX answers later, when the started activity returns.
     */
    fun launch(input: I) = onResult.value(contract.value.perform(input))
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val c = rememberUpdatedState(contract)
    val r = rememberUpdatedState(onResult)
    return remember { ManagedActivityResultLauncher(c, r) }
}
