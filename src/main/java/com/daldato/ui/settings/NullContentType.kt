package com.daldato.ui.settings

/** Default content type for lazy list items: none. */
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every value, so every item gets the same content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
