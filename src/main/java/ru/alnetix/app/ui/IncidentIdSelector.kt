package ru.alnetix.app.ui

import ru.alnetix.app.data.api.IncidentDto

// Item key for the incidents list
object IncidentIdSelector : (IncidentDto) -> Any {
    /**
     * Returned id becomes the lazy-list key, so ids must be unique.
     */
    override fun invoke(it: IncidentDto): Any = it.id
}
