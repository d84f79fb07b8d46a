package ru.alnetix.app.ui

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.TaskDto
import ru.alnetix.app.data.api.TaskStatusReq
import ru.alnetix.app.data.api.TransferReq
import ru.alnetix.app.util.downscaleJpeg

/**
 * Комментарий к заданию. Отдельного вызова для него в API нет: он уходит со сменой статуса на
 * тот же, что и сейчас.
 */
internal suspend fun taskComment(client: ApiClient, id: Long, text: String, ctx: Context) {
    val api = client.api()
    // The task is fetched first to reuse its current status, so sending the comment leaves the
    // status as it was.
    api.taskStatus(id, TaskStatusReq(api.task(id).status, text.trim()))
    toast(ctx, "Комментарий добавлен")
}

/** Передать задание сотруднику [target] с основанием [why]. */
internal suspend fun taskTransfer(client: ApiClient, id: Long, target: Long, why: String, ctx: Context) {
    client.api().transferTask(id, TransferReq(target, why))
    toast(ctx, "Задание передано")
}

/**
 * Снимок [f] к заданию: на сервер уходит уменьшенная копия, карточка берётся из ответа; снимок и
 * копия удаляются и при ошибке.
 */
internal suspend fun taskCameraUpload(loader: Remote<TaskDto>, ctx: Context, f: File, client: ApiClient, id: Long) {
    // The copy goes to the cache directory under an up_ prefix, so photo.jpg becomes up_photo.jpg
    // and the original is not overwritten.
    val small = File(ctx.cacheDir, "up_" + f.name)
    try {
        // Downscaling runs on the IO dispatcher because it reads and writes files.
        withContext(Dispatchers.IO) { downscaleJpeg(f, small) }
        // The response replaces the loaded task, so the new photo shows without a reload.
        loader.data = client.api().taskPhoto(id, small.asRequestBody("image/jpeg".toMediaType()))
    } finally {
        // Both files are deleted whether the upload succeeded or threw.
        f.delete()
        small.delete()
    }
}
