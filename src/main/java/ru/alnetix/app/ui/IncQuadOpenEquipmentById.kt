/*
 * Builds the route "equipment/<id>" from an id and passes it to go.
 */
package ru.alnetix.app.ui

class IncQuadOpenEquipmentById(
    private val go: (String) -> Unit
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        go("equipment/$id")
    }
}
