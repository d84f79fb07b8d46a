// Stand-in for Coil 2's Compose API (coil.compose), which is not served here; only the members the
// app calls. The image is really loaded off the main thread - a File read from disk, a String URL
// fetched with the app's own authenticated OkHttp client - decoded by Skia and drawn with a
// BitmapPainter. While loading, or when loading fails, an empty Box takes the modifier.
package coil.compose

import android.content.Context
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.alnetix.app.getRepo

class AsyncImagePainter private constructor() {
    sealed class State {
        class Success(val painter: Painter) : State()
    }
}

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
) {
    val context = LocalContext.current
    val onLoaded by rememberUpdatedState(onSuccess)
    // There is no memory or disk cache, so each new model is fetched and decoded again, unlike
    // Coil.
    val painter by produceState<Painter?>(null, model) {
        value = try {
            BitmapPainter(withContext(Dispatchers.IO) {
                org.jetbrains.skia.Image.makeFromEncoded(bytesOf(context, model)).toComposeImageBitmap()
            })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("AsyncImage", "cannot load $model", e)
            null
        }
        value?.let { onLoaded?.invoke(AsyncImagePainter.State.Success(it)) }
    }
    val p = painter
    if (p == null) Box(modifier) else Image(p, contentDescription, modifier, contentScale = contentScale)
}

private fun bytesOf(context: Context, model: Any?): ByteArray = when (model) {
    is File -> model.readBytes()
    is String -> context.getRepo().client.http.newCall(Request.Builder().url(model).build()).execute().use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $model")
        it.body!!.bytes()
    }
    else -> throw IllegalArgumentException("unsupported model: $model")
}
