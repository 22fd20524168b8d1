package com.daldato.ui.communities

/**
 * Every item, null included, gets a null content type; every request row shares it.
 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
