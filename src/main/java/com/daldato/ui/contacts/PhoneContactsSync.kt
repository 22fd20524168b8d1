package com.daldato.ui.contacts

// Asks the device contacts source to sync again.
suspend fun syncPhoneContacts(access: PhoneContactsAccess) {
    // Any exception thrown by requestSync reaches the caller unchanged.
    access.requestSync()
}
