/*
 * Persists a call inside a SQLDelight transaction. It first reads the call's previously stored
 * reference key into the shared oldKey holder, then validates each participant and writes the call
 * row through the supplied writeRow callback. Finally it replaces the participant rows and the
 * reference-storage entry.
 */
package com.daldato.shared.data

import com.squareup.sqldelight.TransactionWithoutReturn
import kotlin.jvm.internal.Ref

@Suppress("unused")
private class PersistCallTransaction(
    private val oldKey: Ref.ObjectRef<String?>,
    private val repositories: RepositoriesImpl,
    private val call: Call,
    private val writeRow: () -> Unit,
    private val key: String?
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        oldKey.element = repositories.queries.selectCallReferenceStorage(call.callId.value).executeAsOneOrNull()
        // The check fails only when a prior key exists and no referenceStorage is set, so a call
        // with no earlier key passes without storage.
        check(oldKey.element == null || repositories.referenceStorage != null) {
            "Protected reference storage not configured"
        }
        call.participants.forEach { repositories.validateMember(it.userId, listOf(it.deviceId)) }
        writeRow()
        // Deleting before inserting replaces the whole participant set, so participants no longer
        // in the list lose their rows.
        repositories.queries.deleteCallParticipants(call.callId.value)
        // Participants are stored with their list index so the original order can be restored.
        call.participants.forEachIndexed { index, participant ->
            repositories.queries.insertCallParticipant(
                call.callId.value,
                participant.userId.value,
                participant.deviceId.value,
                participant.joinedAt?.toEpochMilliseconds(),
                participant.leftAt?.toEpochMilliseconds(),
                participant.role.ordinal,
                participant.mediaState.ordinal,
                index
            )
        }
        // The entry is deleted in every case, so a null key clears any earlier key instead of
        // leaving it in place.
        repositories.queries.deleteCallReferenceStorage(call.callId.value)
        key?.let { repositories.queries.insertCallReferenceStorage(call.callId.value, it) }
    }
}
