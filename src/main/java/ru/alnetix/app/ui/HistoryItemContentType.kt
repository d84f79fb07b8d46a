/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package ru.alnetix.app.ui

internal fun <T> historyItemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
  { index -> contentType(items[index]) }
