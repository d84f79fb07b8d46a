// Stand-in for AndroidX Room, written for this project because the library is not served;
// only what the app calls. The database is a real android.database.sqlite database; the abstract
// database class gets a Byte Buddy subclass whose abstract DAO getters return DaoHandler proxies.
package androidx.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import net.bytebuddy.ByteBuddy
import net.bytebuddy.implementation.InvocationHandlerAdapter
import net.bytebuddy.matcher.ElementMatchers

abstract class RoomDatabase {
    private lateinit var helper: SQLiteOpenHelper
    internal val sqlite: SQLiteDatabase get() = helper.writableDatabase
    private val daos = ConcurrentHashMap<Class<*>, Any>()
    // one change counter per table; Flow queries re-run when a counter of a table they read moves
    private val versions = ConcurrentHashMap<String, MutableStateFlow<Int>>()
    // tables written inside the current thread's transaction, announced when it ends
    private val pending = ThreadLocal<MutableSet<String>?>()

    private fun open(ctx: Context, name: String, entities: List<EntityInfo>, version: Int,
                     migrations: List<Migration>, destructive: Boolean) {
        helper = object : SQLiteOpenHelper(ctx, name, null, version) {
            override fun onCreate(db: SQLiteDatabase) = entities.forEach { db.execSQL(it.createSql) }
            // A downgrade never finds a migration path here, because onUpgrade's loop only runs
            // while from is below to, so it always ends in the destructive rebuild or the error;
            // Room also looks for migrations whose startVersion is above their endVersion.
            override fun onDowngrade(db: SQLiteDatabase, from: Int, to: Int) = onUpgrade(db, from, to)
            override fun onUpgrade(db: SQLiteDatabase, from: Int, to: Int) {
                val path = mutableListOf<Migration>()
                var v = from
                while (v < to) {
                    val m = migrations.filter { it.startVersion == v && it.endVersion in v + 1..to }
                        .maxByOrNull { it.endVersion } ?: break
                    path += m; v = m.endVersion
                }
                if (v == to) {
                    val support = object : SupportSQLiteDatabase { override fun execSQL(sql: String) = db.execSQL(sql) }
                    // Nothing here checks the migrated tables against the entities afterwards,
                    // whereas Room validates the schema after migrating and throws when they
                    // differ.
                    path.forEach { it.migrate(support) }
                } else if (destructive) {
                    entities.forEach { db.execSQL("DROP TABLE IF EXISTS `${it.table}`") }
                    onCreate(db)
                } else error("A migration from $from to $to was required but not found")
            }
        }
    }

    internal fun dao(type: Class<*>): Any = daos.getOrPut(type) {
        Proxy.newProxyInstance(type.classLoader, arrayOf(type), DaoHandler(this, type))
    }

    private fun version(table: String) = versions.getOrPut(table.lowercase()) { MutableStateFlow(0) }

    internal fun changed(tables: Set<String>) {
        val inTx = pending.get()
        if (inTx != null) inTx += tables else tables.forEach { t -> version(t).update { it + 1 } }
    }

    internal fun observe(tables: Set<String>, query: () -> Any?): Flow<Any?> =
        combine(tables.map { version(it) }) { it.sum() }.map { query() }.flowOn(Dispatchers.IO)

    internal suspend fun <R> transaction(block: suspend () -> R): R {
        val outer = pending.get() == null
        if (outer) pending.set(mutableSetOf())
        val db = sqlite
        db.beginTransaction()
        try {
            val r = block()
            db.setTransactionSuccessful()
            return r
        } finally {
            db.endTransaction()
            if (outer) pending.get()!!.also { pending.remove() }.let(::changed)
        }
    }

    class Builder<T : RoomDatabase> internal constructor(
        private val context: Context, private val klass: Class<T>, private val name: String,
    ) {
        private val migrations = mutableListOf<Migration>()
        private var destructive = false

        fun addMigrations(vararg migrations: Migration) = apply { this.migrations += migrations }

        fun fallbackToDestructiveMigration() = apply { destructive = true }

        fun build(): T {
            val ann = klass.getAnnotation(Database::class.java) ?: error("${klass.name} has no @Database")
            val daoGetter = InvocationHandler { self, m, _ -> (self as RoomDatabase).dao(m.returnType) }
            val sub = ByteBuddy().subclass(klass)
                .method(ElementMatchers.isAbstract()).intercept(InvocationHandlerAdapter.of(daoGetter))
                .make().load(klass.classLoader).loaded
            val db = sub.getDeclaredConstructor().newInstance()
            db.open(context, name, ann.entities.map { EntityInfo.of(it) }, ann.version, migrations, destructive)
            return db
        }
    }
}

/** Runs [block] in one SQLite transaction; DAO calls inside it must stay on the calling thread. */
suspend fun <R> RoomDatabase.withTransaction(block: suspend () -> R): R = transaction(block)
