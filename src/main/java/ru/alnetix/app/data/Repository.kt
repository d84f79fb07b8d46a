package ru.alnetix.app.data

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

import ru.alnetix.app.data.api.appJson
import ru.alnetix.app.data.db.ItemEntity

/** Пункт выполнен: для типа status — значение "done", для остальных — непустое значение. */
fun ItemEntity.isDone(): Boolean = if (answerType == "status") value == "done" else value?.isNotEmpty() == true

/** Варианты ответа из optionsJson; при отсутствии или ошибке разбора — пустой список. */
fun ItemEntity.options(): List<String> = optionsJson?.let {
    // Malformed JSON becomes null here, so a bad options string yields an empty list instead of
    // throwing.
    runCatching { appJson.decodeFromString(ListSerializer(String.serializer()), it) }.getOrNull()
} ?: emptyList()
