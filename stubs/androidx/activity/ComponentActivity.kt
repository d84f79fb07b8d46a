// Stand-in for AndroidX Activity's ComponentActivity (androidx.activity), which is not served here;
// only the members the app calls. An android.app.Activity that is a LifecycleOwner: its own
// onCreate..onDestroy callbacks drive a LifecycleRegistry. setContent keeps the composable in
// `content` for the host (a Compose desktop window or a UI test) to compose.
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class ComponentActivity : Activity(), LifecycleOwner {
    // Unsafe = no main-thread check: the callbacks come on Android's main thread, while Compose
    // (and so Dispatchers.Main) runs on the AWT thread here.
    private val registry = LifecycleRegistry.createUnsafe(this)

    override val lifecycle: Lifecycle get() = registry

    /** What setContent was given, wrapped with this activity as LocalContext and lifecycle owner. */
    var content: (@Composable () -> Unit)? = null
        internal set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
