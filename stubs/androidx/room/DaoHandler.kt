// Stand-in for AndroidX Room, written for this project because the library is not served;
// only what the app calls. A DAO interface is a java.lang.reflect.Proxy: @Query SQL runs with
// `:name` arguments bound from the Kotlin parameter names, @Insert writes entities. Suspend methods
// return their value directly (never suspending); Flow methods re-run when a table they read changes.
package androidx.room

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.full.valueParameters
import kotlin.reflect.jvm.kotlinFunction
import kotlinx.coroutines.flow.Flow

internal class DaoHandler(private val db: RoomDatabase, private val type: Class<*>) : InvocationHandler {
    private val calls = ConcurrentHashMap<Method, (Array<out Any?>) -> Any?>()

    override fun invoke(proxy: Any, m: Method, args: Array<out Any?>?): Any? = when {
        m.declaringClass == Any::class.java -> when (m.name) {
            "equals" -> proxy === args!![0]
            "hashCode" -> System.identityHashCode(proxy)
            else -> "${type.name} (Room stand-in)"
        }
        else -> calls.getOrPut(m) { plan(m) }(args ?: emptyArray())
    }

    private fun plan(m: Method): (Array<out Any?>) -> Any? {
        val f = m.kotlinFunction ?: error("no Kotlin function for $m")
        val ret = f.returnType
        val insert = m.getAnnotation(Insert::class.java)
        if (insert != null) {
            val argType = f.valueParameters.single().type
            val many = Collection::class.java.isAssignableFrom((argType.classifier as KClass<*>).java)
            val entity = EntityInfo.of((if (many) argType.arguments[0].type!! else argType).classifier as KClass<*>)
            return { args ->
                var id = -1L
                for (e in if (many) args[0] as Collection<*> else listOf(args[0]))
                    id = entity.insert(db.sqlite, e!!, insert.onConflict)
                db.changed(setOf(entity.table))
                if (ret.classifier == Long::class) id else Unit
            }
        }
        // Room rejects a DAO method with neither annotation when the code is processed; this stub
        // fails only on the first call to it.
        val sql = m.getAnnotation(Query::class.java)?.value ?: error("$m has neither @Query nor @Insert")
        val names = f.valueParameters.map { it.name }
        // expands `:name` to `?` (a collection to `?,?,?`) and lists the values to bind in order
        fun expand(args: Array<out Any?>): Pair<String, List<Any?>> {
            val values = mutableListOf<Any?>()
            val text = Regex(":(\\w+)").replace(sql) { mr ->
                val i = names.indexOf(mr.groupValues[1])
                require(i >= 0) { "$m: no parameter named ${mr.value}" }
                val v = args[i]
                if (v is Collection<*>) { values.addAll(v); v.joinToString(",") { "?" } } else { values.add(v); "?" }
            }
            return text to values
        }

        if (!sql.trimStart().startsWith("SELECT", ignoreCase = true)) {
            val table = Regex("^\\s*(?:INSERT(?:\\s+OR\\s+\\w+)?\\s+INTO|UPDATE|DELETE\\s+FROM)\\s+`?(\\w+)", RegexOption.IGNORE_CASE)
                .find(sql)?.groupValues?.get(1) ?: error("$m: cannot tell which table '$sql' writes")
            return { args ->
                val (text, values) = expand(args)
                db.sqlite.compileStatement(text).use { st ->
                    values.forEachIndexed { i, v -> bind(st, i + 1, v) }
                    st.executeUpdateDelete()
                }
                db.changed(setOf(table))
                Unit
            }
        }

        val isFlow = ret.classifier == Flow::class
        val rows = if (isFlow) ret.arguments[0].type!! else ret
        val isList = rows.classifier == List::class
        val row = if (isList) rows.arguments[0].type!! else rows
        val read = { args: Array<out Any?> ->
            val (text, values) = expand(args)
            val factory = SQLiteDatabase.CursorFactory { _, driver, table, query ->
                values.forEachIndexed { i, v -> bind(query, i + 1, v) }
                SQLiteCursor(driver, table, query)
            }
            db.sqlite.rawQueryWithFactory(factory, text, null, "").use { c ->
                when {
                    isList -> buildList { while (c.moveToNext()) add(readRow(c, row)) }
                    c.moveToFirst() -> readRow(c, row)
                    rows.isMarkedNullable -> null
                    else -> error("$m: the query returned no row")
                }
            }
        }
        if (!isFlow) return read
        // Room observes every table the query reads. This stub watches only names written right
        // after FROM or JOIN, so in FROM a, b the table b is not watched.
        val tables = Regex("\\b(?:FROM|JOIN)\\s+`?(\\w+)", RegexOption.IGNORE_CASE).findAll(sql)
            .map { it.groupValues[1].lowercase() }.toSet()
        return { args -> db.observe(tables) { read(args) } }
    }
}
