/*
 * Parses and formats ISO-8601 offset timestamps in the device zone, and shrinks a photo file to a
 * rotated JPEG.
 */
package ru.alnetix.app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Время приходит как ISO-8601 со смещением (2026-07-21T13:00:00+03:00). */
fun parseMillis(s: String?): Long? = try {
    // Null or blank input and any parse failure both give null, and a string without an offset
    // fails to parse.
    if (s.isNullOrBlank()) null else OffsetDateTime.parse(s).toInstant().toEpochMilli()
} catch (e: Exception) {
    null
}

fun isoOf(ms: Long): String =
    DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))

private val shortFmt = DateTimeFormatter.ofPattern("dd.MM HH:mm")
private val fullFmt = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

fun fmtShort(s: String?): String =
    parseMillis(s)?.let { shortFmt.format(Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault())) } ?: "—"

fun fmtFull(s: String?): String =
    parseMillis(s)?.let { fullFmt.format(Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault())) } ?: "—"

fun fmtMillis(ms: Long): String =
    fullFmt.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))

/**
 * Уменьшает фото (≤ max по большей стороне, JPEG quality),
 * применяет EXIF-поворот и пишет результат в [dst].
 */
fun downscaleJpeg(src: File, dst: File, max: Int = 1600, quality: Int = 85) {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(src.path, bounds)
    var sample = 1
    // Doubles the sample while one more halving would still leave a side at least max, so the
    // decoded image stays at or above max and the matrix does the exact shrink; 4000×3000 with max
    // 1600 stops at sample 2, giving 2000×1500.
    while (bounds.outWidth / (sample * 2) >= max || bounds.outHeight / (sample * 2) >= max) sample *= 2

    val bmp = BitmapFactory.decodeFile(
        src.path,
        BitmapFactory.Options().apply { inSampleSize = sample },
    ) ?: error("Не удалось прочитать снимок")

    val exif = ExifInterface(src.path)
    val rotation = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }
    // Never enlarges: 2000 wide with max 1600 gives 0.8, so the output is 1600×1200.
    val targetScale = (max.toFloat() / maxOf(bmp.width, bmp.height)).coerceAtMost(1f)
    val matrix = Matrix().apply {
        postRotate(rotation)
        postScale(targetScale, targetScale)
    }
    val out = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    dst.outputStream().use { out.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    // createBitmap may return the source itself, so only a distinct source is recycled here.
    if (out !== bmp) bmp.recycle()
    out.recycle()
}
