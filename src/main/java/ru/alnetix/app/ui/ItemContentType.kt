package ru.alnetix.app.ui

/** Resolves the content type of the item at the given index. */
class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Reads items at call time, so the index must match the list passed in; null means no type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
