/*
 * Keeps a signed, replicated log of per-entity changes between a user's sync-enabled devices and
 * projects the winning changes into the local repositories. Local edits go through record, which
 * validates the payload, stamps a clock, signs a DeltaStatement, stores the operation as the
 * entity's winner and projects it. send packs a peer's unacknowledged operations into a batch with
 * Merkle proofs. receive checks signatures and proofs, merges each operation by (clock, origin,
 * id), projects it and acknowledges the batch. All state changes run inside state.transaction
 * through the small function objects at the end. A projection that needs a missing device or
 * conversation stays pending and is retried by recoverProjections.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.SelfMessage
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.util.UUID
import kotlinx.serialization.encodeToString
import org.signal.libsignal.protocol.IdentityKey
import kotlinx.serialization.Serializable
import kotlin.math.max

/**
 * now drives both the operation clock and the future-clock bound in validateFrame. userExists and
 * provisionPeer let ensureVouched create a user before inserting that user's device. applyDeletion
 * is invoked after a deletion is merged, or when a projected message matches a stored deletion.
 */
class DeltaSyncService(private val crypto:LibSignalMessagingProvider, private val transport:EncryptedTransport, private val state:LocalServiceStore, private val trust:DeviceTrustService, private val privacy:PrivacyService, private val repositories:RepositoriesImpl, private val expiry:MessageExpiryService, private val now:()->Long={System.currentTimeMillis()}, private val userExists:(UserId)->Boolean={true}, private val provisionPeer:(UserId)->Unit={}, private val applyDeletion:(MessageDeletion)->Unit) {
 // Thrown only inside projection and caught only in recoverOperation, so a deferred operation
 // keeps its pending entry instead of failing the call.
 private class DeferredProjection:Exception("Projection waits for an authenticated device record")
 // Merkle root over every stored operation, read in one transaction.
 fun root()=state.transaction(::operationsRoot)
 // The caller must pass requireSync, and CONTACT or BLOCK_USER also needs manageContacts. entityId
 // must be 1..128 chars and the payload 1..24000 bytes. For block, self and deletion kinds the
 // entityId must equal the key carried inside the payload.
 suspend fun record(kind:DeltaKind, entityId:String, payload:ByteArray):DeltaOperation{val owner=trust.requireSync(crypto.deviceId);check(kind!=DeltaKind.CONTACT&&kind!=DeltaKind.BLOCK_USER||owner.permissions.manageContacts);require(entityId.length in 1..128&&payload.size in 1..24000);validate(kind,payload);if(kind==DeltaKind.BLOCK_USER)require(strictDecode<BlockUserDelta>(payload).target.value==entityId);if(kind==DeltaKind.SELF_MESSAGE)validateSelf(payload,entityId,crypto.deviceId);if(kind==DeltaKind.DELETION_STATE)require(deletionEntity(strictDecode(payload))==entityId)
 /**
  * The clock is max(stored clock, now) + 1, and addExact throws on overflow: stored 5000 with now
  * 4000 gives 5001, stored 100 with now 4000 gives 4001. StoreOperation raises the stored clock to
  * every received clock, so a local operation always outranks stored ones and becomes the winner
  * without comparison. The signed bytes are the DeltaStatement JSON that validateFrame rebuilds on
  * the receiver.
  */
 return state.transaction{saved->saved.clock=Math.addExact(maxOf(saved.clock,now()),1L);val id=UUID.randomUUID().toString();val statement=DeltaStatement(id = id,origin = crypto.deviceId,clock = saved.clock,kind = kind,entityId = entityId,payload = payload);val operation=DeltaOperation(id,crypto.deviceId,saved.clock,kind,entityId,payload.copyOf(),crypto.signLifecycleStatement(serviceJson.encodeToString(statement).encodeToByteArray()));saved.operations[operation.id]=operation;saved.winners["${operation.kind}:${operation.entityId}"]=operation;saved.pendingProjections.add(operation.id);operation}.also{recoverOperation(it)}}
 // validate rejects a message whose plaintextCache is set, so callers must clear it first.
 suspend fun recordMessage(message:Message)=record(DeltaKind.MESSAGE,message.messageId.value,serviceJson.encodeToString(message).encodeToByteArray())
 // The draft is stripped, so drafts never leave the device.
 suspend fun recordConversation(conversation:Conversation)=record(DeltaKind.CONVERSATION,conversation.conversationId.value,serviceJson.encodeToString(conversation.copy(draft = null)).encodeToByteArray())
 suspend fun recordContact(contact:Contact)=record(DeltaKind.CONTACT,contact.contactId.value,serviceJson.encodeToString(contact).encodeToByteArray())
 suspend fun recordBlock(target:UserId,blocked:Boolean)=record(DeltaKind.BLOCK_USER,target.value,serviceJson.encodeToString(BlockUserDelta(target,blocked)).encodeToByteArray())
 suspend fun recordSelfMessage(message:SelfMessage)=record(DeltaKind.SELF_MESSAGE,message.id,serviceJson.encodeToString(message).encodeToByteArray())
 // The entity key comes from deletionEntity, which record checks again against the payload.
 suspend fun recordDeletion(value:MessageDeletion)=record(DeltaKind.DELETION_STATE,deletionEntity(value),serviceJson.encodeToString(value).encodeToByteArray())
 // Re-records only deletions whose winner payload differs from their encoding. After a run they
 // become winners, so an immediate second run returns 0.
 suspend fun publishDeletions():Int{trust.requireSync(crypto.deviceId);val pending=state.transaction(PendingDeletions);pending.forEach{recordDeletion(it)};return pending.size}
 // Only the primary device may call this. The returned count covers only entities actually
 // recorded, not unchanged ones.
 suspend fun publishHistory(limit:Int=100, include:(Message)->Boolean={true}):Int{trust.requirePrimary(crypto.deviceId);val owner=trust.requireSync(crypto.deviceId);var count=0
 // Records the entity only when its current winning payload differs.
 suspend fun publish(kind:DeltaKind, entity:String, payload:ByteArray){if(payload.size<=24000&&!state.transaction{it.winners["$kind:$entity"]?.payload?.contentEquals(payload)==true}){record(kind,entity,payload);count++}}
 // Other devices with a trusted, verified or active status are included. sortedBy on a Boolean
 // puts the owner's own devices (false) before other users' devices.
 trust.devices().filter{it.deviceId!=owner.deviceId&&it.status in setOf(DeviceStatus.TRUSTED,DeviceStatus.VERIFIED,DeviceStatus.ACTIVE)}.sortedBy{it.userId!=owner.userId}.forEach{publish(DeltaKind.DEVICE,it.deviceId.value,serviceJson.encodeToString(it).encodeToByteArray())}
 // Contacts are published only with manageContacts, and only those owned by this device's user.
 if(owner.permissions.manageContacts)repositories.getAllContacts().getOrThrow().filter{it.ownerUserId==owner.userId}.forEach{publish(DeltaKind.CONTACT,it.contactId.value,serviceJson.encodeToString(it).encodeToByteArray())}
 // Only one-to-one conversations are published. Each yields up to limit messages from offset 0,
 // excluding deleted ones and those rejected by include. The repository order is reversed, and
 // plaintextCache is cleared so validate accepts them.
 repositories.getAll().getOrThrow().filter{it.type==ConversationType.ONE_TO_ONE}.forEach{conversation->publish(DeltaKind.CONVERSATION,conversation.conversationId.value,serviceJson.encodeToString(conversation.copy(draft = null)).encodeToByteArray());repositories.getByConversation(conversation.conversationId,limit,0).getOrThrow().filter{it.deletedAt==null&&include(it)}.reversed().forEach{publish(DeltaKind.MESSAGE,it.messageId.value,serviceJson.encodeToString(it.copy(plaintextCache = null)).encodeToByteArray())}};return count}
 // ShouldApplyOperation always applies EXPIRY operations, so each recorded expiry is projected
 // even if an earlier one exists.
 suspend fun recordExpiry(id:MessageId,peer:DeviceId,at:Long)=record(DeltaKind.EXPIRY,id.value,serviceJson.encodeToString(ExpiryDelta(peer,at)).encodeToByteArray())

 // At most 100 pending operations are taken per call. The return value counts attempts, including
 // deferred ones, not successes.
 suspend fun recoverProjections():Int{val operations=state.transaction(::pendingOperations);operations.forEach{recoverOperation(it)};return operations.size}
 // A deferred projection stays pending and is retried later.
 private suspend fun recoverOperation(op:DeltaOperation){if(state.transaction(PendingRecovery(op))){try{project(op)}catch(_:DeferredProjection){return}};state.transaction(RemovePendingProjection(op))}
 // peerBatch returns the peer's outstanding batch until it is acknowledged, so repeated sends
 // reuse the same batch and frame id.
 suspend fun send(peer:DeviceId)=result{authorize(peer);recoverProjections();val batch=state.transaction(peerBatch(peer))
 if(batch==null)0 else{sendFrame(peer,SyncFrame(id = batch.id,sender = crypto.deviceId,recipient = peer,batch = batch));batch.operations.size}}
 // Envelopes on other channels are skipped without transport.acknowledge. openOnce runs
 // validateFrame on the decrypted frame before returning it, and the plaintext buffer is zeroed
 // after the final decode.
 suspend fun receive()=result{trust.requireSync(crypto.deviceId);recoverProjections();var count=0;for(encoded in transport.receive()){val outer=EncryptedEnvelope.decode(encoded);if(outer.channel!=EnvelopeChannel.SYNC)continue;authorize(outer.sender);val plain=crypto.openOnce(outer.sender,outer.id,outer.ciphertext){validateFrame(strictDecode(it),outer)};val frame=try{strictDecode<SyncFrame>(plain)}finally{plain.fill(0)}
 val batch=frame.batch
 // Every operation is stored, even when it loses. Only winners are queued, and recoverOperation
 // projects them at once. count counts only applied operations.
 if(batch!=null){for(operation in batch.operations){trust.requireSync(operation.origin);val applied=state.transaction(ShouldApplyOperation(operation));state.transaction(StoreOperation(operation,applied));recoverOperation(operation);if(applied)count++}
 // Confirms the received batch back to its sender.
 sendFrame(outer.sender,SyncFrame(id = UUID.randomUUID().toString(),sender = crypto.deviceId,recipient = outer.sender,acknowledgedBatch = batch.id,acknowledgedRoot = batch.root,operationIds = batch.operations.map(DeltaOperation::id)))}
 else{state.transaction(AcknowledgeBatch(outer,frame));trust.acknowledgeSync(outer.sender,checkNotNull(frame.acknowledgedRoot))}
 // Reached only after the frame was fully handled; an exception ends receive before this envelope
 // is acknowledged.
 transport.acknowledge(outer.id)};count}
 // Both this device and the peer must pass requireSync. The peer's identity is then pinned from
 // its trust record, and checkNotNull throws if the device is unknown.
 private fun authorize(peer:DeviceId){trust.requireSync(crypto.deviceId);trust.requireSync(peer);crypto.pinPeerIdentity(peer,DeviceTrustService.publicIdentity(checkNotNull(trust.device(peer))))}
 private suspend fun sendFrame(peer:DeviceId, frame:SyncFrame){val encodedFrame=serviceJson.encodeToString(frame).encodeToByteArray()
 // Frames over 60000 encoded bytes are refused before sealing. The finally block zeroes the buffer
 // on every path.
 try{require(encodedFrame.size<=60000);transport.submit(EncryptedEnvelope(frame.id,crypto.deviceId,peer,crypto.sealOnce(peer,frame.id,encodedFrame),EnvelopeChannel.SYNC).encode())}
 finally{encodedFrame.fill(0)}}

 // The frame must carry the expected purpose, match the envelope's id and sender, and be addressed
 // to this device. A batch needs the frame's id, 1..100 operations with one proof each, and unique
 // operation ids. Each operation needs a 36-char id, a clock from 0 to now+300000 and a payload of
 // at most 24000 bytes. It also needs a valid origin signature over the rebuilt statement, a
 // Merkle proof against batch.root and the same payload checks as record. An acknowledgement frame
 // needs batch id, root and 1..100 ids.
 private fun validateFrame(frame:SyncFrame,e:EncryptedEnvelope){require(frame.purpose=="saatva-sync-v1"&&frame.id==e.id&&frame.sender==e.sender&&frame.recipient==crypto.deviceId);frame.batch?.let{batch->require(batch.id==frame.id&&batch.operations.size in 1..100&&batch.proofs.size==batch.operations.size);require(batch.operations.map(DeltaOperation::id).run{distinct().size==size});batch.operations.forEachIndexed{index,operation->require(operation.id.length==36&&operation.clock in 0..Math.addExact(now(),300000L)&&operation.payload.size<=24000);val origin=trust.requireSync(operation.origin);check(operation.kind!=DeltaKind.CONTACT&&operation.kind!=DeltaKind.BLOCK_USER||origin.permissions.manageContacts);check(IdentityKey(DeviceTrustService.publicIdentity(origin)).publicKey.verifySignature(serviceJson.encodeToString(DeltaStatement(id = operation.id,origin = operation.origin,clock = operation.clock,kind = operation.kind,entityId = operation.entityId,payload = operation.payload)).encodeToByteArray(),operation.signature));require(SyncMerkle.verify(operation,batch.proofs[index],batch.root));validate(operation.kind,operation.payload);if(operation.kind==DeltaKind.BLOCK_USER)require(strictDecode<BlockUserDelta>(operation.payload).target.value==operation.entityId);if(operation.kind==DeltaKind.SELF_MESSAGE)validateSelf(operation.payload,operation.entityId,operation.origin);if(operation.kind==DeltaKind.DELETION_STATE)require(deletionEntity(strictDecode(operation.payload))==operation.entityId)}}?:run{require(frame.acknowledgedBatch!=null&&frame.acknowledgedRoot!=null&&frame.operationIds.size in 1..100)}}
 // CONTACT, BLOCK_USER, DELETION_STATE and SELF_MESSAGE are checked against the local device's
 // user, including operations received from peers. A READ delivery fails via check unless read
 // receipts are enabled. A SelfMessage id must survive a UUID parse-and-format round trip
 // unchanged.
 private fun validate(kind:DeltaKind, payload:ByteArray){when(kind){DeltaKind.MESSAGE->{val message:Message=strictDecode(payload);require(message.plaintextCache==null);EncryptedEnvelope.decode(message.envelope)};DeltaKind.CONVERSATION->strictDecode<Conversation>(payload);DeltaKind.CONTACT->{val contact:Contact=strictDecode(payload);require(contact.ownerUserId==trust.device(crypto.deviceId)?.userId)};DeltaKind.BLOCK_USER->{val operation:BlockUserDelta=strictDecode(payload);require(operation.target.value.length in 1..128&&operation.target!=trust.device(crypto.deviceId)?.userId)};DeltaKind.DELIVERY->{val delivery:DeliveryDelta=strictDecode(payload);if(delivery.status==MessageStatus.READ)check(privacy.preferences().readReceipts)};DeltaKind.EXPIRY->{val expiration=strictDecode<ExpiryDelta>(payload);require(expiration.expiresAt>=0)};DeltaKind.DEVICE->strictDecode<Device>(payload);DeltaKind.DELETE_MESSAGE->strictDecode<MessageId>(payload);DeltaKind.DELETION_STATE->{val deletion=strictDecode<MessageDeletion>(payload);val ownerUserId=trust.device(crypto.deviceId)?.userId;require(deletion.account==ownerUserId&&deletion.bindingHash.size == 32&&(deletion.hiddenForAccount||deletion.forEveryone));require(deletion.message.value.matches(Regex("[a-f0-9-]{36}"))&&deletion.conversation.value.length in 1..80&&deletion.appliedAt>=0)};DeltaKind.SELF_MESSAGE->{val self=strictDecode<SelfMessage>(payload);val ownerUserId=trust.device(crypto.deviceId)?.userId;require(self.account==ownerUserId&&self.text.isNotBlank()&&self.text.length<=4000&&self.createdAt>=0);require(runCatching{UUID.fromString(self.id).toString()==self.id}.getOrDefault(false))}}}
 // A MESSAGE is deferred until its sender device is vouched and its conversation exists. Expired
 // ids are not written. An existing row keeps its sender and conversation and is replaced only by
 // a higher editRevision. Any stored deletion matching the message is applied afterwards.
 private suspend fun project(op:DeltaOperation){when(op.kind){DeltaKind.DELETION_STATE->{val deletion:MessageDeletion=strictDecode(op.payload);require(deletionEntity(deletion)==op.entityId);state.transaction(MergeDeletion(deletion));applyDeletion(deletion)}DeltaKind.SELF_MESSAGE->{validateSelf(op.payload,op.entityId,op.origin);val message:SelfMessage=strictDecode(op.payload);state.transaction(PutSelfMessage(message))}DeltaKind.MESSAGE->{val message:Message=strictDecode(op.payload);require(message.messageId.value==op.entityId);ensureVouched(message.senderDeviceId,null);if(repositories.getById(message.conversationId).getOrThrow()==null)throw DeferredProjection();val existing=repositories.getById(message.messageId).getOrThrow();if(!expiry.expired(message.messageId)){if(existing==null)repositories.insert(message).getOrThrow()else{require(existing.senderDeviceId==message.senderDeviceId&&existing.conversationId==message.conversationId);if(message.editRevision>existing.editRevision)repositories.update(message).getOrThrow()};state.transaction(FindDeletion(message))?.let{applyDeletion(it)}}}
 // Every participant device must belong to its listed user and the creator device must be known,
 // or the whole conversation is deferred. It is then upserted without its draft.
 DeltaKind.CONVERSATION->{val conversation:Conversation=strictDecode(op.payload);require(conversation.conversationId.value==op.entityId);conversation.participants.forEach{p->p.deviceIds.forEach{device->ensureVouched(device,p.userId)}};ensureVouched(conversation.createdBy,null);if(repositories.getById(conversation.conversationId).getOrThrow()==null) repositories.insert(conversation.copy(draft = null)).getOrThrow() else repositories.update(conversation.copy(draft = null)).getOrThrow()}
 // localBlock is read before the upsert. The contact's user is ensured to exist unless it is the
 // owner.
 DeltaKind.CONTACT->{val contact=strictDecode<Contact>(op.payload);require(contact.contactId.value==op.entityId);contact.contactUserId?.takeIf{it!=contact.ownerUserId}?.let(::ensureVouchedUser);val localBlock=contact.contactUserId?.let(privacy::isBlocked)==true;if(repositories.getById(contact.contactId).getOrThrow()==null)repositories.insert(contact).getOrThrow()else repositories.update(contact).getOrThrow();contact.contactUserId?.takeIf{it!=contact.ownerUserId}?.let{target->state.transaction(CanonicalBlockUser(target))?.let{
 // A BLOCK_USER winner for the target decides the block state. Without one the contact can only
 // block, never unblock, when either its flag or the existing local block is set.
 privacy.projectSynchronizedBlock(target,strictDecode<BlockUserDelta>(it.payload).blocked)}?:run{if(contact.blocked||localBlock)privacy.projectSynchronizedBlock(target,true)}}}
 DeltaKind.BLOCK_USER->{val operation:BlockUserDelta=strictDecode(op.payload);require(operation.target.value==op.entityId);privacy.projectSynchronizedBlock(operation.target,operation.blocked)}
 // A missing message fails checkNotNull and is not deferred. Status moves only to a higher
 // ordinal, except that a FAILED message takes any incoming status. An incoming FAILED is never
 // applied.
 DeltaKind.DELIVERY->{val id=MessageId(op.entityId);val message=checkNotNull(repositories.getById(id).getOrThrow());val incoming=strictDecode<DeliveryDelta>(op.payload).status;if(incoming!=MessageStatus.FAILED&&(message.status==MessageStatus.FAILED||incoming.ordinal>message.status.ordinal))repositories.updateStatus(id,incoming).getOrThrow()}
 DeltaKind.EXPIRY->{val item=strictDecode<ExpiryDelta>(op.payload);expiry.schedule(MessageId(op.entityId),item.peer,item.expiresAt);expiry.cleanup()}
 // The device is vouched into the repository only when trust's stored record has the same public
 // identity key as the delta.
 DeltaKind.DEVICE->{val remote=strictDecode<Device>(op.payload);require(remote.deviceId.value==op.entityId);trust.applyDeviceDelta(op.origin,remote);trust.device(remote.deviceId)?.takeIf{it.identityKeyPublic==remote.identityKeyPublic}?.let{ensureVouched(it.deviceId,it.userId)}}
 // Deletion is scheduled as an immediate expiry. The peer is the other party of the stored
 // envelope, or the origin device when the message is unknown locally.
 DeltaKind.DELETE_MESSAGE->{val messageId=strictDecode<MessageId>(op.payload);require(messageId.value==op.entityId);val existing=repositories.getById(messageId).getOrThrow();val peer=existing?.let{val envelope=EncryptedEnvelope.decode(it.envelope);if(envelope.sender==crypto.deviceId)envelope.recipient else envelope.sender}?:op.origin;expiry.schedule(messageId,peer,now());expiry.cleanup()}}}

 // A device already in the repository only needs a matching user, when one is given.
 private suspend fun ensureVouched(device:DeviceId, user:UserId?){val existing=repositories.getById(device).getOrThrow();if(existing!=null){if(user!=null&&existing.userId!=user)throw DeferredProjection();return}
 // Otherwise the trust record must exist, match the user and not be revoked, or the projection is
 // deferred. The user is provisioned before the device is inserted.
 val known=trust.device(device)?:throw DeferredProjection();if(user!=null&&known.userId!=user||known.status==DeviceStatus.REVOKED)throw DeferredProjection();if(!userExists(known.userId))provisionPeer(known.userId);repositories.insert(known).getOrThrow()}
 @Throws(DeferredProjection::class)
 private fun ensureVouchedUser(user:UserId){if(userExists(user))return;if(trust.devices().none{it.userId==user&&it.status!=DeviceStatus.REVOKED})throw DeferredProjection();provisionPeer(user)}
 // An id already stored must hold the same message. The author must be the origin device, and it needs
 // sendMessages.
 private fun validateSelf(payload:ByteArray,entity:String,origin:DeviceId){val value:SelfMessage=strictDecode(payload);require(value.id==entity&&value.author==origin);val device=trust.requireSync(origin);require(value.account==device.userId&&device.permissions.sendMessages);state.transaction(validateSelf(value))}
}

/**
 * A frame carries either a batch or the three acknowledgement fields, and validateFrame picks its
 * checks by whether batch is null.
 */
@Serializable
private data class SyncFrame(
    val purpose: String = "saatva-sync-v1",
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val batch: SyncBatch? = null,
    val acknowledgedBatch: String? = null,
    val acknowledgedRoot: String? = null,
    val operationIds: List<String> = emptyList()
)

/**
 * A single sync delta for one entity, stamped with its origin device and clock.
 */
@Serializable
private data class DeltaStatement(
    val purpose: String = "saatva-delta-v1",
    val id: String,
    val origin: DeviceId,
    val clock: Long,
    val kind: DeltaKind,
    val entityId: String,
    val payload: ByteArray
)

private fun operationsRoot(state: LocalServiceState): String = SyncMerkle.root(state.operations.values.toList())

/**
 * Takes the first 100 pending ids. getValue throws if a pending id has no stored operation.
 */
private fun pendingOperations(s: LocalServiceState): List<DeltaOperation> = s.pendingProjections
    .take(100)
    .map { s.operations.getValue(it) }

/**
 * True only while the operation is still pending and either is the current winner for its entity
 * or is one of the kinds that always apply.
 */
private class PendingRecovery(private val op: DeltaOperation) : (LocalServiceState) -> Boolean {
    override fun invoke(s: LocalServiceState): Boolean = op.id in s.pendingProjections &&
        (
            s.winners["${op.kind}:${op.entityId}"]?.id == op.id ||
                op.kind in setOf(
                    DeltaKind.DELIVERY,
                    DeltaKind.EXPIRY,
                    DeltaKind.DELETE_MESSAGE,
                    DeltaKind.DELETION_STATE,
                )
            )
}

private class RemovePendingProjection(private val op: DeltaOperation) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.pendingProjections.remove(op.id)
}

/**
 * An outstanding batch for the peer is returned unchanged until acknowledged. Otherwise operations
 * not yet acknowledged by the peer and not awaiting projection are ordered by clock, origin, then
 * id.
 */
private fun peerBatch(peer: DeviceId): LocalServiceState.() -> SyncBatch? = {
    pendingSync[peer.value] ?: run {
        val missing = operations.values
            .filterNot { it.id in acknowledged[peer.value].orEmpty() || it.id in pendingProjections }
            .sortedWith(compareBy<DeltaOperation> { it.clock }.thenBy { it.origin.value }.thenBy { it.id })
        if (missing.isEmpty()) {
            null
        } else {
            val allOperations = operations.values.toList()
            val selected = mutableListOf<DeltaOperation>()
            val proofs = mutableListOf<MerkleProof>()
            for (operation in missing.take(100)) {
                // Each proof is built against all stored operations, matching the root placed in
                // the batch.
                val proof = SyncMerkle.proof(allOperations, operation.id)
                // Stop once the serialized operations and proofs would exceed the payload size limit
                if (serviceJson.encodeToString(selected + operation).encodeToByteArray().size +
                    serviceJson.encodeToString(proofs + proof).encodeToByteArray().size > 44000
                ) {
                    // Packing stops at the first operation that would overflow; later smaller ones
                    // are not tried.
                    break
                }
                selected += operation
                proofs += proof
            }
            // Fails only when the first missing operation alone exceeds the 44000-byte limit.
            check(selected.isNotEmpty()) { "Delta exceeds batch limit" }
            // Storing the batch in pendingSync makes later sends reuse it until AcknowledgeBatch
            // clears it.
            SyncBatch(UUID.randomUUID().toString(), SyncMerkle.root(allOperations), selected, proofs)
                .also { pendingSync[peer.value] = it }
        }
    }
}

private class ShouldApplyOperation(private val op: DeltaOperation) : (LocalServiceState) -> Boolean {
    override fun invoke(s: LocalServiceState): Boolean {
        // A known id must re-encode byte-identically, or require fails; a true duplicate is not
        // applied again.
        s.operations[op.id]?.let {
            require(
                serviceJson.encodeToString(it).encodeToByteArray().contentEquals(
                    serviceJson.encodeToString(op).encodeToByteArray(),
                ),
            )
            return false
        }
        val current = s.winners["${op.kind}:${op.entityId}"]
        // These kinds always apply; others must beat the current winner by clock, then origin, then id.
        return op.kind in setOf(
            DeltaKind.DELIVERY,
            DeltaKind.EXPIRY,
            DeltaKind.DELETE_MESSAGE,
            DeltaKind.DELETION_STATE,
        ) || current == null || compareValuesBy(op, current, ClockKey, OriginKey, IdKey) > 0
    }
}

private class StoreOperation(
    private val op: DeltaOperation,
    private val applyWinner: Boolean,
) : (LocalServiceState) -> Unit {
    /**
     * The operation and the clock are always kept, so losing operations still count toward the
     * root and peer batches. Only winners are queued for projection.
     */
    override fun invoke(s: LocalServiceState) {
        s.operations[op.id] = op
        s.clock = max(s.clock, op.clock)
        if (applyWinner) {
            s.winners["${op.kind}:${op.entityId}"] = op
            s.pendingProjections += op.id
        }
    }
}

private class AcknowledgeBatch(
    private val envelope: EncryptedEnvelope,
    private val frame: SyncFrame,
) : (LocalServiceState) -> Any? {
    override fun invoke(s: LocalServiceState): Any? {
        val pending = s.pendingSync[envelope.sender.value]
        // An outstanding batch is acknowledged only with its exact id, root and operation ids in
        // order; then the ids are recorded and the batch cleared.
        if (pending != null) {
            require(
                pending.id == frame.acknowledgedBatch &&
                    pending.root == frame.acknowledgedRoot &&
                    pending.operations.map { it.id } == frame.operationIds,
            )
            s.acknowledged.getOrPut(envelope.sender.value) { linkedSetOf() } += frame.operationIds
            return s.pendingSync.remove(envelope.sender.value)
        }
        // Without an outstanding batch, a repeated acknowledgement passes only if all its ids were
        // already acknowledged.
        require(s.acknowledged[envelope.sender.value].orEmpty().containsAll(frame.operationIds))
        return Unit
    }
}

private class MergeDeletion(private val deletion: MessageDeletion) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) = mergeDeletion(s, deletion)
}

private class PutSelfMessage(private val message: SelfMessage) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        // New entries are refused once 10000 self messages are stored; updates still pass.
        require(s.selfMessages.size < 10000 || s.selfMessages.containsKey(message.id))
        s.selfMessages[message.id] = message
    }
}

private class FindDeletion(private val message: Message) : (LocalServiceState) -> MessageDeletion? {
    /**
     * A deletion matches only when message id, conversation and original sender device all agree.
     */
    override fun invoke(s: LocalServiceState): MessageDeletion? = s.deletions.values.firstOrNull {
        it.message == message.messageId &&
            it.conversation == message.conversationId &&
            it.originalSender == message.senderDeviceId
    }
}

private class CanonicalBlockUser(private val target: UserId) : (LocalServiceState) -> DeltaOperation? {
    /**
     * The current winning BLOCK_USER operation for the target, or null if none was recorded or
     * received.
     */
    override fun invoke(state: LocalServiceState): DeltaOperation? = state.winners["${DeltaKind.BLOCK_USER}:${target.value}"]
}

/**
 * Passes when the id is new; a stored entry must equal the incoming message.
 */
private fun validateSelf(value: SelfMessage): LocalServiceState.() -> Unit = {
    selfMessages[value.id]?.let { require(it == value) }
}

// Decodes with serviceJson; any failure becomes one IllegalArgumentException without its cause.
private inline fun <reified T> strictDecode(bytes: ByteArray): T = try {
    serviceJson.decodeFromString<T>(bytes.decodeToString())
} catch (e: Exception) {
    throw IllegalArgumentException("Invalid service payload")
}

private object PendingDeletions : (LocalServiceState) -> List<MessageDeletion> {
    /**
     * A deletion counts as pending when its current winner is missing or carries a payload that is
     * not byte-equal to its encoding.
     */
    override fun invoke(s: LocalServiceState): List<MessageDeletion> = s.deletions.values.filterNot { deletion ->
        s.winners["${DeltaKind.DELETION_STATE}:${deletionEntity(deletion)}"]?.payload?.contentEquals(
            serviceJson.encodeToString(deletion).encodeToByteArray(),
        ) == true
    }
}

/**
 * Clock compares numerically, while OriginKey and IdKey compare strings lexicographically for
 * tie-breaking.
 */
private object ClockKey : (DeltaOperation) -> Comparable<*> {
    override fun invoke(op: DeltaOperation): Comparable<*> = op.clock
}

private object OriginKey : (DeltaOperation) -> Comparable<*> {
    override fun invoke(op: DeltaOperation): Comparable<*> = op.origin.value
}

private object IdKey : (DeltaOperation) -> Comparable<*> {
    override fun invoke(op: DeltaOperation): Comparable<*> = op.id
}
