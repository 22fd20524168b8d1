package com.daldato.ui.communities

/**
 * Gives every request row the same null content type.
 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
