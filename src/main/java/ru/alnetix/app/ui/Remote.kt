/*
 * Holds Compose-observable loading, error and data for a suspend loader, and reload runs that
 * loader and can be called again.
 */
package ru.alnetix.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ru.alnetix.app.data.api.humanMessage

/** Состояние «загрузка / ошибка / данные» для загрузки [load], с возможностью перезагрузки. */
class Remote<T>(private val load: suspend () -> T) {
    var data by mutableStateOf<T?>(null)
    var error by mutableStateOf<String?>(null)
    var loading by mutableStateOf(false)

    suspend fun reload() {
        loading = true
        try {
            data = load()
            error = null
        } catch (e: Throwable) {
            // A failure keeps the previous data, so data and error may both be set.
            error = humanMessage(e)
        } finally {
            loading = false
        }
    }
}
