/*
 * Builds the app's object graph once per process: picks the account profile, opens the SQLite
 * file, starts communication and exposes repositories, sender, group client and verification.
 * Properties initialize in declaration order, so the profile exists before the driver names its
 * file and the database exists before communication opens. One supervised IO scope is shared by
 * repositories, communication and the injected factories. Call shutdown last; it stops
 * communication, waits for background work, then closes SQLite.
 */
package com.daldato.ui.di

import android.content.Context
import android.util.Log

import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.ui.config.AndroidReleaseEndpoint
import com.daldato.ui.legal.DevelopmentLegalSource
import com.daldato.ui.legal.SharedLegalPolicy
import com.daldato.ui.onboarding.DevelopmentCommunication
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.onboarding.ReleaseCommunication
import com.daldato.ui.onboarding.RuntimeCommunication
import com.daldato.ui.onboarding.UnavailableVerificationService
import com.daldato.ui.onboarding.VerificationService
import com.daldato.ui.viewmodel.SecureMessageSender
import com.squareup.sqldelight.android.AndroidSqliteDriver

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking

/** Manual dependency container for the Android shell. */
class AppContainer(
    private val context: Context,
    val onboardingBinding: OnboardingBinding? = null,
    verificationService: VerificationService? = null,
    private val groupClientFactory:
        ((SaatvaDatabase, CoroutineScope) -> PrivateGroupClient)? = null,
    private val secureSenderFactory:
        ((SaatvaDatabase, CoroutineScope) -> SecureMessageSender)? = null
) {
    /**
     * Null in development builds. Otherwise release profiles are read from secure storage under
     * the "release-profiles" key.
     */
    val accountDirectory =
        if (DevelopmentCommunication.enabled(context)) {
            null
        } else {
            AccountRuntimeDirectory(
                AndroidSecureStorage(context, "release-profiles")
            )
        }
    /**
     * Null whenever the directory is null. Outside development, the checkNotNull calls below throw
     * IllegalStateException if this is null.
     */
    val accountProfile = accountDirectory?.active()
    internal val legalPolicy =
        SharedLegalPolicy(
            source = DevelopmentLegalSource.current(context),
            onboarding = onboardingBinding
        )
    // One scope owns the lifetime of every coroutine that writes rows below.
    // Supervision contains per-write failures; shutdown cancels the
    // in-flight work before the driver closes.
    private val scope =
        CoroutineScope(
            SupervisorJob() +
                Dispatchers.IO +
                CoroutineExceptionHandler { _, error ->
                    Log.e("DaldaTo", "Background task failed", error)
                }
        )

    /**
     * Development uses one fixed file. Release uses the active profile's databaseName, so each
     * profile gets its own database file.
     */
    private val driver =
        AndroidSqliteDriver(
            schema = SaatvaDatabase.Schema,
            context = context,
            name = if (DevelopmentCommunication.enabled(context)) "saatva-development.db" else checkNotNull(accountProfile).databaseName
        )

    val database = SaatvaDatabase(driver)

    // Development builds use their own local communication. Outside
    // development, communication opens only when a release endpoint is
    // configured; otherwise no runtime is created.
    val communication: RuntimeCommunication? =
        DevelopmentCommunication.open(context, database, scope)
            ?: if (!DevelopmentCommunication.enabled(context)) {
                // With no release endpoint configured this yields null, and communication stays
                // null.
                AndroidReleaseEndpoint.current()?.let {
                    ReleaseCommunication.open(
                        context,
                        database,
                        scope,
                        it,
                        checkNotNull(accountProfile),
                        checkNotNull(accountDirectory)
                    )
                }
            } else {
                null
            }

    /**
     * Repositories write through the same scope, so shutdown also cancels their pending writes.
     */
    val repositories = RepositoriesFactory.create(database, scope)
    val backgroundScope: CoroutineScope = scope
    /**
     * Recomputed on every read. It is null when communication is absent or is the development
     * kind.
     */
    internal val release: ReleaseCommunication? get() = communication as? ReleaseCommunication
    /**
     * An injected service wins; a release verifies codes through its backend, and without one
     * verification is unavailable.
     */
    val verificationService: VerificationService =
        verificationService ?: release?.verification ?: UnavailableVerificationService
    /**
     * Prefers the running runtime's device id and falls back to onboarding's current device. Null
     * if neither is available.
     */
    val currentDeviceId get() = communication?.runtime?.deviceId ?: onboardingBinding?.currentDevice

    /**
     * Guards shutdown so that a second call returns at once.
     */
    private var closed = false

    /** Closes the communication, cancels in-flight work, then releases SQLite. */
    fun shutdown() {
        if (closed) return
        closed = true
        communication?.close()
        // runBlocking blocks the caller until every child coroutine has finished, so no write can
        // reach the driver after it closes.
        scope.coroutineContext[Job]?.let { job -> runBlocking { job.cancelAndJoin() } }
        // Must come last, after the join; closing earlier would leave in-flight writes on a closed
        // connection.
        driver.close()
    }

    /**
     * Resolved on first access only: an injected factory wins over the communication's sender.
     * Null if neither exists.
     */
    val secureSender by lazy {
        secureSenderFactory?.invoke(database, scope)
            ?: communication?.sender
    }

    /**
     * Same rule as secureSender: the injected factory wins, then the runtime's groups client. Null
     * when there is no communication.
     */
    val groupClient by lazy {
        groupClientFactory?.invoke(database, scope)
            ?: communication?.runtime?.groupsClient
    }
}
