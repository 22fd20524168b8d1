package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion
import kotlinx.serialization.encodeToString

private object PendingDeletions : (LocalServiceState) -> List<MessageDeletion> {
    /**
     * Keeps deletions whose DELETION_STATE winner is missing or whose payload differs from this
     * deletion's JSON bytes.
     */
    override fun invoke(s: LocalServiceState): List<MessageDeletion> = s.deletions.values.filterNot { deletion ->
        s.winners["${DeltaKind.DELETION_STATE}:${deletionEntity(deletion)}"]?.payload?.contentEquals(
            serviceJson.encodeToString(deletion).encodeToByteArray(),
        ) == true
    }
}
