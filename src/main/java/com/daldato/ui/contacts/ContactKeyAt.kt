/*
 * Adapts a per-contact key function to the index-based form lazy lists take.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

internal class ContactKeyAt(private val key: (Contact) -> Any?, private val items: List<Contact>) : (Int) -> Any? { override fun invoke(i: Int): Any? = key(items[i]) }
