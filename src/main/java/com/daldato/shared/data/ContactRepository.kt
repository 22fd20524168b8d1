/*
 * Suspend contract for contacts, covering insert, update and delete by ContactId, plus queries for
 * all, blocked or query-matched contacts.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId

interface ContactRepository {
  suspend fun insert(contact: Contact): Result<Contact>
  suspend fun update(contact: Contact): Result<Contact>
  suspend fun delete(id: ContactId): Result<Unit>
  /**
   * The nullable Contact lets a missing entry differ from a failed lookup.
   */
  suspend fun getById(id: ContactId): Result<Contact?>
  suspend fun getAllContacts(): Result<List<Contact>>
  suspend fun getBlocked(): Result<List<Contact>>
  suspend fun search(query: String): Result<List<Contact>>
}
