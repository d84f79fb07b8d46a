package ru.alnetix.app.ui

import ru.alnetix.app.data.db.OrderEntity

/** Наряд мой: я могу его выполнять или я его исполнитель ([myId] — null, пока профиль не загружен). */
internal fun mine(myId: Long?, o: OrderEntity): Boolean = o.canExecute || (myId != null && o.executorId == myId)
