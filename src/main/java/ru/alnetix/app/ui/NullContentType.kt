package ru.alnetix.app.ui

/** Default content type for list items: none. */
object NullContentType : (Any) -> Any? {
    /**
     * Returning null for every item puts all items under one shared content type.
     */
    override fun invoke(item: Any): Any? = null
}
