// Stand-in for AndroidX SQLite (used by Room), written for this project because the library is not
// served; only what the app calls.
package androidx.sqlite.db

interface SupportSQLiteDatabase {
    fun execSQL(sql: String)
}
