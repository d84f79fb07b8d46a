// Stand-in for AndroidX Room, written for this project because the library is not served;
// only what the app calls. Tables come from the entities' primary constructors (kotlin-reflect);
// rows map back to data classes by column name.
package androidx.room

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

internal class EntityInfo private constructor(cls: KClass<*>) {
    private class Column(val name: String, val type: KType, val key: PrimaryKey?, val prop: KProperty1<Any, *>)

    val table = cls.java.getAnnotation(Entity::class.java)?.tableName ?: error("${cls.qualifiedName} has no @Entity")

    @Suppress("UNCHECKED_CAST")
    private val columns = cls.primaryConstructor!!.parameters.map { p ->
        Column(p.columnName, p.type, p.findAnnotation<PrimaryKey>(),
            cls.memberProperties.first { it.name == p.name } as KProperty1<Any, *>)
    }

    val createSql = columns.joinToString(", ", "CREATE TABLE IF NOT EXISTS `$table` (", ")") { c ->
        "`${c.name}` ${sqlType(c.type)}" + (if (c.type.isMarkedNullable) "" else " NOT NULL") +
            (c.key?.let { if (it.autoGenerate) " PRIMARY KEY AUTOINCREMENT" else " PRIMARY KEY" } ?: "")
    }

    /** Inserts one row; an autoGenerate key of 0 is left out so SQLite assigns it. Returns the row id. */
    fun insert(db: SQLiteDatabase, entity: Any, onConflict: Int): Long {
        val cols = columns.filterNot { it.key?.autoGenerate == true && (it.prop.get(entity) as Number).toLong() == 0L }
        // Only REPLACE changes the verb; IGNORE and the other strategies insert plainly here, so a
        // conflict throws instead of the row being skipped as Room's IGNORE does.
        val verb = if (onConflict == OnConflictStrategy.REPLACE) "INSERT OR REPLACE" else "INSERT"
        val sql = "$verb INTO `$table` (${cols.joinToString { "`${it.name}`" }}) VALUES (${cols.joinToString { "?" }})"
        return db.compileStatement(sql).use { st ->
            cols.forEachIndexed { i, c -> bind(st, i + 1, c.prop.get(entity)) }
            st.executeInsert()
        }
    }

    companion object {
        private val cache = ConcurrentHashMap<KClass<*>, EntityInfo>()
        fun of(cls: KClass<*>): EntityInfo = cache.getOrPut(cls) { EntityInfo(cls) }
    }
}

/** The column a constructor parameter maps to: its @ColumnInfo name, else the parameter name. */
private val KParameter.columnName get() = findAnnotation<ColumnInfo>()?.name ?: name!!

private fun sqlType(t: KType) = when (t.classifier) {
    Long::class, Int::class, Boolean::class -> "INTEGER"
    Double::class -> "REAL"
    String::class -> "TEXT"
    else -> error("unsupported column type $t")
}

internal fun bind(p: SQLiteProgram, index: Int, v: Any?) = when (v) {
    null -> p.bindNull(index)
    is Boolean -> p.bindLong(index, if (v) 1 else 0)
    is Double -> p.bindDouble(index, v)
    is Long, is Int -> p.bindLong(index, (v as Number).toLong())
    is String -> p.bindString(index, v)
    else -> error("unsupported argument type ${v::class}")
}

private fun readValue(c: Cursor, i: Int, t: KType): Any? {
    if (c.isNull(i)) return if (t.isMarkedNullable) null else error("column ${c.getColumnName(i)} is NULL for non-null $t")
    return when (t.classifier) {
        Long::class -> c.getLong(i)
        Int::class -> c.getInt(i)
        Boolean::class -> c.getLong(i) != 0L
        Double::class -> c.getDouble(i)
        String::class -> c.getString(i)
        else -> error("unsupported column type $t")
    }
}

/** The current row as [t]: a scalar from the first column, or a data class built by column names. */
internal fun readRow(c: Cursor, t: KType): Any? {
    val cls = t.classifier as KClass<*>
    if (cls == Long::class || cls == Int::class || cls == String::class || cls == Boolean::class || cls == Double::class)
        return readValue(c, 0, t)
    val ctor = cls.primaryConstructor ?: error("$cls has no primary constructor")
    val args = HashMap<KParameter, Any?>()
    for (p in ctor.parameters) {
        val i = c.getColumnIndex(p.columnName)
        if (i >= 0) args[p] = readValue(c, i, p.type)
        else if (!p.isOptional) error("query result has no column '${p.columnName}' for ${cls.simpleName}; columns: ${c.columnNames.toList()}")
    }
    return ctor.callBy(args)
}
