package com.daldato.ui.communities

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.shared.services.AlphaLegalRequirement
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.InstallationIdentity
import com.daldato.shared.services.ProductionCommunicationRuntime
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.stubs.signin.StandInGoogleSignIn
import com.daldato.ui.awaitText
import com.daldato.ui.config.AndroidReleaseEndpoint
import com.daldato.ui.localization.Strings
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout


/**
 * An account on its own install, signed in at [standIn] and onboarded, its runtime built as
 * ReleaseCommunication.open builds it, started and connected.
 */
class StandInAccount(standIn: ReleaseBackendStandIn) {
    val email = "${UUID.randomUUID()}@example.com"
    val http = HttpClient(OkHttp) { install(WebSockets) }
    lateinit var runtime: ProductionCommunicationRuntime
        private set
    val user: UserId
    private val open: () -> ProductionCommunicationRuntime

    init {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val profiles = AccountRuntimeDirectory(AndroidSecureStorage(context, "profiles-${UUID.randomUUID()}"))
        val profile = profiles.createAndActivate()
        val identity = InstallationIdentity(AndroidSecureStorage(context, profile.secureNamespace("installation"))).loadOrCreate()
        val native = AndroidSecureStorage(context, profile.secureNamespace("native"))
        val backend = HttpIdentityBackend(
            http, checkNotNull(AndroidReleaseEndpoint.current()).https,
            LibSignalMessagingProvider(identity, native), AndroidSecureStorage(context, profile.secureNamespace("credential")),
            allowRotatedRefresh = false,
        )
        runBlocking {
            backend.signInWithOidc { nonce -> standIn.google.idToken(nonce, UUID.randomUUID().toString(), email) }.getOrThrow()
            with(AlphaLegalRequirement()) {
                backend.confirmAndCompleteOnboarding("+4479" + Random.nextInt(10_000_000, 99_999_999), termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale, "1.0").getOrThrow()
            }
        }
        user = checkNotNull(backend.cachedUserId())
        profiles.bindActive(user, email, profile.slot)
        val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, context, profile.databaseName))
        open = {
            ProductionCommunicationRuntime(
                backend, identity, database,
                CoroutineScope(SupervisorJob() + Dispatchers.IO), native, AndroidSecureStorage(context, profile.secureNamespace("keys")),
                AndroidSecureStorage(context, profile.secureNamespace("services")), Platform.ANDROID, "phone",
                { checkNotNull(profiles.active().userId) },
            )
        }
        reopen()
    }

    /** Starts a new runtime over this install, as the app does each time it starts; close the one before it first. */
    fun reopen() {
        runtime = open()
        runtime.start()
        runBlocking { await { runtime.status.value.takeIf { it == "CONNECTED" } } }
    }

    /** Waits, as the UI does on the revision flow, until [found] holds. */
    fun <T : Any> await(found: suspend () -> T?): T = runBlocking {
        withTimeout(60_000) {
            var value = found()
            while (value == null) {
                delay(200)
                value = found()
            }
            value
        }
    }
}

/** Waits until a node with [text] is shown. */
fun ComposeTestRule.awaitText(text: String) = awaitText(text, 120_000)

/**
 * In MainActivity's shell, signed in as [StandInGoogleSignIn.email]: the user lets others find them
 * (Settings, Privacy) and adds each of [accounts] by e-mail from the Contacts tab, then each adds
 * the user back. Ends on the Chats tab; returns each account's conversation with the user.
 */
fun ComposeTestRule.befriend(vararg accounts: StandInAccount): List<ConversationId> {
    fun tab(name: String) = onNode(hasText(name) and isSelectable()).performClick()
    tab(Strings.settings)
    onNodeWithText(Strings.settings_privacy).performClick()
    awaitText(Strings.contact_discovery)
    onNodeWithText(Strings.contact_discovery).performClick()
    // Leaving the section ends a save still running, so the switch is awaited on first.
    waitUntil(30_000) { onAllNodes(hasText(Strings.contact_discovery) and isOn()).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription(Strings.back).performClick()
    tab(Strings.contacts)
    onNodeWithContentDescription(Strings.add_contact).performClick()
    accounts.forEach {
        runBlocking { it.runtime.setDiscoverable(true).getOrThrow() }
        onNode(hasText(Strings.add_by_identifier_hint) and hasSetTextAction()).performTextReplacement(it.email)
        onAllNodesWithText(Strings.add_contact).onLast().performClick()
        awaitText(Strings.add_contact_done)
    }
    onNodeWithText(Strings.cancel).performClick()
    tab(Strings.chats)
    return accounts.map { account ->
        val chat = account.await { account.runtime.addContactByEmail(StandInGoogleSignIn.email, "Asha").getOrNull() }
        account.await { account.runtime.peers[chat] }
        chat
    }
}
