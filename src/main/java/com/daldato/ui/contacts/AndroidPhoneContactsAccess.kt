package com.daldato.ui.contacts

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import com.daldato.shared.data.ContactRepository
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.UserId
import com.daldato.ui.onboarding.VerificationInput
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock

/**
 * The phone's own contacts: each number in the device's contacts provider (READ_CONTACTS) becomes
 * a phone-only contact of [owner], kept under a SHA-256 of its E.164 form rather than the number,
 * so a later sync adds only numbers not seen before. [imported] runs after each import, whole or
 * partial, so the shown contact list reloads.
 */
class AndroidPhoneContactsAccess(
    private val context: Context,
    private val contacts: ContactRepository,
    private val owner: () -> UserId?,
    private val imported: () -> Unit,
    private val request: suspend (Array<String>) -> Boolean,
) : PhoneContactsAccess {
    private val state = MutableStateFlow(
        if (granted()) PhoneContactsSyncStatus.NOT_SYNCED else PhoneContactsSyncStatus.PERMISSION_REQUIRED,
    )
    override val status: StateFlow<PhoneContactsSyncStatus> = state.asStateFlow()

    private fun granted() =
        context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

    override suspend fun requestSync(): PhoneContactsSyncStatus {
        val user = owner()
        state.value = when {
            !granted() && !request(arrayOf(Manifest.permission.READ_CONTACTS)) -> PhoneContactsSyncStatus.PERMISSION_DENIED
            user == null -> PhoneContactsSyncStatus.UNAVAILABLE
            else -> {
                state.value = PhoneContactsSyncStatus.SYNCING
                // A failed read or write leaves the list as far as it got and offers the sync again.
                runCatching { import(user); PhoneContactsSyncStatus.SYNCED }.getOrDefault(PhoneContactsSyncStatus.NOT_SYNCED)
                    .also { imported() }
            }
        }
        return state.value
    }

    private suspend fun import(user: UserId) {
        val known = contacts.getAllContacts().getOrThrow().mapNotNull { it.phoneHash }.toMutableSet()
        val rows = withContext(Dispatchers.IO) {
            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
            context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)?.use { cursor ->
                buildList { while (cursor.moveToNext()) add(cursor.getString(0).orEmpty() to cursor.getString(1).orEmpty()) }
            }.orEmpty()
        }
        for ((name, number) in rows) {
            // Numbers that are not a valid mobile number in E.164 form are skipped.
            val e164 = VerificationInput.discoveryMobile(number) ?: continue
            val hash = MessageDigest.getInstance("SHA-256").digest(e164.encodeToByteArray()).joinToString("") { "%02x".format(it) }
            if (known.add(hash)) {
                contacts.insert(
                    Contact(ContactId.generate(), user, null, hash, name.ifBlank { e164 }, null, Clock.System.now(), ContactSource.IMPORT, blocked = false, favorite = false),
                ).getOrThrow()
            }
        }
    }
}
