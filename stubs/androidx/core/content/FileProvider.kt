// Stand-in for AndroidX Core's FileProvider (androidx.core.content), which is not served here. The
// uri is a file:// uri of the file itself, which the camera stand-in (TakePicture) writes through.
package androidx.core.content

import android.content.Context
import android.net.Uri
import java.io.File

object FileProvider {
    @JvmStatic
    fun getUriForFile(context: Context, authority: String, file: File): Uri = Uri.fromFile(file)
}
