// Stand-in for AndroidX Activity's result contracts (androidx.activity.result.contract), which are
// not served here. The devices are stood in for: TakePicture writes a plain solid-colour 640x480
// JPEG into the file behind the uri and answers true; RequestPermission answers granted (true).
package androidx.activity.result.contract

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.io.IOException

abstract class ActivityResultContract<I, O> {
    /** Does on the host what the started activity would do, and gives its answer. */
    abstract fun perform(input: I): O
}

class ActivityResultContracts private constructor() {
    class TakePicture : ActivityResultContract<Uri, Boolean>() {
        override fun perform(input: Uri): Boolean = try {
            val picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            picture.eraseColor(Color.rgb(70, 130, 180))
            File(requireNotNull(input.path)).outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            false
        }
    }

    class RequestPermission : ActivityResultContract<String, Boolean>() {
        /**
         * Always granted here. AndroidX asks the user.
         */
        override fun perform(input: String): Boolean = true
    }
}
