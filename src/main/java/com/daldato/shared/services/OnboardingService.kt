/*
 * Tracks the onboarding of the signed-in account on this device in the local database. Each public
 * method first resolves principal, which requires a backend session bound to this device and to
 * the active account known to DeviceTrustService. Legal documents come from documents, are checked
 * and recorded in the local catalog, and acceptances are inserted against the stored document key.
 * state then compares the newest acceptance of each document with the current catalog to derive
 * its status and the onboarding stage. The profile, setup and legal steps each stamp their own
 * progress and complete requires all three, while confirmAndComplete and renewConsent let the
 * backend record consent first and then mirror it locally through recordConsent.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LastSeenVisibility
import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SetupChoice
import com.daldato.shared.domain.SignInSource
import com.daldato.shared.domain.UserId
import com.daldato.shared.domain.UserSettings
import com.daldato.shared.domain.VerifiedAccountSession
import java.util.UUID
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import com.squareup.sqldelight.TransactionWithoutReturn
import com.daldato.shared.domain.LegalAcceptanceRepository

/**
 * Onboarding of the verified account on this device: the basic identity, the setup choice and the
 * legal acceptances, stored against the published legal catalog.
 */
class OnboardingService(
    internal val database: SaatvaDatabase,
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val documents: LegalDocumentSource,
    private val identity: IdentityOnboardingBackend?,
    internal val now: () -> Long,
    private val configurationMode: LegalConfigurationMode,
) {
    /**
     * A getter, so each use fetches saatvaDatabaseQueries from the database again rather than
     * holding one reference.
     */
    internal val q get() = database.saatvaDatabaseQueries
    /**
     * Hands this service to the repository, whose methods resolve principal before touching the
     * settings rows.
     */
    val settings: AccountSettingsRepository = SettingsRepository(this)

    // Stored flags are 1 for true and 0 for false.
    internal fun flag(value: Boolean): Long = if (value) 1L else 0L

    /**
     * The verified session, which must belong to this device and its active account.
     */
    internal suspend fun principal(): VerifiedAccountSession {
        // Without a backend, every onboarding call fails with IDENTITY_UNAVAILABLE; a failed
        // backend lookup rethrows its own exception through getOrThrow.
        val backend = identity ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        val session = backend.currentVerifiedSession().getOrThrow()
            ?: throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
        // The session must name this device and the same user as the device's active trust record;
        // either mismatch is reported as IDENTITY_REQUIRED, like a missing session.
        if (session.deviceId != crypto.deviceId || trust.requireActive(crypto.deviceId).userId != session.userId) {
            throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
        }
        return session
    }

    /**
     * The current documents, validated and recorded; a published revision never changes.
     */
    internal suspend fun catalog(): List<LegalDocument> {
        // Whatever the source fails with is replaced by DOCUMENTS_UNAVAILABLE.
        val current = documents.current().getOrElse { throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE) }.documents
        // Exactly one document per id.
        require(current.map { it.id }.sorted() == LegalDocumentId.entries)
        // Each document is checked against the configuration mode before anything is written.
        current.forEach { LegalDocumentValidation.validate(it, configurationMode) }
        // CatalogTransaction records new revisions and rejects changed or rolled-back ones; a
        // rejection aborts the transaction and the call.
        database.transaction(body = CatalogTransaction(this, current))
        return current
    }

    /**
     * Builds each acceptance from a history row carrying both the acceptance and its document
     * fields. A null legal_action throws IllegalStateException, and an unknown document or action
     * name throws IllegalArgumentException.
     */
    internal fun history(user: UserId): List<LegalAcceptance> =
        q.selectLegalHistory(user.value).executeAsList().map {
            LegalAcceptance(
                it.consent_id,
                UserId(it.user_id),
                LegalDocument(
                    LegalDocumentId.valueOf(it.document_id), it.version, it.revision, LocalDate.parse(it.effective_on),
                    it.public_url, it.locale, it.explicit_acceptance_required == 1L, it.acknowledgement_required == 1L,
                    it.minimum_revision,
                ),
                LegalAction.valueOf(checkNotNull(it.legal_action)),
                Instant.fromEpochMilliseconds(it.granted_at),
                it.application_version,
            )
        }

    internal fun loadSettings(user: UserId): AccountSetupPreferences {
        // A user without a settings row has not saved a profile, which is reported as
        // PROFILE_REQUIRED.
        val row = q.selectAccountSettings(user.value).executeAsOneOrNull()
            ?: throw OnboardingException(OnboardingFailure.PROFILE_REQUIRED)
        // Privacy and smart-feature rows are optional: without them, read receipts read as off,
        // last-seen as NOBODY and smart features as OFF.
        val privacy = q.selectPrivacy(user.value).executeAsOneOrNull()
        val smart = q.selectSmartPreference(user.value).executeAsOneOrNull()
        return AccountSetupPreferences(
            UserSettings(
                LanguageCode.entries[row.settings_language.toInt()],
                row.settings_notifications_enabled == 1L,
                row.settings_media_auto_download == 1L,
                row.settings_disappearing_timer_seconds?.toInt(),
                row.settings_theme,
                row.settings_contact_discovery_enabled == 1L,
                row.settings_call_notifications_enabled == 1L,
                row.settings_backup_enabled == 1L,
                row.settings_reduced_motion == 1L,
            ),
            readReceipts = privacy?.read_receipts_enabled == 1L,
            // Visibility is stored by ordinal, as PrivacyService stores 0 for shown and 2 for hidden.
            lastSeenVisibility = privacy?.let { LastSeenVisibility.entries[it.last_seen_visibility.toInt()] } ?: LastSeenVisibility.NOBODY,
            smartFeatures = smart?.let { CognitiveMode.entries[it.mode.toInt()] } ?: CognitiveMode.OFF,
        )
    }

    internal fun saveSettings(user: UserId, preferences: AccountSetupPreferences) {
        val values = preferences.settings
        val visibility = preferences.lastSeenVisibility.ordinal.toLong()
        // One transaction covers the settings, the privacy rows and any consent record, so an
        // exception in any of them commits none.
        database.transaction {
            q.saveAccountSettings(
                values.language.ordinal.toLong(), values.theme, flag(values.notificationsEnabled),
                flag(values.mediaAutoDownload), values.disappearingMessagesDefault?.toLong(),
                flag(values.contactDiscoveryEnabled), flag(values.callNotificationsEnabled),
                flag(values.backupEnabled), flag(values.reducedMotion), user.value,
            )
            q.putPrivacy(user.value, visibility, flag(preferences.readReceipts))
            q.updatePrivacy(visibility, flag(preferences.readReceipts), user.value)
            // A new smart-features grant is recorded only when the mode changes.
            val smart = q.selectSmartPreference(user.value).executeAsOneOrNull()?.mode ?: CognitiveMode.OFF.ordinal.toLong()
            if (smart != preferences.smartFeatures.ordinal.toLong()) {
                // The grant gets a fresh UUID, the user id, the scope smart-features, the mode
                // ordinal, an empty JSON array and the current time.
                q.upsertConsentRecord(
                    UUID.randomUUID().toString(), user.value, "smart-features",
                    preferences.smartFeatures.ordinal.toLong(), "[]", now(), null, 1,
                )
            }
        }
    }

    suspend fun state(): Result<OnboardingState> = onboardingResult {
        val session = principal()
        // The progress row for this user and device; it is null before startOnboarding has run for
        // them.
        val progress = q.selectOnboarding(session.userId.value, session.deviceId.value).executeAsOneOrNull()
        // An unavailable catalog is reported in the state rather than failing it.
        val current = try {
            // catalog also writes new revisions into the local catalog, so reading the state can
            // insert rows.
            catalog()
        } catch (e: OnboardingException) {
            null
        }
        val accepted = history(session.userId)
        val legal = LegalDocumentId.entries.map { id ->
            val document = current?.single { it.id == id }
            // The newest acceptance by time, whatever revision or locale it was for.
            val latest = accepted.filter { it.document.id == id }.maxByOrNull { it.acceptedAt }
            // For a current revision 5 with minimumRevision 4 in the same locale, a latest
            // acceptance of revision 5 gives ACCEPTED_CURRENT, revision 4 gives UPDATE_AVAILABLE
            // and revision 3 gives RECONSENT_REQUIRED; an acceptance in another locale counts as
            // none.
            val status = when {
                document == null -> LegalStatus.UNAVAILABLE
                latest == null || latest.document.locale != document.locale ->
                    if (document.explicitAcceptanceRequired || document.acknowledgementRequired) LegalStatus.ACCEPTANCE_REQUIRED else LegalStatus.OPTIONAL
                latest.document.revision == document.revision -> LegalStatus.ACCEPTED_CURRENT
                latest.document.revision < document.minimumRevision -> LegalStatus.RECONSENT_REQUIRED
                else -> LegalStatus.UPDATE_AVAILABLE
            }
            // A document is satisfied when its current revision is accepted, when an older
            // revision at or above the minimum is accepted, or when acceptance is optional;
            // UNAVAILABLE therefore keeps legallyComplete false.
            LegalDocumentState(
                id, document, status, latest,
                status in setOf(LegalStatus.ACCEPTED_CURRENT, LegalStatus.UPDATE_AVAILABLE, LegalStatus.OPTIONAL),
            )
        }
        OnboardingState(
            stage = when {
                // complete() marks completion only after the setup; a completion that the backend
                // recorded (recordConsent) has no profile or setup step before it, so it counts first.
                progress?.completed_at != null -> OnboardingStage.COMPLETE
                // Without a completion, a missing profile stamp or a missing progress row puts the
                // account at BASIC_IDENTITY.
                progress?.profile_completed_at == null -> OnboardingStage.BASIC_IDENTITY
                else -> OnboardingStage.SETUP_AND_AGREEMENT
            },
            legallyComplete = legal.all { it.satisfied },
            documents = legal,
            firstCompletedAt = progress?.completed_at?.let(Instant::fromEpochMilliseconds),
            failure = if (current == null) OnboardingFailure.DOCUMENTS_UNAVAILABLE else null,
            contacts = session.contacts,
            verifiedEmail = session.verifiedEmail,
            signInVerified = SignInSource.verified(session.contacts, session.emailSource),
        )
    }

    suspend fun saveBasicIdentity(displayName: String, language: LanguageCode): Result<Unit> = onboardingResult {
        // The trimmed name must have 1 to 80 characters, and the untrimmed text may contain no
        // control characters; "  Ana  " passes and the transaction stores it as "Ana".
        require(displayName.trim().length in 1..80 && displayName.none(Char::isISOControl))
        val session = principal()
        // startOnboarding, the name and the profile stamp are written in one transaction.
        database.transaction(body = SaveBasicIdentityTransaction(this, session, displayName, language))
    }

    suspend fun saveSetup(choice: SetupChoice, custom: AccountSetupPreferences?, confirmed: Boolean): Result<Unit> =
        onboardingResult { saveSetupChecked(confirmed, choice, custom) }

    suspend fun accept(
        id: LegalDocumentId,
        version: String,
        revision: Long,
        locale: String,
        action: LegalAction,
        confirmed: Boolean,
        applicationVersion: String?,
    ): Result<LegalAcceptance> = onboardingResult {
        // The argument order differs from accept's parameter list: acceptLegal takes confirmed and
        // applicationVersion first and id last.
        acceptLegal(confirmed, applicationVersion, version, revision, locale, action, id)
    }

    /**
     * Marks this device's onboarding complete once the profile, the setup and every legal document
     * are done. The first completion time is kept.
     */
    suspend fun complete(): Result<OnboardingState> = onboardingResult {
        val session = principal()
        // state runs principal and catalog again, so the legal check uses the catalog as it is
        // now.
        val current = state().getOrThrow()
        val progress = q.selectOnboarding(session.userId.value, session.deviceId.value).executeAsOneOrNull()
        // The checks run profile first, then setup, then legal; the first missing step names the
        // failure.
        if (progress?.profile_completed_at == null) throw OnboardingException(OnboardingFailure.PROFILE_REQUIRED)
        if (progress.setup_completed_at == null) throw OnboardingException(OnboardingFailure.SETUP_REQUIRED)
        if (!current.legallyComplete) throw OnboardingException(OnboardingFailure.CONSENT_REQUIRED)
        // Stamps completion for this user and device; the state re-read below then reports
        // COMPLETE.
        q.completeOnboarding(now(), session.userId.value, session.deviceId.value)
        state().getOrThrow()
    }

    suspend fun confirmAndComplete(
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String,
    ): Result<OnboardingState> = onboardingResult {
        (identity ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)).confirmAndCompleteOnboarding(
            mobileE164, termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale, applicationVersion,
        ).getOrThrow().also {
            // Runs only after the backend has succeeded; if local recording then throws, the
            // exception leaves the block even though the backend has already recorded consent.
            recordConsent(LegalVersion(termsVersion, termsRevision, termsLocale), LegalVersion(privacyVersion, privacyRevision, privacyLocale), applicationVersion)
        }
    }

    suspend fun renewConsent(
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ): Result<OnboardingState> = onboardingResult {
        (identity ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)).renewOnboardingConsent(
            termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale,
        ).getOrThrow().also {
            // A renewal passes no application version, so its acceptances are stored with null.
            recordConsent(LegalVersion(termsVersion, termsRevision, termsLocale), LegalVersion(privacyVersion, privacyRevision, privacyLocale), null)
        }
    }

    /**
     * Records on this device the acceptances and the completion that the backend has just
     * recorded, so that [state] reads the account as onboarded at every later start too.
     */
    private suspend fun recordConsent(terms: LegalVersion, privacy: LegalVersion, applicationVersion: String?) {
        val session = principal()
        // TERMS takes the terms triple and every other document takes the privacy one; each must
        // still match the current catalog exactly, or acceptLegal throws DOCUMENT_CHANGED.
        catalog().forEach { document ->
            val shown = if (document.id == LegalDocumentId.TERMS) terms else privacy
            // The action is derived from the document, so acceptLegal's action check holds for
            // each of these calls.
            val action = if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE
            acceptLegal(true, applicationVersion, shown.version, shown.revision, shown.locale, action, document.id)
        }
        // startOnboarding runs before completeOnboarding in one transaction and uses the OTP
        // verification time, as saveBasicIdentity does.
        database.transaction {
            q.startOnboarding(session.userId.value, session.deviceId.value, session.otpVerifiedAt.toEpochMilliseconds())
            q.completeOnboarding(now(), session.userId.value, session.deviceId.value)
        }
    }

    suspend fun publicLegalUrl(id: LegalDocumentId): Result<String> = onboardingResult {
        // Goes through catalog, so asking for a URL also validates and records the catalog.
        catalog().single { it.id == id }.publicUrl
    }
}

internal suspend fun OnboardingService.acceptLegal(
    confirmed: Boolean,
    applicationVersion: String?,
    displayedVersion: String,
    displayedRevision: Long,
    displayedLocale: String,
    action: LegalAction,
    id: LegalDocumentId,
): LegalAcceptance {
    // An unconfirmed call fails before any lookup.
    if (!confirmed) throw OnboardingException(OnboardingFailure.EXPLICIT_CONFIRMATION_REQUIRED)
    applicationVersion?.let {
        // A present application version must be 1 to 80 characters with no control characters;
        // null skips the check and is stored as null.
        require(it.length in 1..80 && it.none { character -> character.isISOControl() })
    }
    val session = principal()
    // catalog runs, and records the documents, before each acceptance, so the document key looked
    // up below exists.
    val document = catalog().single { it.id == id }
    // The user must have seen exactly the revision that is current now
    if (document.version != displayedVersion || document.revision != displayedRevision || document.locale != displayedLocale) {
        // Nothing is written when the displayed version, revision or locale differs from the
        // current one.
        throw OnboardingException(OnboardingFailure.DOCUMENT_CHANGED)
    }
    // Documents that need explicit acceptance require ACCEPT and all others ACKNOWLEDGE; the wrong
    // action throws IllegalArgumentException.
    require(action == if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE)
    database.transaction {
        // The key of the stored row with this id, revision and locale; single throws if none or
        // several match.
        val documentKey = q.selectLegalDocuments()
            .executeAsList()
            .single { it.document_id == id.name && it.revision == document.revision && it.locale == document.locale }.document_key
        // Each acceptance is a new row with a fresh UUID, so repeating an acceptance adds history
        // instead of replacing it; the scope is legal: plus the lower-case id, such as legal:terms
        // for TERMS.
        q.insertLegalAcceptance(
            UUID.randomUUID().toString(),
            session.userId.value,
            "legal:${id.name.lowercase()}",
            now(),
            documentKey,
            action.name,
            applicationVersion,
        )
    }
    // Reads back the newest matching acceptance, which is the row just inserted unless another row
    // carries a later time.
    return checkNotNull(history(session.userId).filter {
        it.document.id == id && it.document.revision == document.revision && it.document.locale == document.locale
    }.maxByOrNull { it.acceptedAt })
}

internal suspend fun OnboardingService.saveSetupChecked(
    confirmed: Boolean,
    choice: SetupChoice,
    custom: AccountSetupPreferences?,
) {
    // An unconfirmed setup fails before the session is resolved.
    if (!confirmed) throw OnboardingException(OnboardingFailure.EXPLICIT_CONFIRMATION_REQUIRED)
    val session = principal()
    val progress = q.selectOnboarding(session.userId.value, session.deviceId.value).executeAsOneOrNull()
    // Setup needs both the profile stamp and a display name that is not blank after trimming;
    // otherwise it fails with PROFILE_REQUIRED.
    if (!(progress?.profile_completed_at != null && q.selectAccountSettings(session.userId.value).executeAsOneOrNull()?.display_name?.trim()?.isNotEmpty() == true)) {
        throw OnboardingException(OnboardingFailure.PROFILE_REQUIRED)
    }
    // The current settings supply the language that the chosen preferences must keep.
    val current = loadSettings(session.userId)
    // RECOMMENDED rejects custom preferences and builds the recommended set in the current
    // language; any other choice needs custom.
    val selected = if (choice == SetupChoice.RECOMMENDED) {
        require(custom == null)
        AccountSetupPreferences.recommended(current.settings.language)
    } else {
        // A non-recommended choice without custom preferences throws IllegalStateException.
        checkNotNull(custom)
    }
    // A custom set carrying another language is refused; the language is changed through
    // selectLanguage instead.
    require(selected.settings.language == current.settings.language) {
        "Change language through the account language preference"
    }
    // The settings and the setup stamp are written together, with the choice stored by name.
    database.transaction {
        saveSettings(session.userId, selected)
        q.markOnboardingSetup(choice.name, now(), session.userId.value, session.deviceId.value)
    }
}

/**
 * Reconciles the supplied catalog with the stored legal documents inside catalog's transaction:
 * revisions never go backwards, a stored revision must match exactly, and an unseen revision is
 * inserted.
 */
internal class CatalogTransaction(
    private val service: OnboardingService,
    private val current: List<LegalDocument>,
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // All stored document rows are read once and then filtered per document in memory.
        val rows = service.q.selectLegalDocuments().executeAsList()
        current.forEach { document ->
            val matching = rows.filter { it.document_id == document.id.name && it.locale == document.locale }
            // A stored revision newer than the supplied one means the catalog went backwards
            matching.forEach {
                // A stored revision 6 against a supplied revision 5 for the same id and locale
                // throws here.
                require(it.revision <= document.revision) { "Legal catalog rollback" }
            }
            val existing = matching.singleOrNull { it.revision == document.revision }
            if (existing != null) {
                // A stored revision must agree field by field; effectiveOn is compared through its
                // toString form, the form in which it was stored.
                require(
                    existing.version == document.version &&
                        existing.effective_on == document.effectiveOn.toString() &&
                        existing.public_url == document.publicUrl &&
                        existing.explicit_acceptance_required == service.flag(document.explicitAcceptanceRequired) &&
                        existing.acknowledgement_required == service.flag(document.acknowledgementRequired) &&
                        existing.minimum_revision == document.minimumRevision,
                ) { "Published legal revision changed" }
            } else {
                // A new revision may not reuse a version string already stored for the same id and
                // locale.
                require(matching.none { it.version == document.version })
                // Each stored document gets a fresh UUID as its key, which acceptances later
                // reference.
                service.q.insertLegalDocument(
                    UUID.randomUUID().toString(),
                    document.id.name,
                    document.revision,
                    document.version,
                    document.effectiveOn.toString(),
                    document.publicUrl,
                    document.locale,
                    service.flag(document.explicitAcceptanceRequired),
                    service.flag(document.acknowledgementRequired),
                    document.minimumRevision,
                )
            }
        }
    }
}

/**
 * Writes the start of onboarding, the trimmed display name with its language ordinal, and the
 * profile stamp; saveBasicIdentity runs it as one database transaction.
 */
internal class SaveBasicIdentityTransaction(
    private val service: OnboardingService,
    private val session: VerifiedAccountSession,
    private val displayName: String,
    private val language: LanguageCode,
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        // The session's OTP verification time, in epoch milliseconds, is used as the start time.
        service.q.startOnboarding(
            session.userId.value,
            session.deviceId.value,
            session.otpVerifiedAt.toEpochMilliseconds(),
        )
        // now is read separately here and in the next statement, so the two stamps can differ.
        service.q.saveBasicIdentity(displayName.trim(), language.ordinal.toLong(), service.now(), session.userId.value)
        service.q.markOnboardingProfile(service.now(), session.userId.value, session.deviceId.value)
    }
}

/**
 * Exposes the settings through the account repository interface and resolves the signed-in user on
 * every call.
 */
internal class SettingsRepository(
    private val service: OnboardingService,
) : AccountSettingsRepository {
    override suspend fun load(): Result<AccountSetupPreferences> = onboardingResult {
        service.loadSettings(service.principal().userId)
    }

    /**
     * Writes through saveSettings, which, unlike setup, does not compare the language with the
     * stored one.
     */
    override suspend fun save(preferences: AccountSetupPreferences): Result<Unit> = onboardingResult {
        service.saveSettings(service.principal().userId, preferences)
    }

    /**
     * Writes only the language ordinal for the current user.
     */
    override suspend fun selectLanguage(language: LanguageCode): Result<Unit> = onboardingResult {
        service.q.saveAccountLanguage(language.ordinal.toLong(), service.principal().userId.value)
    }
}

/**
 * Exposes the acceptance history of the current principal as a repository.
 */
internal class AcceptancesRepository(
    private val service: OnboardingService,
) : LegalAcceptanceRepository {
    override suspend fun history(): Result<List<LegalAcceptance>> = onboardingResult {
        service.history(service.principal().userId)
    }
}
