package ru.alnetix.app.ui

/** Resolves the key of the item at the given index. */
class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The index must be within items; an index past its end throws rather than yielding a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
