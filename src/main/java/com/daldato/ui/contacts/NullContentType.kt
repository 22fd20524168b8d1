/*
 * Content-type function returning null for every item, giving all items one type.
 */
package com.daldato.ui.contacts

internal object NullContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
