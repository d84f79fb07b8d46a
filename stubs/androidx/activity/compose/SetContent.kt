// Stand-in for AndroidX activity-compose's setContent (androidx.activity.compose), which is not
// served here. It keeps the composable in ComponentActivity.content, with the activity provided
// as LocalContext and LocalLifecycleOwner; the host composes it.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val activity = this
    this.content = {
        CompositionLocalProvider(LocalContext provides activity, LocalLifecycleOwner provides activity, content = content)
    }
}
