package ru.alnetix.app.data.db

/**
 * Per-order counts; done and total are plain Ints with no enforced relation.
 */
data class Progress(val orderId: Long, val total: Int, val done: Int)
