package ru.alnetix.app.data

import ru.alnetix.app.data.api.SyncRes

/** Применение ответа сервера на пакет ответов в БД. */
internal suspend fun Repository.pushAnswersSync(res: SyncRes, id: Long) {
    // Снимаем dirty со всех позиций из ответа; ошибки непринятых собираем в syncError.
    res.results.forEach { dao.markClean(it.itemId) }
    dao.setPendingSubmit(id, false)
    mergeOrder(res.order)
    // Details of non-ok items and a non-blank submitError are joined with "; ". An empty result
    // becomes null, which clears any earlier error.
    val errs = res.results.filter { it.status != "ok" }.map { it.detail } +
        listOfNotNull(res.submitError.takeIf { it.isNotBlank() })
    dao.setSyncError(id, errs.joinToString("; ").ifBlank { null })
}
