package ru.alnetix.app.data.api

import kotlinx.serialization.json.Json

/** Общий JSON: лишние поля сервера не ломают разбор, значения по умолчанию не отправляются. */
val appJson = Json { ignoreUnknownKeys = true; coerceInputValues = true }
