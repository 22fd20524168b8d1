/*
 * No-op phone-contacts access whose status flow and sync request both report UNAVAILABLE.
 */
package com.daldato.ui.contacts

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Access that always reports phone contacts as unavailable. */
object UnavailablePhoneContactsAccess : PhoneContactsAccess {
    private val state = MutableStateFlow(PhoneContactsSyncStatus.UNAVAILABLE)
    /**
     * Read-only view of a flow this object never writes, so observers only see UNAVAILABLE.
     */
    override val status: StateFlow<PhoneContactsSyncStatus> = state.asStateFlow()
    override suspend fun requestSync(): PhoneContactsSyncStatus = PhoneContactsSyncStatus.UNAVAILABLE
}
