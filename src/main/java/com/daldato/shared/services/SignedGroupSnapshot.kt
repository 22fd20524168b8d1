package com.daldato.shared.services

import kotlinx.serialization.encodeToString

private class SignedGroupSnapshot(
    private val fingerprint: String,
    private val g: GroupSnapshot,
    private val service: GroupMessagingService,
) : (LocalServiceState) -> GroupSnapshot {
    override fun invoke(s: LocalServiceState) =
        s.pendingGroupCreations.getOrPut(fingerprint) {
            g.copy(
                signature =
                    service.crypto.signLifecycleStatement(
                        serviceJson.encodeToString(g).encodeToByteArray(),
                    ),
            )
        }
}
