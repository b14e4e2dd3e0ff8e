package com.example.ui.screens

// Default per-item lambda that yields no value for any item.
internal object DefaultContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item, null included, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
