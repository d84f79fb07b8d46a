/*
 * Shows the incidents section heading with the list size in parentheses, e.g. "(3)" for three
 * incidents.
 */
package ru.alnetix.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.alnetix.app.data.api.IncidentDto

@Composable
fun LazyItemScope.IncidentsSectionTitle(incs: List<IncidentDto>) {
    SectionTitle("Отказы и неисправности (${incs.size})")
}
