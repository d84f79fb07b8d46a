package ru.alnetix.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Снимок к пункту [itemId]: пустой файл в кэше запоминается в [capture] вместе с пунктом до
 * запуска камеры, потому что её ответ говорит лишь об успехе, а не о том, куда она писала.
 */
internal fun orderScreenTakePhoto(
    ctx: Context,
    camera: ManagedActivityResultLauncher<Uri, Boolean>,
    capture: MutableState<Pair<Long, File>?>,
    itemId: Long,
) {
    val file = ctx.createPendingPhotoFile("item_$itemId")
    capture.value = itemId to file
    camera.launch(file.providerUri(ctx))
}
