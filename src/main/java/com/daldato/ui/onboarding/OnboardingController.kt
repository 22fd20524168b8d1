/*
 * Runs the account onboarding flow as Compose-observable state, from sign-in through contact
 * confirmation, profile, setup and legal acceptance. A user gets in by a mobile code through
 * VerificationService, by Google sign-in or by an email one-time code. Each of these then calls
 * refresh(), which reads the authoritative OnboardingState from the binding and derives step,
 * accountVerification, reconsent, legal readiness and error from it. Later actions such as
 * confirmOnboarding, continueFromProfile and finish write through the binding and then refresh
 * again or adopt the returned state. The busy flag keeps binding writes and several sign-in paths
 * from overlapping. A development preview never touches the binding and keeps legal
 * acknowledgements in an in-memory ledger.
 */
package com.daldato.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DevelopmentLegalAcknowledgement
import com.daldato.shared.domain.DevelopmentLegalSessionReference
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SetupChoice
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Each optional service left null turns its feature off: the matching entry points return early
 * and the *Available flags report false. The binding may be fixed at construction or looked up
 * through bindingProvider.
 */
class OnboardingController(
    private val service: VerificationService,
    private val clock: Clock = Clock.System,
    binding: OnboardingBinding? = null,
    private val emailService: AccountEmailVerification? = null,
    private val buildInfo: BuildInfo = BuildInfo(false),
    private val developmentLegalSource: LegalDocumentSource? = null,
    private val bindingProvider: (() -> OnboardingBinding?)? = null,
    private val googleSignIn: GoogleAccountSignIn? = null,
    private val emailOtpSignIn: EmailOtpAccountSignIn? = null,
) {
    private val fixedBinding: OnboardingBinding? = binding
    /**
     * Evaluated on every access, so the provider is invoked each time; a fixed binding, when
     * given, always wins over the provider.
     */
    private val binding: OnboardingBinding?
        get() = fixedBinding ?: bindingProvider?.invoke()
    /**
     * Assigned from outside; read only in finish, after a completed onboarding where the user
     * chose to be discoverable.
     */
    var discoverySync: DiscoveryPreferenceSync? = null
    var googleSignInBusy by mutableStateOf(false)
        private set
    var googleSignInError by mutableStateOf<VerificationError?>(null)
        private set
    /**
     * Email OTP phases move ENTER_DETAILS → SENDING → ENTER_CODE → VERIFYING → SIGNED_IN, and
     * failures fall back to ENTER_DETAILS or ENTER_CODE.
     */
    var emailAuthPhase by mutableStateOf(EmailAuthPhase.ENTER_DETAILS)
        private set
    var emailAuthError by mutableStateOf<EmailAuthError?>(null)
        private set
    var emailOtpCode by mutableStateOf("")
        private set
    var emailOtpResendAt by mutableStateOf<Instant?>(null)
        private set
    var emailOtpExpiresAt by mutableStateOf<Instant?>(null)
        private set

    /**
     * Returns without effect when Google sign-in is not configured or any sign-in or binding
     * operation is running. After a successful sign-in it waits for refresh() to load account
     * state, which can take up to 30 attempts with 500 ms pauses, roughly 15 s plus refresh time.
     * The busy flag is cleared in finally on every exit.
     */
    suspend fun signInWithGoogle() {
        val provider = googleSignIn ?: return
        if (googleSignInBusy || busy) return
        googleSignInBusy = true
        googleSignInError = null
        try {
            when (val result = provider.signIn()) {
                GoogleSignInResult.SignedIn -> {
                    provider.diagnostic("ONBOARDING_STATE_LOAD_START")
                    // Poll until the account state becomes available.
                    for (attempt in 0 until 30) {
                        refresh()
                        if (accountVerification != null) break
                        delay(500)
                    }
                    // Account state never appeared, so the mobile-code screen is reset and the
                    // user sees a service error even though the provider reported success.
                    if (accountVerification == null) {
                        provider.diagnostic("ONBOARDING_STATE_LOAD_FAILURE")
                        verification = VerificationState.EnterDestination()
                        googleSignInError = VerificationError.SERVICE_UNAVAILABLE
                        provider.diagnostic("UI_TRANSITION_FAILURE")
                    } else {
                        provider.diagnostic("ONBOARDING_STATE_LOAD_SUCCESS")
                        // accountVerification is set here, so a step still at VERIFY can only come
                        // from refresh holding an unacknowledged mobile-code verification. That
                        // case is logged as a failed transition.
                        provider.diagnostic(
                            if (step == OnboardingStep.VERIFY) "UI_TRANSITION_FAILURE" else "UI_TRANSITION_SUCCESS"
                        )
                    }
                }
                // A cancelled sign-in leaves no error, which lets switchGoogleAccount tell it
                // apart from a failure.
                GoogleSignInResult.Cancelled -> Unit
                is GoogleSignInResult.Failed -> {
                    googleSignInError = result.error
                    provider.diagnostic("UI_TRANSITION_FAILURE")
                }
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (_: Exception) {
            googleSignInError = VerificationError.SERVICE_UNAVAILABLE
            provider.diagnostic("ONBOARDING_STATE_LOAD_FAILURE")
            provider.diagnostic("UI_TRANSITION_FAILURE")
        } finally {
            googleSignInBusy = false
        }
    }

    /**
     * The account only counts as changed when sign-in left no error and the verified email
     * differs. Mobile entry and confirmation then belong to the old account and are cleared,
     * sending the user back to MOBILE. A cancelled or failed sign-in keeps everything.
     */
    suspend fun switchGoogleAccount() {
        val previousEmail = googleEmail
        signInWithGoogle()
        if (googleSignInError == null && googleEmail != previousEmail) {
            mobileNumber = ""
            mobileEntryConfirmed = false
            confirmationCompleted = false
            step = OnboardingStep.MOBILE
        }
    }

    val emailOtpSignInAvailable: Boolean get() = emailOtpSignIn != null
    val emailOtpSignInBusy: Boolean
        get() = emailAuthPhase == EmailAuthPhase.SENDING ||
            emailAuthPhase == EmailAuthPhase.VERIFYING
    val emailOtpRequestSent: Boolean
        get() = emailAuthPhase == EmailAuthPhase.ENTER_CODE ||
            emailAuthPhase == EmailAuthPhase.VERIFYING
    /**
     * Mirrors the guards in requestEmailOtp, so the send button is enabled exactly when a request
     * would not be rejected before reaching the provider.
     */
    val canSendEmailOtp: Boolean
        get() = emailOtpSignInAvailable &&
            !emailOtpSignInBusy &&
            !busy &&
            emailValid &&
            destinationValid

    /**
     * Email is validated before the mobile number, so with both invalid only INVALID_EMAIL is
     * shown. The trimmed email and destination are captured before the suspend call, so edits made
     * during the request do not change what was sent. A failed request made from the code screen
     * (a resend) stays on ENTER_CODE; a first request returns to ENTER_DETAILS.
     */
    suspend fun requestEmailOtp() {
        val provider = emailOtpSignIn ?: return
        if (emailOtpSignInBusy || busy) return
        if (!emailValid) {
            emailAuthError = EmailAuthError.INVALID_EMAIL
            return
        }
        if (!destinationValid) {
            emailAuthError = EmailAuthError.INVALID_MOBILE
            return
        }
        val requestedEmail = email.trim()
        val requestedDestination = destination
        val previous = emailAuthPhase
        emailAuthPhase = EmailAuthPhase.SENDING
        emailAuthError = null
        try {
            when (val result = provider.requestOtp(requestedEmail, requestedDestination)) {
                is EmailOtpRequestResult.Sent -> {
                    emailOtpRequestedFor = requestedEmail to requestedDestination
                    emailOtpCode = ""
                    // A negative resend delay is coerced to 0, which allows an immediate resend.
                    // For example, 30 gives now + 30 s. A null expiry leaves emailOtpExpiresAt
                    // null, meaning no expiry is tracked.
                    emailOtpResendAt = clock.now() + result.resendAfterSeconds
                        .coerceAtLeast(0)
                        .seconds
                    emailOtpExpiresAt = result.expiresInSeconds?.let { clock.now() + it.seconds }
                    emailAuthPhase = EmailAuthPhase.ENTER_CODE
                }
                is EmailOtpRequestResult.Failed -> {
                    emailAuthError = result.error
                    emailAuthPhase =
                        if (previous == EmailAuthPhase.ENTER_CODE) {
                            EmailAuthPhase.ENTER_CODE
                        } else {
                            EmailAuthPhase.ENTER_DETAILS
                        }
                    provider.diagnostic("EMAIL_AUTH_REQUEST_FAILED reason=${result.error}")
                }
            }
        } catch (throwable: CancellationException) {
            emailAuthPhase = previous
            throw throwable
        } catch (_: Exception) {
            emailAuthError = EmailAuthError.UNEXPECTED
            emailAuthPhase = if (previous == EmailAuthPhase.ENTER_CODE) EmailAuthPhase.ENTER_CODE else EmailAuthPhase.ENTER_DETAILS
            provider.diagnostic("EMAIL_AUTH_REQUEST_FAILED reason=UNEXPECTED")
        }
    }

    /**
     * Accepted only from ENTER_CODE, and the code must be exactly six ASCII digits.
     * updateEmailOtpCode caps input at six digits, so a shorter entry is what fails here.
     */
    suspend fun verifyEmailOtp() {
        val provider = emailOtpSignIn ?: return
        if (emailAuthPhase != EmailAuthPhase.ENTER_CODE || busy) return
        if (!Regex("[0-9]{6}").matches(emailOtpCode)) {
            emailAuthError = EmailAuthError.INVALID_CODE
            return
        }
        emailAuthPhase = EmailAuthPhase.VERIFYING
        emailAuthError = null
        try {
            when (val result = provider.verifyOtp(emailOtpCode)) {
                is EmailOtpVerifyResult.Verified -> {
                    emailOtpCode = ""
                    // Set before polling so that refresh, for a signed-in account that is not yet
                    // legally complete, moves straight to CONFIRM when the mobile number is valid
                    // instead of asking for it again.
                    mobileEntryConfirmed = true
                    // Polls up to 20 times with 250 ms pauses, about 5 s, for refresh to load the
                    // account state.
                    for (attempt in 0 until 20) {
                        refresh()
                        if (accountVerification != null) break
                        delay(250)
                    }
                    // No account state loaded, so the flow restarts at the details screen with
                    // SESSION_FAILURE. mobileEntryConfirmed keeps its true value.
                    if (accountVerification == null) {
                        emailAuthError = EmailAuthError.SESSION_FAILURE
                        emailAuthPhase = EmailAuthPhase.ENTER_DETAILS
                        provider.diagnostic("EMAIL_AUTH_ACCOUNT_STATE_UNAVAILABLE")
                        return
                    }
                    emailAuthPhase = EmailAuthPhase.SIGNED_IN
                    provider.diagnostic("EMAIL_AUTH_SIGNED_IN step=$step")
                }
                is EmailOtpVerifyResult.Failed -> {
                    emailAuthError = result.error
                    // Only a rejected code is cleared; other errors keep the digits so the user
                    // can retry as typed.
                    if (result.error == EmailAuthError.INVALID_CODE) {
                        emailOtpCode = ""
                    }
                    emailAuthPhase = EmailAuthPhase.ENTER_CODE
                    provider.diagnostic("EMAIL_AUTH_VERIFY_FAILED reason=${result.error}")
                }
            }
        } catch (throwable: CancellationException) {
            emailAuthPhase = EmailAuthPhase.ENTER_CODE
            throw throwable
        } catch (_: Exception) {
            emailAuthError = EmailAuthError.UNEXPECTED
            emailAuthPhase = EmailAuthPhase.ENTER_CODE
            provider.diagnostic("EMAIL_AUTH_VERIFY_FAILED reason=UNEXPECTED")
        }
    }

    /**
     * False while no resend time is recorded or outside ENTER_CODE. For example, resendAt = T+30 s
     * gives false at T+29 s and true at T+30 s.
     */
    fun canResendEmailOtp(now: Instant = clock.now()): Boolean =
        emailAuthPhase == EmailAuthPhase.ENTER_CODE &&
            emailOtpResendAt?.let { now >= it } == true

    /**
     * Delegates to requestEmailOtp. Because the phase is ENTER_CODE, a failed resend keeps the
     * user on the code screen.
     */
    suspend fun resendEmailOtp() {
        if (!canResendEmailOtp()) return
        requestEmailOtp()
    }

    /**
     * Ignored while a request or verification is in flight. Otherwise it drops the code and both
     * timers so the next request starts fresh.
     */
    fun changeEmailOtpDetails() {
        if (emailOtpSignInBusy) return
        emailOtpCode = ""
        emailAuthError = null
        emailOtpResendAt = null
        emailOtpExpiresAt = null
        emailAuthPhase = EmailAuthPhase.ENTER_DETAILS
    }

    /**
     * Keeps only digits, at most six: "12 34-5678" becomes "123456". Only an INVALID_CODE error is
     * cleared by typing.
     */
    fun updateEmailOtpCode(text: String) {
        emailOtpCode = text.filter(Char::isDigit).take(6)
        if (emailAuthError == EmailAuthError.INVALID_CODE) emailAuthError = null
    }

    /**
     * The mobile destination the current code was sent to. verifyCode checks against it rather
     * than the live input, so editing the number after sending does not change the target.
     */
    private var sentTo: String? = null
    var code by mutableStateOf("")
        private set
    /**
     * Starts at VERIFY; refresh sets it from the authoritative state, and the continue/back
     * methods move it between screens.
     */
    var step by mutableStateOf(OnboardingStep.VERIFY)
        private set
    var displayName by mutableStateOf("")
    var dialCode by mutableStateOf(DialCodes.default); var mobileNumber by mutableStateOf("")
    var email by mutableStateOf(""); var emailCode by mutableStateOf("")
        private set
    var discoverable by mutableStateOf(false); var recommendedSetup by mutableStateOf(true)
    var agreedToLegal by mutableStateOf(false)
    var emailVerification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
        private set
    var verification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
        /**
         * Non-null only after refresh has loaded a state beyond OTP verification; both sign-in
         * polling loops wait on it.
         */
        private set; var accountVerification by mutableStateOf<AccountVerification?>(null)
        private set
    var googleEmail by mutableStateOf("")
        private set
    var confirmedMobile by mutableStateOf("")
        private set
    /**
     * Sign-in counts when the state says sign-in is verified or the contacts provider status is
     * VERIFIED; googleAuthenticated applies the same test to authoritativeState.
     */
    private fun signedInThroughAlphaIdentity(state: OnboardingState): Boolean =
        state.signInVerified || state.contacts.provider == ContactVerificationStatus.VERIFIED

    /**
     * Plain field, not Compose state. It is set by continueFromMobile and verifyEmailOtp and
     * cleared by switchGoogleAccount and changeConfirmation; refresh and confirmOnboarding read
     * it.
     */
    private var mobileEntryConfirmed = false
    var confirmationCompleted by mutableStateOf(false)
        private set
    var correctionRequested by mutableStateOf(false)
        private set
    var reconsentRequired by mutableStateOf(false)
        private set
    var authoritativeState by mutableStateOf<OnboardingState?>(null)
        private set
    var busy by mutableStateOf(false)
        private set
    /**
     * verifyAcknowledged lets refresh leave VERIFY once continueFromVerify has run.
     * preferencesRestored stops refresh from reloading settings until the account is legally
     * complete.
     */
    private var verifyAcknowledged = false; private var preferencesRestored = false
    private var emailOtpRequestedFor: Pair<String, String>? = null
    var error by mutableStateOf<String?>(null)
        /**
         * Before any settings are restored, preferences are the recommended set for the current UI
         * language.
         */
        private set; var preferences by mutableStateOf(AccountSetupPreferences.recommended(LanguageController.current.toAccountLanguage()))

    var myThought by mutableStateOf("")
        private set

    /**
     * Truncates to MAX_THOUGHT characters, so a 200-character text keeps its first 140.
     */
    fun updateMyThought(text: String) {
        myThought = text.take(MAX_THOUGHT)
    }

    /**
     * In development preview it only rebuilds the in-memory legal document list. Otherwise it
     * reloads the binding's state and derives account verification, the current step and the error
     * from it.
     */
    suspend fun refresh() {
        if (developmentPreview) {
            // Any source failure, or no source, yields an empty catalog and so an empty document
            // list.
            val catalog = developmentLegalSource?.current()?.getOrNull()
            val nextDocuments = catalog?.documents.orEmpty().map { document ->
                val acknowledged = developmentLegalAcceptances.any {
                    it.sessionReference == developmentLegalSession && it.document == document
                }
                LegalDocumentState(
                    id = document.id,
                    document = document,
                    status = if (acknowledged) LegalStatus.ACCEPTED_CURRENT else LegalStatus.ACCEPTANCE_REQUIRED,
                    latestAcceptance = null,
                    satisfied = acknowledged
                )
            }
            // When the set of documents changes, the earlier agreement and preview completion no
            // longer cover it, so both are reset.
            if (nextDocuments.map { it.document } != developmentDocuments.map { it.document }) {
                agreedToLegal = false
                developmentPreviewCompleted = false
            }
            developmentDocuments = nextDocuments
            return
        }
        authoritativeState =
            binding?.state?.invoke()?.getOrElse { null }
        val value = authoritativeState
        val legalDocuments =
            value?.documents?.map { it.document to it.status }
        // Compares documents together with their statuses against the previous refresh. Any
        // change, even a status change alone, clears agreedToLegal so the user must agree again to
        // what is now shown.
        if (legalDocuments != lastDisplayedDocuments) agreedToLegal = false
        lastDisplayedDocuments = legalDocuments
        // No state, or a state still at OTP verification, sends the flow back to VERIFY with the
        // verify-unavailable message.
        if (value == null || value.stage == OnboardingStage.OTP_VERIFICATION) {
            accountVerification = null
            googleEmail = ""
            step = OnboardingStep.VERIFY
            error = Strings.verify_unavailable
            return
        }
        googleEmail = value.verifiedEmail.orEmpty()
        // Settings load on each refresh until the first successful restore, and again on every
        // refresh once onboarding is legally complete. A restored theme is matched by lowercase
        // enum name and falls back to SYSTEM.
        if (!(preferencesRestored && !value.legallyComplete)) binding?.settings?.load()?.getOrNull()?.let { restored ->
            preferences = restored; preferencesRestored = true
            LanguageController.current = restored.settings.language.toAppLanguage()
            ThemeController.mode = ThemeMode.entries.firstOrNull { it.name.lowercase() == restored.settings.theme } ?: ThemeMode.SYSTEM
            MotionController.reduceMotion = restored.settings.reducedMotion
        }
        // Signed-in path. Reconsent is required only when some document needs reconsent and the
        // mobile number is already user-confirmed or verified.
        if (signedInThroughAlphaIdentity(value)) {
            accountVerification = AccountVerification.VERIFIED
            reconsentRequired =
                value.documents.any { it.status == LegalStatus.RECONSENT_REQUIRED } &&
                    (value.contacts.mobile == ContactVerificationStatus.USER_CONFIRMED || value.contacts.mobile == ContactVerificationStatus.VERIFIED)
            // For example, a legally complete account confirmed in this session goes to PROFILE,
            // while reconsent always forces CONFIRM. An incomplete account reaches CONFIRM only
            // after the mobile entry was confirmed with a valid number; otherwise it goes to
            // MOBILE.
            step =
                if (reconsentRequired || value.legallyComplete) {
                    // A confirmation made in this session is not asked again: the profile step follows it.
                    if (confirmationCompleted && !reconsentRequired) OnboardingStep.PROFILE else OnboardingStep.CONFIRM
                } else {
                    if (mobileEntryConfirmed && destinationValid) {
                        OnboardingStep.CONFIRM
                    } else {
                        OnboardingStep.MOBILE
                    }
                }
            error = if (value.failure != null) Strings.legal_unavailable_cannot_finish else null
            return
        }
        // Mobile-code path: BASIC_IDENTITY maps to PROFILE and any later stage to SETUP.
        val requested = when (value.stage) {
            OnboardingStage.OTP_VERIFICATION -> OnboardingStep.VERIFY
            OnboardingStage.BASIC_IDENTITY -> OnboardingStep.PROFILE
            else -> OnboardingStep.SETUP
        }
        // After a successful mobile code, the user is held on VERIFY until continueFromVerify
        // acknowledges it.
        step = if (requested != OnboardingStep.VERIFY && verification is VerificationState.Verified && !verifyAcknowledged) OnboardingStep.VERIFY else requested
        if (value.stage != OnboardingStage.OTP_VERIFICATION) {
            accountVerification = AccountVerification.VERIFIED
        }
        error = if (value.failure != null) Strings.legal_unavailable_cannot_finish else null
    }

    // In-memory acceptance ledger used by the development preview.
    val developmentLegalSession = DevelopmentLegalSessionReference()
    /**
     * Replaced as a whole list rather than mutated, so Compose observes each change.
     */
    var developmentLegalAcceptances by mutableStateOf<List<DevelopmentLegalAcknowledgement>>(emptyList())
        private set
    var developmentPreview by mutableStateOf(false)
        private set
    var developmentPreviewCompleted by mutableStateOf(false)
        private set
    private var developmentDocuments by
        mutableStateOf<List<LegalDocumentState>>(emptyList())
    /**
     * The (document, status) pairs seen by the previous non-preview refresh; null before the first
     * one or when no state was loaded.
     */
    private var lastDisplayedDocuments:
        List<Pair<LegalDocument?, LegalStatus>>? = null

    val destination: String get() = VerificationInput.mobileDestination(dialCode, mobileNumber)
    val destinationValid: Boolean get() = VerificationInput.isValidMobile(dialCode, mobileNumber)
    val displayedLegalDocuments: List<LegalDocumentState> get() =
        if (developmentPreview) developmentDocuments else authoritativeState?.documents.orEmpty()

    /**
     * Ready only with exactly two states whose ids together match every LegalDocumentId entry, so
     * a repeated or missing id fails. Each state must also carry its document and not be
     * UNAVAILABLE.
     */
    val legalDocumentsReady: Boolean get() {
        val documents = displayedLegalDocuments
        return documents.size == 2 &&
            documents.map { it.id }.toSet() == LegalDocumentId.entries.toSet() &&
            documents.all { it.document != null && it.status != LegalStatus.UNAVAILABLE }
    }

    /**
     * Offered only in development builds, when nothing is busy, onboarding is not complete, and no
     * mobile code is being sent or verified.
     */
    val canPreviewWithoutVerification: Boolean get() = buildInfo.isDevelopmentBuild && !busy && !completed && verification !is VerificationState.Sending && (verification as? VerificationState.CodeSent)?.verifying != true

    /**
     * Returns false and changes nothing when the preview is not allowed. Otherwise it discards all
     * code and verification state and jumps to PROFILE; from then on refresh, the continue methods
     * and finish follow their preview branches.
     */
    fun continueWithoutVerification(): Boolean {
        if (!canPreviewWithoutVerification) return false
        code = ""
        emailCode = ""
        sentTo = null
        developmentPreview = true
        accountVerification = null
        verification = VerificationState.EnterDestination()
        emailVerification = VerificationState.EnterDestination()
        error = null
        step = OnboardingStep.PROFILE
        return true
    }

    /**
     * completed is false while no state is loaded.
     */
    val channel: VerificationChannel get() = VerificationChannel.MOBILE; val completed: Boolean get() = authoritativeState?.legallyComplete == true
    /**
     * The preview additionally needs a development build, a valid display name and the SETUP step.
     * The normal path instead needs a binding and a state without failure. Both need agreement and
     * ready documents.
     */
    val canFinish: Boolean get() = if (developmentPreview) buildInfo.isDevelopmentBuild && !busy && displayNameValid && step == OnboardingStep.SETUP && agreedToLegal && legalDocumentsReady else binding != null && !busy && agreedToLegal && authoritativeState?.failure == null && legalDocumentsReady
	val mobileVerified: Boolean get() = authoritativeState?.contacts?.mobile == ContactVerificationStatus.VERIFIED
	val googleAuthenticated: Boolean get() = authoritativeState?.let(::signedInThroughAlphaIdentity) == true
	val emailVerificationAvailable: Boolean get() = emailService != null
    val googleSignInAvailable: Boolean get() = googleSignIn != null
	/**
	 * Measured after trimming: "  Ana  " has length 3 and is valid, while a whitespace-only name
	 * has length 0 and is not.
	 */
	val displayNameValid: Boolean get() = displayName.trim().length in 1..MAX_NAME
    val profileContinueEnabled: Boolean get() = displayNameValid && !busy

    /**
     * An explicit choice stops ensureDefaultLanguage from resetting to English; restored
     * preferences stop it as well.
     */
    fun chooseLanguage(language: AppLanguage) { languageChosen = true; LanguageController.current = language }
    private var languageChosen = false
    fun ensureDefaultLanguage() {
        if (!languageChosen && !preferencesRestored) LanguageController.current = AppLanguage.ENGLISH
    }
    /**
     * Editing the code clears only an INVALID_CODE error on the sent-code state.
     */
    fun updateCode(text: String) { code = VerificationInput.cleanCode(text); (verification as? VerificationState.CodeSent)?.let { if (it.error == VerificationError.INVALID_CODE) verification = it.copy(error = null) } }
    /**
     * Ignored while sending or verifying. An invalid number returns to entry with
     * INVALID_DESTINATION. On success the target is remembered in sentTo and the resend and expiry
     * instants are computed from one clock reading; a failure returns to entry with the service's
     * error.
     */
    suspend fun sendCode() { if (verification is VerificationState.Sending || (verification as? VerificationState.CodeSent)?.verifying == true) return; if (!destinationValid) { verification = VerificationState.EnterDestination(VerificationError.INVALID_DESTINATION); return }; val target = destination; verification = VerificationState.Sending; val result = service.sendCode(channel, target); verification = when (result) { is SendCodeResult.Sent -> { sentTo = target; code=""; val now=clock.now(); VerificationState.CodeSent(VerificationInput.masked(channel, target),now+result.resendAfterSeconds.seconds,result.expiresInSeconds?.let{now+it.seconds}) }; is SendCodeResult.Failed -> VerificationState.EnterDestination(result.error) } }
    /**
     * Does nothing before the resend time or when no code has been sent.
     */
    suspend fun resendCode() { val current = verification as? VerificationState.CodeSent ?: return; if (clock.now() >= current.resendAt) sendCode() }
    /**
     * False when no code is pending or the pending code has no expiry.
     */
    fun codeExpired(now: Instant = clock.now()) = (verification as? VerificationState.CodeSent)?.expiresAt?.let { now >= it } == true
    /**
     * Checks run in order: length 4..12, then expiry, then the verifying flag is set. On success
     * it refreshes, and if no account state loads the user returns to entry with
     * SERVICE_UNAVAILABLE; a failure keeps the sent-code screen with the error.
     */
    suspend fun verifyCode() { val current=verification as? VerificationState.CodeSent ?: return; if (current.verifying) return; val target=sentTo ?: return; if (code.length !in 4..12) { verification=current.copy(error=VerificationError.INVALID_CODE); return }; if (codeExpired()) { verification=current.copy(error=VerificationError.EXPIRED_CODE); return }; verification=current.copy(verifying=true,error=null); val result=service.verifyCode(channel,target,code); if (result == VerifyCodeResult.Verified) { code=""; verification=VerificationState.Verified; refresh(); if (accountVerification == null) verification=VerificationState.EnterDestination(VerificationError.SERVICE_UNAVAILABLE) } else if (result is VerifyCodeResult.Failed) { code=""; verification=current.copy(verifying=false,error=result.error) } }
    /**
     * Moves on only once the authoritative state shows the mobile contact as VERIFIED, and records
     * that so refresh stops holding VERIFY.
     */
    suspend fun continueFromVerify() { if (mobileVerified) { verifyAcknowledged = true; step=OnboardingStep.PROFILE } }

              /**
               * Returns false and changes nothing unless signed in, the number is valid, nothing
               * is busy and onboarding is not complete.
               */
              fun continueFromMobile(): Boolean {
										if (!googleAuthenticated || !destinationValid || busy || completed) return false
										mobileEntryConfirmed = true
                    correctionRequested = false
                    step = OnboardingStep.CONFIRM
                    return true
              }

            /**
             * Only SETUP has a back step; every other step ignores it.
             */
            fun back() { if (step == OnboardingStep.SETUP) step = OnboardingStep.PROFILE }

	val emailValid: Boolean get() = VerificationInput.isValidEmail(email)
	/**
	 * Email edits are blocked while a code is being sent or awaits entry. Otherwise the text is
	 * capped at 254 characters, and an error or verified state is reset to plain entry.
	 */
	fun updateEmail(text: String) { if (emailVerification is VerificationState.CodeSent || emailVerification is VerificationState.Sending) return; email = text.take(254); if (emailVerification !is VerificationState.EnterDestination || (emailVerification as VerificationState.EnterDestination).error != null) emailVerification = VerificationState.EnterDestination() }
	fun updateEmailCode(text: String) { emailCode = VerificationInput.cleanCode(text); (emailVerification as? VerificationState.CodeSent)?.let { if (it.error == VerificationError.INVALID_CODE) emailVerification = it.copy(error = null) } }
	/**
	 * Requires a verified mobile number first. The result replaces the Sending state in one
	 * assignment, with either a masked sent-code state or an entry state carrying the error.
	 */
	suspend fun sendEmailCode() { val service = emailService ?: return; if (!mobileVerified || emailVerification is VerificationState.Sending) return; if (!emailValid) { emailVerification = VerificationState.EnterDestination(VerificationError.INVALID_DESTINATION); return }; val target = email.trim(); emailVerification = VerificationState.Sending; emailVerification = when (val result = service.sendCode(target)) { is SendCodeResult.Sent -> { emailCode=""; val now=clock.now(); VerificationState.CodeSent(VerificationInput.masked(VerificationChannel.EMAIL, target),now+result.resendAfterSeconds.seconds,result.expiresInSeconds?.let{now+it.seconds}) }; is SendCodeResult.Failed -> VerificationState.EnterDestination(result.error) } }
	fun emailCodeExpired(now: Instant = clock.now()) = (emailVerification as? VerificationState.CodeSent)?.expiresAt?.let { now >= it } == true
	/**
	 * Clears the sent-code screen before sending again, so a failed resend ends on entry with the
	 * error.
	 */
	suspend fun resendEmailCode() { val current = emailVerification as? VerificationState.CodeSent ?: return; if (clock.now() >= current.resendAt) { emailVerification = VerificationState.EnterDestination(); sendEmailCode() } }
	/**
	 * Verifies against the current trimmed email; updateEmail blocks edits while a code is
	 * pending, so this is the address the code went to. The entered code is cleared after every
	 * service answer.
	 */
	suspend fun verifyEmailCode() { val service = emailService ?: return; val current = emailVerification as? VerificationState.CodeSent ?: return; if (current.verifying) return; if (emailCode.length !in 4..12) { emailVerification = current.copy(error = VerificationError.INVALID_CODE); return }; if (emailCodeExpired()) { emailVerification = current.copy(error = VerificationError.EXPIRED_CODE); return }; emailVerification = current.copy(verifying = true, error = null); val result = service.verifyCode(email.trim(), emailCode); emailVerification = when (result) { VerifyCodeResult.Verified -> VerificationState.Verified; is VerifyCodeResult.Failed -> current.copy(verifying = false, error = result.error) }; emailCode = "" }
	fun changeEmail() { emailCode = ""; emailVerification = VerificationState.EnterDestination() }

    /**
     * Drops the code and remembered target so the next send starts from a clean entry state.
     */
    fun changeDestination() { code=""; sentTo=null; verification=VerificationState.EnterDestination() }
		/**
		 * In preview it only checks the name and moves to SETUP. Otherwise it saves the trimmed
		 * name with the current language, refreshes, and reports success only if refresh moved the
		 * step to SETUP. The return inside onFailure leaves the method, and finally still clears
		 * busy.
		 */
		suspend fun continueFromProfile(): Boolean {
										if (developmentPreview) {
          if (!buildInfo.isDevelopmentBuild || !displayNameValid) return false
          step = OnboardingStep.SETUP
          return true
										}
										val bind = binding; if (bind == null) { error=Strings.verify_unavailable; return false }; if (!displayNameValid || busy) return false
        busy=true
        try { bind.saveProfile(displayName.trim(), LanguageController.current.toAccountLanguage()).onFailure { error=Strings.profile_save_failed; return false }; error = null; refresh(); return step == OnboardingStep.SETUP } finally { busy=false }
    }

    /**
     * The preview only marks the confirmation done. Otherwise it records consent for the current
     * terms and privacy documents through the binding, and on success adopts the returned state
     * and moves to PROFILE.
     */
    suspend fun confirmOnboarding(): Boolean {
        if (developmentPreview) {
            confirmationCompleted = true
            correctionRequested = false
            step = OnboardingStep.PROFILE
            return true
        }
        val bind = binding ?: return false
        // && binds tighter than ||, so the mobile condition reads as reconsent OR (mobile entry
        // confirmed AND number valid).
        if (
            busy ||
            !googleAuthenticated ||
            !(reconsentRequired || mobileEntryConfirmed && destinationValid) ||
            !legalDocumentsReady ||
            googleEmail.isBlank()
        ) return false
        busy = true
        error = null
        return try {
            // legalDocumentsReady, checked just above with no suspension in between, requires
            // every document to be present.
            val documents = authoritativeState?.documents?.map { it.document!! } ?: return false
            val terms = documents.singleOrNull { it.id == LegalDocumentId.TERMS } ?: return false
            val privacy = documents.singleOrNull { it.id == LegalDocumentId.PRIVACY } ?: return false
            // Reconsent renews only the two documents' versions; a first confirmation also sends
            // the mobile destination and the app version.
            val result = if (reconsentRequired) {
                bind.renewConsent(
                    terms.version,
                    terms.revision,
                    terms.locale,
                    privacy.version,
                    privacy.revision,
                    privacy.locale,
                )
            } else {
                bind.confirmAndComplete(
                    destination,
                    terms.version,
                    terms.revision,
                    terms.locale,
                    privacy.version,
                    privacy.revision,
                    privacy.locale,
                    buildInfo.versionName,
                )
            }
            result.fold(
                onSuccess = {
                    authoritativeState = it
                    confirmationCompleted = true
                    reconsentRequired = false
                    correctionRequested = false
                    step = OnboardingStep.PROFILE
                    true
                },
                onFailure = {
                    error = Strings.legal_record_unavailable
                    false
                },
            )
        } catch (exception: CancellationException) {
            throw exception
        } catch (_: Exception) {
            error = Strings.legal_record_unavailable
            false
        } finally {
            busy = false
        }
    }

    /**
     * Reopens mobile entry: confirmation is undone and the next confirmOnboarding needs a fresh
     * continueFromMobile.
     */
    fun changeConfirmation() {
        correctionRequested = true
        confirmationCompleted = false
        mobileEntryConfirmed = false
        step = OnboardingStep.MOBILE
    }

			/**
			 * The preview refreshes first and gives up if the document set changed meanwhile,
			 * since the agreement no longer matches. It then appends, with one shared timestamp,
			 * an acknowledgement for each document this session has not yet covered.
			 */
			suspend fun finish(applicationVersion: String? = null): Boolean {
										if (developmentPreview) {
          val before = developmentDocuments.map { it.document }
										refresh()
          if (before != developmentDocuments.map { it.document } || !buildInfo.isDevelopmentBuild || !canFinish || step != OnboardingStep.SETUP) return false
										val acknowledgedAt = clock.now()
										val initialAcknowledgements = developmentLegalAcceptances
										val requiredAcknowledgements = developmentDocuments
											.filter { required ->
												initialAcknowledgements.none {
													it.sessionReference == developmentLegalSession &&
														it.document == required.document
												}
											}
											.map { required ->
												val document = checkNotNull(required.document)
												DevelopmentLegalAcknowledgement(
													sessionReference = developmentLegalSession,
													document = document,
													action = if (document.explicitAcceptanceRequired) {
														LegalAction.ACCEPT
													} else {
														LegalAction.ACKNOWLEDGE
													},
													acceptedAt = acknowledgedAt,
													applicationVersion = applicationVersion,
												)
											}
										developmentLegalAcceptances =
											initialAcknowledgements + requiredAcknowledgements
										// After the ledger update every displayed document counts
										// as accepted, so the preview's legal list shows as
										// satisfied.
										developmentDocuments = developmentDocuments.map { existing ->
											existing.copy(
												status = LegalStatus.ACCEPTED_CURRENT,
												satisfied = true
											)
										}
          developmentPreviewCompleted = true
          return true
										}
										// Normal path: setup, then each legal acceptance, then
										// completion, all through the binding. getOrThrow turns
										// any failure into an exception handled below.
										val bind = binding ?: return false; if (!canFinish) return false; busy=true; error=null
        // Custom settings are sent as policy evidence built from the live language, theme and
        // motion controllers; the recommended setup sends null.
        try { val documents = authoritativeState!!.documents.map { it.document!! }; val policyEvidence=preferences.copy(settings=preferences.settings.copy(language=LanguageController.current.toAccountLanguage(),theme=ThemeController.mode.name.lowercase(),reducedMotion=MotionController.reduceMotion)); val setupChoice= if(recommendedSetup) SetupChoice.RECOMMENDED else SetupChoice.CUSTOM; bind.saveSetup(setupChoice, if(recommendedSetup) null else policyEvidence, true).getOrThrow()
        documents.forEach { val action=if(it.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE; bind.accept(it,action,true,applicationVersion).getOrThrow() }
        // A completion that still reports not legally complete leaves an error and makes finish
        // return false.
        authoritativeState=bind.complete().getOrThrow(); if(!completed) error=Strings.legal_unavailable_cannot_finish
            // Contact discovery is enabled in stored settings only after completion, when the user
            // chose discoverability and discoverySync reports true.
            if(completed && discoverable && discoverySync?.apply(true) == true) bind.settings.load().getOrNull()?.let { bind.settings.save(it.copy(settings=it.settings.copy(contactDiscoveryEnabled=true))) }
            // On failure, agreement is withdrawn and state reloaded. The error is set after
            // refresh so refresh's own error value does not replace it.
            if(completed) refresh(); return completed } catch (exception: CancellationException) { throw exception } catch (_: Exception) { agreedToLegal=false; refresh(); error=Strings.legal_record_unavailable; return false } finally { busy=false }
    }

    /**
     * MAX_NAME bounds the trimmed display name (1..50) and MAX_THOUGHT truncates myThought to 140
     * characters.
     */
    companion object { const val MAX_NAME=50; const val MAX_THOUGHT=140 }
	}

/**
 * Profile fields in order, with `Continue` last.
 */
val PROFILE_FIELD_ORDER = listOf(
    ProfileField.PHOTO,
    ProfileField.DISPLAY_NAME,
    ProfileField.MY_THOUGHT,
    ProfileField.LANGUAGE,
    ProfileField.CONTINUE,
)
