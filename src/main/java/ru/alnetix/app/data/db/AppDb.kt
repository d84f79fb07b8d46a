/*
 * Room database with the orders, items, photos and comments tables at schema version 2. create()
 * opens the checklists.db file with the 1→2 migration.
 */
package ru.alnetix.app.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A schema change without a matching migration makes fallbackToDestructiveMigration drop all
 * tables, unsynced local data included.
 */
@Database(
    entities = [OrderEntity::class, ItemEntity::class, PhotoEntity::class, CommentEntity::class],
    version = 2,
    exportSchema = false
)
abstract class AppDb : RoomDatabase() {
    abstract fun dao(): AppDao

    companion object {
        /** v1→v2: items gain serviceUnitId (nullable) & isMeter (default 0). */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE items ADD COLUMN serviceUnitId INTEGER")
                // ALTER TABLE ADD with NOT NULL requires a default; old rows get isMeter 0 and a
                // null serviceUnitId, matching ItemEntity's defaults.
                db.execSQL("ALTER TABLE items ADD COLUMN isMeter INTEGER NOT NULL DEFAULT 0")
            }
        }

        fun create(ctx: Context): AppDb =
            Room.databaseBuilder(ctx, AppDb::class.java, "checklists.db")
                .addMigrations(MIGRATION_1_2)
                // на неизвестных миграциях база пересоздаётся
                .fallbackToDestructiveMigration()
                .build()
    }
}
