// Stand-in for AndroidX Room, written for this project because the library is not served;
// only what the app calls. The annotations keep runtime retention, so the stand-in reads them by reflection.
package androidx.room

import kotlin.reflect.KClass

annotation class Dao

annotation class Database(val entities: Array<KClass<*>>, val version: Int, val exportSchema: Boolean = true)

annotation class Entity(val tableName: String)

annotation class ColumnInfo(val name: String)

annotation class PrimaryKey(val autoGenerate: Boolean = false)

annotation class Query(val value: String)

annotation class Insert(val onConflict: Int = OnConflictStrategy.ABORT)

object OnConflictStrategy {
    const val ABORT = 3
    const val REPLACE = 1
}
