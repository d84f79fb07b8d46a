/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package ru.alnetix.app.ui

internal fun <T> historyItemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { index -> key(items[index]) }
