/*
 * Observable phone-contact sync status, plus a suspend request returning the resulting status.
 */
package com.daldato.ui.contacts

import kotlinx.coroutines.flow.StateFlow

interface PhoneContactsAccess {
    val status: StateFlow<PhoneContactsSyncStatus>
    suspend fun requestSync(): PhoneContactsSyncStatus
}
