package com.daldato.shared.services

/** Stores the protected device session envelope after OIDC exchange. */
private fun HttpIdentityBackend.storeAuthenticatedDeviceSession(protectedBytes: ByteArray) {
    // Stored under a fixed, versioned key that readers must use unchanged.
    credentials.put("authenticated-device-session-v1", protectedBytes)
}
