/*
 * Exposes one CommunicationRuntime to the UI through adapters that all share the same core
 * instance, and closes it together with the HTTP client. The self-chat adapter gets the runtime's
 * self entries and its sendSelf function. The model adapter gets a lambda, so the workspace is
 * read from core whenever the adapter calls it. The sender forwards its calls to core. close stops
 * the runtime first and the client last.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.CommunicationRuntime
import com.daldato.ui.notifications.AndroidPush
import com.daldato.ui.vaya.GovernedModelUiAdapter
import com.daldato.ui.vaya.SharedSelfChatAdapter
import com.daldato.ui.viewmodel.SecureMessageSender
import io.ktor.client.HttpClient
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

open class RuntimeCommunication(
    runtime: CommunicationRuntime,
    private val client: HttpClient,
    scope: CoroutineScope,
) {
    internal val core: CommunicationRuntime = runtime
    /**
     * Subclasses may override this getter, but selfChat, models and sender are built directly on
     * core, so an override does not change what they use.
     */
    open val runtime: CommunicationRuntime
        get() = core

    val selfChat = SharedSelfChatAdapter(core.selfEntries, scope, core::sendSelf)
    val models = GovernedModelUiAdapter { core.modelWorkspace }
    val sender: SecureMessageSender = object : SecureMessageSender {
        override val changes = core.revision
        override fun ownDevices() = core.ownDevices()
        override suspend fun sendText(conversationId: ConversationId, text: String, replyTo: MessageId?) =
            core.sendText(conversationId, text, replyTo = replyTo)

        override suspend fun sendQuietText(
            conversationId: ConversationId,
            text: String,
            replyTo: MessageId?,
        ): Result<Message> {
            // Only sendText passes replyTo on to core, so a quiet send with a reply target fails
            // instead of silently dropping the reply.
            if (replyTo != null) {
                return Result.failure(UnsupportedOperationException("Reply metadata unavailable"))
            }
            return core.sendText(conversationId, text, true)
        }

        override suspend fun deleteMessage(id: MessageId, scope: DeleteScope) = core.deleteMessage(id, scope)
        override suspend fun deletionDeliveries(id: MessageId) = core.deletionDeliveries(id)
        override suspend fun setBlocked(user: UserId, blocked: Boolean) = core.setBlocked(user, blocked)
        override suspend fun project(message: Message) = core.project(message)
        override suspend fun visible(messages: List<Message>) = core.visible(messages)
    }

    /**
     * The runtime closes before the client; the client closes even if core.close throws.
     */
    @Throws(IOException::class)
    fun close() {
        // Once the runtime stops, a wake push posts its notice again.
        AndroidPush.runtimeActive = false
        // The flag is cleared before core.close, so it is already false if close throws.
        try {
            core.close()
        } finally {
            client.close()
        }
    }
}
