// Stand-in for AndroidX Room, written for this project because the library is not served;
// only what the app calls.
package androidx.room

import android.content.Context

object Room {
    fun <T : RoomDatabase> databaseBuilder(context: Context, klass: Class<T>, name: String): RoomDatabase.Builder<T> =
        RoomDatabase.Builder(context, klass, name)
}
