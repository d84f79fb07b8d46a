package ru.alnetix.app.ui

import android.content.Context
import kotlinx.coroutines.CancellationException
import ru.alnetix.app.data.Repository
import ru.alnetix.app.data.api.StateRowDto
import ru.alnetix.app.data.api.humanMessage

/** Внести показание счётчика по строке. */
suspend fun addMeterAndToast(repository: Repository, dto: StateRowDto, hours: Double, correction: Boolean, ctx: Context) {
    // Success toast follows addMeter inside the block, so it only shows when saving succeeds; any
    // thrown error becomes a humanMessage toast instead, but a cancellation goes on to the caller.
    runCatching {
        repository.addMeter(dto.equipmentId, hours, correction)
        toast(ctx, "Показание сохранено")
    }
        .onFailure { if (it is CancellationException) throw it; toast(ctx, humanMessage(it)) }
}
