/*
 * Holds one query result row; Room maps it by column name.
 */
package ru.alnetix.app.data.db

import androidx.room.ColumnInfo

/**
 * Columns id and answered fill orderId and done.
 */
data class Progress(@ColumnInfo(name = "id") val orderId: Long, val total: Int, @ColumnInfo(name = "answered") val done: Int)
