// Stand-in for Compose for Android's LocalContext (androidx.compose.ui.platform), which is not
// served here (Compose desktop has no Android Context). The host provides it: setContent provides
// the activity, a UI test provides a Context itself.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
