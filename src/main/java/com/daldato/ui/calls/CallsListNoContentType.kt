/*
 * Content-type function that ignores its item and always returns null.
 */
package com.daldato.ui.calls

fun CallsListNoContentType(item: Any?): Nothing? = null
