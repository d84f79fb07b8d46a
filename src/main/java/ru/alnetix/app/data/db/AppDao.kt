/*
 * Room DAO over four tables: orders, items, photos and comments. Flow queries re-emit whenever
 * their table changes, while the suspend "Once" variants read one snapshot. answer() marks an item
 * dirty, ordersToPush() gathers orders with dirty items or pendingSubmit set, and
 * clearDirty()/markClean() reset the flag. The deleteServer* queries keep rows with pending=1, so
 * unsent local photos and comments survive a server refresh.
 */
package ru.alnetix.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * orders() sorts by parsed deadline, with null deadlines last, because "IS NULL" gives 0 for dated
 * rows and 1 for undated ones.
 */
@Dao
interface AppDao {

    // ── orders ──────────────────────────────────────────────────────────
    @Query("SELECT * FROM orders ORDER BY datetime(deadline) IS NULL, datetime(deadline)")
    fun orders(): Flow<List<OrderEntity>>

    /**
     * Emits null once the row is absent or deleted.
     */
    @Query("SELECT * FROM orders WHERE id = :id")
    fun order(id: Long): Flow<OrderEntity?>

    /**
     * Returns null when no order has this id.
     */
    @Query("SELECT * FROM orders WHERE id = :id")
    suspend fun orderOnce(id: Long): OrderEntity?

    @Query("SELECT * FROM orders")
    suspend fun allOrders(): List<OrderEntity>

    /**
     * REPLACE overwrites every column of an existing row, including pendingSubmit and syncError,
     * so local flags are lost unless the passed entity carries them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putOrder(o: OrderEntity)

    // ids of local orders that are not in the given list
    @Query("SELECT id FROM orders WHERE id NOT IN (:keep)")
    suspend fun idsNotIn(keep: List<Long>): List<Long>

    /**
     * Clears only the orders table; items, photos and comments each have their own wipe.
     */
    @Query("DELETE FROM orders")
    suspend fun wipeOrders()

    /**
     * Leaves the order's items, photos and comments in place; they need deleteItems, deletePhotos
     * and deleteComments.
     */
    @Query("DELETE FROM orders WHERE id = :id")
    suspend fun deleteOrder(id: Long)

    // pending-submit
    @Query("UPDATE orders SET pendingSubmit = :v WHERE id = :id")
    suspend fun setPendingSubmit(id: Long, v: Boolean)

    /**
     * Changes only status; pendingSubmit and syncError stay as they were.
     */
    @Query("UPDATE orders SET status = :status WHERE id = :id")
    suspend fun setStatus(id: Long, status: String)

    // error-state (persistent)
    @Query("UPDATE orders SET syncError = :e WHERE id = :id")
    suspend fun setSyncError(id: Long, e: String?)

    // ids of orders with locally-unsaved edits
    @Query("SELECT DISTINCT orderId FROM items WHERE dirty = 1")
    fun unsyncedOrderIds(): Flow<List<Long>>

    // ── items ───────────────────────────────────────────────────────────
    @Query("SELECT * FROM items WHERE orderId = :id ORDER BY position")
    fun items(id: Long): Flow<List<ItemEntity>>

    /**
     * Same order by position as items().
     */
    @Query("SELECT * FROM items WHERE orderId = :id ORDER BY position")
    suspend fun itemsOnce(id: Long): List<ItemEntity>

    /**
     * REPLACE also overwrites value and dirty, and ItemEntity.dirty defaults to false, so saving
     * server items over edited ones drops the unsynced mark.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putItems(list: List<ItemEntity>)

    /**
     * Removes every item of the order, dirty ones included.
     */
    @Query("DELETE FROM items WHERE orderId = :id")
    suspend fun deleteItems(id: Long)

    /**
     * Clears all items of all orders.
     */
    @Query("DELETE FROM items")
    suspend fun wipeItems()

    // local answer edit: value + answeredAt + outOfRange + dirty
    @Query("UPDATE items SET value = :value, answeredAt = :at, outOfRange = :oor, dirty = 1 WHERE id = :id")
    suspend fun answer(id: Long, value: String?, at: Long, oor: Boolean)

    // clears the dirty flag of all items of an order
    @Query("UPDATE items SET dirty = 0 WHERE orderId = :orderId AND dirty = 1")
    suspend fun clearDirty(orderId: Long)

    /**
     * Returns the items edited by answer() and not yet cleared, or an empty list.
     */
    @Query("SELECT * FROM items WHERE orderId = :id AND dirty = 1")
    suspend fun dirtyItems(id: Long): List<ItemEntity>

    // clean per-item dirty
    @Query("UPDATE items SET dirty = 0 WHERE id = :id")
    suspend fun markClean(id: Long)

    // progress per order: total item count and answered (non-null value) count
    @Query("""
        SELECT i.orderId AS id, COUNT(i.id) AS total, COUNT(i.value) AS answered
        FROM items i GROUP BY i.orderId
    """)
    /**
     * COUNT(i.value) skips nulls, so an order with 5 items and 3 values gives total 5 and answered
     * 3; orders without items produce no row.
     */
    fun progress(): Flow<List<Progress>>

    // ── offline media ───────────────────────────────────────────────────
    @Query("SELECT * FROM photos WHERE orderId = :id")
    fun photos(id: Long): Flow<List<PhotoEntity>>

    /**
     * One-time read of the same rows as photos().
     */
    @Query("SELECT * FROM photos WHERE orderId = :id")
    suspend fun photosOnce(id: Long): List<PhotoEntity>

    /**
     * REPLACE overwrites any conflicting row, including its pending flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putPhoto(p: PhotoEntity)

    // pending photos still needing upload
    @Query("SELECT * FROM photos WHERE pending = 1")
    suspend fun pendingPhotos(): List<PhotoEntity>

    /**
     * Deletes the row whatever its pending state.
     */
    @Query("DELETE FROM photos WHERE key = :key")
    suspend fun deletePhoto(key: String)

    // idempotent bulk insert
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putPhotos(list: List<PhotoEntity>)

    // wipe server-origin photos (pending=0) for an order item; keep pending ones
    @Query("DELETE FROM photos WHERE orderId = :id AND itemId = :itemId AND pending = 0")
    suspend fun deleteServerPhotos(id: Long, itemId: Long)

    /**
     * Also deletes pending photos, unlike deleteServerPhotos.
     */
    @Query("DELETE FROM photos WHERE orderId = :id")
    suspend fun deletePhotos(id: Long)

    /**
     * Clears photos of all orders.
     */
    @Query("DELETE FROM photos")
    suspend fun wipePhotos()

    // push-eligible orders: local pendingSubmit OR has unsynced item edits
    @Query("""
        SELECT id FROM orders WHERE pendingSubmit = 1
        UNION SELECT DISTINCT orderId FROM items WHERE dirty = 1
    """)
    /**
     * UNION drops duplicates, so order 7 with pendingSubmit=1 and two dirty items is returned
     * once.
     */
    suspend fun ordersToPush(): List<Long>

    // ── comments ────────────────────────────────────────────────────────
    @Query("SELECT * FROM comments WHERE orderId = :id ORDER BY createdAt")
    fun comments(id: Long): Flow<List<CommentEntity>>

    /**
     * Returns pending comments across all orders.
     */
    @Query("SELECT * FROM comments WHERE pending = 1")
    suspend fun pendingComments(): List<CommentEntity>

    /**
     * Matches on serverId, so rows with a null serverId are never deleted here.
     */
    @Query("DELETE FROM comments WHERE serverId = :id")
    suspend fun deleteComment(id: Long)

    @Query("DELETE FROM comments WHERE localId = :localId")
    suspend fun deleteLocalComment(localId: Long)

    /**
     * Rows with localId 0 get a new id; others replace the row with that localId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putComments(list: List<CommentEntity>)

    /**
     * Keeps pending comments of the order.
     */
    @Query("DELETE FROM comments WHERE orderId = :id AND pending = 0")
    suspend fun deleteServerComments(id: Long)

    /**
     * Removes pending comments too.
     */
    @Query("DELETE FROM comments WHERE orderId = :id")
    suspend fun deleteComments(id: Long)

    /**
     * Returns the rowid of the written row, which is the localId Room assigned when 0 was passed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun putComment(c: CommentEntity): Long

    /**
     * Clears comments of all orders.
     */
    @Query("DELETE FROM comments")
    suspend fun wipeComments()
}
