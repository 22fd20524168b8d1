/*
 * Adapts a per-contact content-type function to an index-based one; bad indices throw.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

internal class ContactTypeAt(private val contentType: (Contact) -> Any?, private val items: List<Contact>) : (Int) -> Any? { override fun invoke(i: Int): Any? = contentType(items[i]) }
