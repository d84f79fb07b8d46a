/*
 * Turns an exception from a request into a Russian message for the user. For an HTTP error the
 * server's "detail" text wins, otherwise a fixed text per status code is used. Network, timeout
 * and parsing failures get their own wording, and anything else falls back to the exception
 * message. Branch order matters: unknown-host, connect and timeout exceptions are also
 * IOExceptions, so they must be matched before the general IOException branch.
 */
package ru.alnetix.app.data.api

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

/** Понятное пользователю сообщение об ошибке запроса. */
fun humanMessage(e: Throwable): String = when (e) {
    is HttpException -> serverDetail(e) ?: when (e.code()) {
        400 -> "Неверный запрос"
        401 -> "Требуется вход: неверный логин или пароль"
        403 -> "Нет прав на это действие"
        404 -> "Не найдено на сервере"
        409 -> "Конфликт: данные уже изменены"
        413 -> "Файл слишком большой"
        415 -> "Формат файла не поддерживается"
        422 -> "Данные не приняты сервером"
        in 500..599 -> "Ошибка сервера (${e.code()})"
        else -> "Ошибка HTTP ${e.code()}"
    }
    is UnknownHostException, is ConnectException -> "Нет связи с сервером"
    is SocketTimeoutException -> "Сервер не отвечает"
    is IOException -> "Ошибка сети: ${e.message ?: "нет связи"}"
    is SerializationException -> "Неожиданный ответ сервера"
    else -> e.message ?: "Ошибка"
}

/** Текст ошибки из тела ответа ({"detail": "..."}), если сервер его прислал. */
private fun serverDetail(e: HttpException): String? = runCatching {
    // Any failure yields null through runCatching: no response, a non-JSON or non-object body, or
    // a detail that is not a primitive. A blank detail is dropped too, so the status-code table is
    // used instead.
    val body = e.response()?.errorBody()?.string().orEmpty()
    appJson.parseToJsonElement(body).jsonObject["detail"]?.jsonPrimitive?.content
}.getOrNull()?.takeIf { it.isNotBlank() }
