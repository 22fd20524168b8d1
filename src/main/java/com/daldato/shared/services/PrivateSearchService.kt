/*
 * Keeps a local full-text search index over messages, attachments, group messages, communities,
 * call transcripts, conversations and contacts, held in the search map of a LocalServiceStore.
 * Each indexing entry point checks that the local device may see the source, builds a
 * SearchDocument and passes it to index, which applies size caps inside a store transaction. query
 * takes a snapshot of every stored document and checks access again for each one. It then matches
 * normalized text, scores and sorts the hits, and removes the entries that failed the checks.
 */
package com.daldato.shared.services

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.text.Normalizer
import java.util.Locale

class PrivateSearchService(
    private val state: LocalServiceStore,
    private val repositories: RepositoriesImpl,
    private val trust: DeviceTrustService,
    private val expiry: MessageExpiryService,
    private val messaging: ApplicationMessagingService,
    private val groupDirectory: GroupDirectory? = null,
    private val communityDirectory: LocalServiceStore? = null
) {
  /**
   * NFKC folds compatibility forms, such as full-width letters or the "ﬁ" ligature into "fi",
   * before locale-independent lowercasing, so the query and the document text are compared in the
   * same form.
   */
  private fun normalize(value: String): String =
      Normalizer.normalize(value, Normalizer.Form.NFKC).lowercase(Locale.ROOT)

  /**
   * The exception thrown when the trust service does not consider the local device active is what
   * blocks every operation here.
   */
  private fun local(): Device = trust.requireActive(trust.localDevice)

  /**
   * Throws if the conversation is missing or no participant lists the local device; for groups the
   * group directory must also list the device as a member, so with no directory every group
   * conversation fails.
   */
  private suspend fun conversation(id: String): Conversation {
    val conversation =
        checkNotNull(repositories.getById(ConversationId(id)).getOrThrow())
    require(
        conversation.participants.any { trust.localDevice in it.deviceIds &&
          if (conversation.type == ConversationType.GROUP) groupDirectory?.get(id)?.members?.containsKey(trust.localDevice) == true else true })
    return conversation
  }

  /**
   * The deletion check runs only when a sender is given and only for message or document kinds; it
   * rejects a source that a deletion record marks for the same conversation and original sender.
   */
  internal fun index(document: SearchDocument, sourceSender: DeviceId? = null) {
    local()
    require(document.text.length <= 16_000)
    state.transaction { s ->
      require(
          document.kind !in setOf(SearchKind.MESSAGE, SearchKind.DOCUMENT) || sourceSender == null ||
              document.source !in s.deletions.values.mapNotNull {
                if (it.conversation.value == document.conversation &&
                    it.originalSender == sourceSender)
                    it.message.value
                else null
              })
      // The index holds at most 2,000 entries, but an existing id can always be replaced: at 2,000
      // entries a new id fails while re-indexing an old one overwrites it.
      require(s.search.size < 2_000 || document.id in s.search)
      s.search[document.id] = document
    }
  }

  /**
   * Requires the message to exist, its conversation to be accessible and the message to be neither
   * deleted nor expired. The "message:" id means re-indexing replaces the earlier entry.
   */
  suspend fun indexMessage(id: MessageId): Result<Unit> =
      result {
        local()
        val message =
            checkNotNull(repositories.getById(id).getOrThrow())
        conversation(message.conversationId.value)
        require(
            message.deletedAt == null &&
                !expiry.expired(id),
        )
        val text = messaging.read(id).getOrThrow()
        // Attachment payloads carry this prefix and are indexed by indexAttachment instead.
        require(!text.startsWith("saatva-attachment-v1:")) { "Use attachment metadata indexing" }
        index(
            SearchDocument(
                "message:${id.value}",
                SearchKind.MESSAGE,
                id.value,
                message.conversationId.value,
                text),
            message.senderDeviceId)
      }

  suspend fun indexAttachment(id: MessageId): Result<Unit> =
      result {
        local()
        val message =
            checkNotNull(repositories.getById(id).getOrThrow())
        conversation(message.conversationId.value)
        require(message.deletedAt == null && !expiry.expired(id))
        val text = messaging.read(id).getOrThrow()
        require(text.startsWith("saatva-attachment-v1:"))
        // Any decode failure becomes the same generic IllegalArgumentException, so payload details
        // are not passed on to the caller.
        val reference =
            try {
              serviceJson.decodeFromString(
                  AttachmentReference.serializer(),
                  text.removePrefix("saatva-attachment-v1:").encodeToByteArray().decodeToString())
            } catch (e: Exception) {
              throw IllegalArgumentException("Invalid service payload")
            }
        // The indexed text is the display name cut to 120 characters (empty when null), a space,
        // then the MIME type cut to 80 characters.
        index(
            SearchDocument(
                "document:${id.value}",
                SearchKind.DOCUMENT,
                id.value,
                message.conversationId.value,
                (reference.displayName ?: "").take(120) + " " + reference.mime.take(80)),
            message.senderDeviceId)
      }

  /**
   * Only access to the group conversation is checked before indexing; the sender is passed so
   * deletion records still apply. This uses the same "message:" id prefix as indexMessage.
   */
  suspend fun indexGroupMessage(id: MessageId, groups: GroupMessagingService): Result<Unit> =
      result {
        val message = groups.read(id.value).getOrThrow()
        conversation(message.group)
        index(
            SearchDocument(
                "message:${id.value}",
                SearchKind.MESSAGE,
                id.value,
                message.group,
                message.text),
            message.sender)
      }

  /**
   * Uses communityDirectory when it is set, otherwise the main store. The document has no
   * conversation, so a query with a conversation filter never returns it.
   */
  fun indexCommunity(id: String): Result<Unit> =
      runCatching {
        val userId = local().userId
        val community =
            checkNotNull((communityDirectory ?: state).transaction {
              it.communities[id]
            })
        require(community.members.containsKey(userId))
        index(SearchDocument("community:$id", SearchKind.COMMUNITY, id, null, community.name))
      }

  /**
   * A null transcript fails checkNotNull; the joined segments are cut to 16,000 characters so the
   * length check in index passes.
   */
  fun indexTranscript(id: String): Result<Unit> =
      runCatching {
        val device = local()
        val record = checkNotNull(state.transaction { it.recordings[id] })
        require(device.deviceId in record.participants)
        index(
            SearchDocument(
                "transcript:$id",
                SearchKind.CALL_TRANSCRIPT,
                id,
                null,
                checkNotNull(record.transcript).segments.joinToString("\n") { it.text }.take(
                    16_000)),
        )
      }

  /**
   * Returns how many documents were written. Each index call commits on its own, so a failure
   * partway keeps the earlier entries and still returns a failure.
   */
  suspend fun indexMetadata(): Result<Int> =
      result {
        val userId = local().userId
        var count = 0
        repositories.getAll().getOrThrow().filter { trust.localDevice in it.participants.flatMap { p -> p.deviceIds } }.forEach {
          // Acts as continue: a group is skipped unless the directory lists the local device as a
          // member.
          if (it.type == ConversationType.GROUP && groupDirectory?.get(it.conversationId.value)?.members?.containsKey(trust.localDevice) != true) return@forEach
          index(
              SearchDocument(
                  "conversation:${it.conversationId.value}",
                  if (it.type == ConversationType.GROUP) SearchKind.GROUP else SearchKind.CONVERSATION,
                  it.conversationId.value,
                  it.conversationId.value,
                  it.title ?: ""))
          count++
        }
        repositories
            .getAllContacts()
            .getOrThrow()
            .filter { it.ownerUserId == userId }
            .forEach {
              index(SearchDocument("contact:${it.contactId.value}", SearchKind.CONTACT, it.contactId.value, null, it.displayName))
              count++
            }
        count
      }

  suspend fun query(
      query: String,
      limit: Int = 20,
      conversations: Set<String>? = null
  ): Result<List<PrivateSearchResult>> =
      result {
        local()
        // The query must be 1 to 200 characters long and the limit must be 1 to 50.
        require(query.length in 1..200 && limit in 1..50)
        val needle = normalize(query)
        // Copies the documents out so that the suspend repository calls below run outside the
        // transaction.
        val documents = state.transaction { it.search.values.toList() }
        val hits = mutableListOf<PrivateSearchResult>()
        val invalid = mutableListOf<String>()
        for (document in documents) {
          // A document with no conversation is also skipped whenever a filter set is given.
          if (conversations != null && document.conversation !in conversations) continue
          // Access is rechecked by kind. Conversation and group kinds only need the conversation
          // to still exist, and membership is tested by the next step.
          val auth = when (document.kind) {
            SearchKind.MESSAGE, SearchKind.DOCUMENT -> {
              val message = repositories.getById(MessageId(document.source)).getOrThrow()
              message != null && message.deletedAt == null && !expiry.expired(message.messageId) &&
                  state.transaction { s -> s.deletions.values.none { d ->
                    d.message == message.messageId && d.originalSender == message.senderDeviceId &&
                        d.conversation == message.conversationId
                  } }
            }
            SearchKind.CONTACT -> repositories.getById(com.daldato.shared.domain.ContactId(document.source)).getOrThrow()?.ownerUserId == local().userId
            SearchKind.COMMUNITY -> (communityDirectory ?: state).transaction { it.communities[document.source]?.members?.containsKey(local().userId) == true }
            SearchKind.CALL_TRANSCRIPT -> state.transaction { s -> s.recordings[document.source]
                ?.let { it.participants.contains(local().deviceId) && it.transcript != null } == true }
            else -> repositories.getById(com.daldato.shared.domain.ConversationId(document.source)).getOrThrow() != null
          }
          if (!auth) {
            invalid += document.id
            continue
          }
          // runCatching turns a missing or no longer accessible conversation into an invalid entry
          // instead of failing the whole query.
          if (document.conversation != null &&
              runCatching { conversation(document.conversation) }.isFailure) {
            invalid += document.id
            continue
          }
          val text = normalize(document.text)
          // Scoring example for the needle "ann": "ann" scores 3, "anna" scores 2 and "joanne"
          // scores 1.
          if (text.contains(needle)) {
            // The snippet comes from the original, unnormalized text and is cut to 240 characters.
            hits +=
                PrivateSearchResult(
                    document.id,
                    document.kind,
                    document.source,
                    document.text.take(240),
                    when {
                      text == needle -> 3
                      text.startsWith(needle) -> 2
                      else -> 1
                    })
          }
        }
        // Entries the caller can no longer access are dropped from the index.
        state.transaction { s -> invalid.forEach(s.search::remove) }
        // Ties in score are ordered by id, so equal-scored hits keep the same order on every call
        // before the limit is applied.
        hits.sortedWith(compareByDescending<PrivateSearchResult> { it.score }.thenBy { it.id })
            .take(limit)
      }

  /**
   * Empties the whole index, but only once the local device is confirmed active.
   */
  fun clear() {
    local()
    state.transaction { it.search.clear() }
  }
}
