/*
 * On invocation, calls onChip with the stored string k.
 */
package ru.alnetix.app.ui

class QuadChipClick(
    private val onChip: (String) -> Unit,
    private val k: String
) : () -> Unit {
    override fun invoke() {
        onChip(k)
    }
}
