package com.daldato.ui.communities

/**
 * Every item, null included, gets a null content type.
 */
object NullContentType {
	public operator fun invoke(item: Any?): Nothing? = null
}
