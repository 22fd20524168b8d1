package com.daldato.ui.contacts

/** Renderable phone-contact sync state. */
enum class PhoneContactsSyncStatus {
    NOT_SYNCED,
    PERMISSION_REQUIRED,
    SYNCING,
    SYNCED,
    PERMISSION_DENIED,
    /**
     * UnavailablePhoneContactsAccess always reports this value.
     */
    UNAVAILABLE,
}
