package ru.alnetix.app.ui

import android.content.Context
import kotlinx.coroutines.CancellationException
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.StateRowDto
import ru.alnetix.app.data.api.humanMessage

/** Сбросить узел по строке с примечанием. */
suspend fun resetUnitAndToast(repository: Repository, dto: StateRowDto, note: String?, ctx: Context) {
    // Success toast runs only after resetUnit returns; a failure skips it and shows humanMessage,
    // so the caller sees no exception but a cancellation.
    runCatching {
        repository.resetUnit(dto.unitId, note)
        toast(ctx, "Узел сброшен")
    }
        .onFailure { if (it is CancellationException) throw it; toast(ctx, humanMessage(it)) }
}
