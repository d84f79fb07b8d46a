// Stand-in for AndroidX ExifInterface (androidx.exifinterface), which is not served here; only the
// members the app calls. The tags are really read by Android's own android.media.ExifInterface.
package androidx.exifinterface.media

class ExifInterface(path: String) {
    private val exif = android.media.ExifInterface(path)

    fun getAttributeInt(tag: String, defaultValue: Int): Int = exif.getAttributeInt(tag, defaultValue)

    companion object {
        const val TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION
        const val ORIENTATION_NORMAL = android.media.ExifInterface.ORIENTATION_NORMAL
        const val ORIENTATION_ROTATE_90 = android.media.ExifInterface.ORIENTATION_ROTATE_90
        const val ORIENTATION_ROTATE_180 = android.media.ExifInterface.ORIENTATION_ROTATE_180
        const val ORIENTATION_ROTATE_270 = android.media.ExifInterface.ORIENTATION_ROTATE_270
    }
}
