/*
 * Passes the fixed route "equipment" to the supplied go callback.
 */
package ru.alnetix.app.ui

class IncQuadOpenEquipmentList(
    private val go: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        go("equipment")
    }
}
