/*
 * Callback run with a coroutine scope that passes toast a photo-save failure message ending in the
 * exception's message.
 */
package ru.alnetix.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class CameraSaveErrorToast(private val ctx: Context, private val e: Throwable) :
    Function1<CoroutineScope, Unit> {
    override fun invoke(scope: CoroutineScope) {
        toast(ctx, "Не удалось сохранить фото: ${e.message}")
    }
}
