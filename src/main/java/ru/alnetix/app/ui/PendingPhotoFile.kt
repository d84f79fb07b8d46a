package ru.alnetix.app.ui

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Новый пустой файл под снимок камеры в кэше приложения, например task_set_123.jpg. */
internal fun Context.createPendingPhotoFile(prefix: String): File = File.createTempFile(prefix + "_", ".jpg", cacheDir)

/** Адрес файла для камеры через FileProvider приложения (authority — пакет + ".files"). */
internal fun File.providerUri(ctx: Context): Uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".files", this)
