package ru.alnetix.app.data

import retrofit2.HttpException
import ru.alnetix.app.data.api.humanMessage

/**
 * HTTP-ошибка push: не повторяем отправку — снимаем dirty/pendingSubmit
 * и показываем ошибку пользователю.
 */
internal suspend fun Repository.pushAnswersErrorSync(id: Long, e: HttpException) {
    // Dirty flags are cleared rather than kept, so the same rejected changes are not pushed again.
    dao.clearDirty(id)
    dao.setPendingSubmit(id, false)
    dao.setSyncError(id, "Изменения не приняты: " + humanMessage(e))
}
