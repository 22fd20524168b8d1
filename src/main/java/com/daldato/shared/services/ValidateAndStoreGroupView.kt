package com.daldato.shared.services

import com.daldato.shared.domain.ParticipantRole

import kotlinx.serialization.encodeToString

import org.signal.libsignal.protocol.IdentityKey

private class ValidateAndStoreGroupView(
    private val id: String,
    private val g: GroupSnapshot,
    private val service: GroupMessagingService,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        var previous = s.groupViews[id]
        // Revisions never move backward; an equal revision still goes through requireEvolution
        // below.
        require(previous == null || g.revision >= previous.revision)
        if (previous != null && g.revision > previous.revision + 1) {
            // Every skipped revision must be signed and a valid step from the one before it.
            for (revision in previous.revision + 1..<g.revision) {
                val transition =
                    checkNotNull(service.directory.atRevision(id, revision)) {
                        "Membership transition proof unavailable"
                    }
                require(transition.id == id)
                // Member and identity key sets must match exactly.
                require(transition.identities.keys == transition.members.keys)
                require(transition.members[transition.owner] == ParticipantRole.ADMIN)
                val transitionSigner =
                    checkNotNull(service.trust.device(transition.signer))
                // The signature covers the transition encoded with an empty signature field.
                require(
                    IdentityKey(DeviceTrustService.publicIdentity(transitionSigner)).publicKey.verifySignature(
                        serviceJson.encodeToString(transition.copy(signature = ByteArray(0))).encodeToByteArray(),
                        transition.signature,
                    ),
                )
                service.requireEvolution(checkNotNull(previous), transition)
                previous = transition
            }
        }
        // With no stored view, the first snapshot is stored without evolution checks.
        previous?.let { service.requireEvolution(it, g) }
        s.groupViews[id] = g
    }
}
