/*
 * A content-type function that ignores its argument and always returns null.
 */
package ru.alnetix.app.ui

internal val historyNoContentType = { _: Any? -> null }
