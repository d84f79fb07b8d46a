/*
 * Supplies a new Compose filter state, starting at "attention", on each call.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Состояние фильтра по умолчанию — "attention". */
object StateFilterDefault : () -> MutableState<String> {
    /**
     * Separate calls return independent states, so callers must keep the instance they get.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("attention")
}
